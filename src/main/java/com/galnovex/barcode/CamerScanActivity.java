package com.galnovex.barcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvario.special.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import net.deepos.android.framework.BaseActivity;

/**
 * 扫描二维码：相机预览放在 cameraPreview 中，每一帧预览（NV21，大小为相机参数的预览大小）用 ZXing 解码，
 * 解出后在应用内广播 "CAMERSCAN"（extra "url" 为二维码内容，由 Register 接收）并关闭。
 */
public class CamerScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CamerScanActivity";

	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private SurfaceHolder mHolder;
	private boolean mHasSurface = false;
	private TextView mScanText;
	private final QRCodeReader mReader = new QRCodeReader();
	/** 已解出，不再处理后面的帧 */
	private boolean mScanned = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_capture);
		mScanText = (TextView) findViewById(R.id.scanText);
		SurfaceView surfaceView = new SurfaceView(this);
		((FrameLayout) findViewById(R.id.cameraPreview)).addView(surfaceView);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera failed", e);
			mCamera = null;
		}
		if (mCamera == null) {
			showToast("无法打开相机");
			finish();
			return;
		}
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewCallback(this);
		if (mHasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "start preview failed", e);
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mScanned || mPreviewSize == null) {
			return;
		}
		// NV21 的前 width*height 个字节即亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
				mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
		Result result;
		try {
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧没有可识别的二维码，等下一帧
			return;
		} finally {
			mReader.reset();
		}
		mScanned = true;
		mScanText.setText(result.getText());
		Intent intent = new Intent("CAMERSCAN");
		intent.putExtra("url", result.getText());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
