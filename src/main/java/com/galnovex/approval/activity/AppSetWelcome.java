/*
 * Shows a swipeable, full-screen welcome slideshow built from images cached on the device.
 * onCreate creates the gesture detector, then initData loads the preferences object, then initView
 * reads a comma-separated list of file names from it. Each cached file whose bare name is on that
 * list is decoded, scaled to the screen and added to the ViewFlipper as one page, and mImageCount
 * counts the pages. When no image loads, one bundled picture is shown instead. Touches go to the
 * GestureDetector, and its onFling moves one page left or right, never wrapping past the first or
 * last page.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.deepos.android.common.AppImage;

/**
 * 欢迎页
 */
public class AppSetWelcome extends MyActivity implements GestureDetector.OnGestureListener {
    private ViewFlipper viewFlipper = null;
    private GestureDetector gestureDetector = null;
    private Context mContext;

    /* 自己登陆服务器用户存储对象 */
    private NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;
    /**
     * Number of pages added to viewFlipper. onFling uses mImageCount - 1 as the last page index,
     * so it must match the flipper's child count.
     */
    private int mImageCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewflipper);
        mContext = this;

        // The activity is its own listener, so detected flings arrive in onFling; onTouchEvent
        // feeds the raw touches in.
        gestureDetector = new GestureDetector(this);

        // initData must run first, because initView reads the welcome names from the preferences
        // object that initData creates.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        MaMobclickAgent.onResume(mContext);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The analytics pause call tags the page with a name; it pairs with the onResume call
        // above.
        MaMobclickAgent.onPause(this, "设置-欢迎页");
        super.onPause();
    }

    private void initData() {
        mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(
                mContext);
    }

    private void initView() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);

        String[] mFileName = mNCMobileApprovalSharedPreferences
                .getWelcomeName().split(",");

        Bitmap bitmap = null;
        FileInputStream localStream = null;
        try {

            // Files are matched by bare name inside the app cache directory. Pages therefore
            // follow the order returned by listFiles, not the order of names in the preference.
            File f = new File(mContext.getCacheDir() + "");
            if (f.isDirectory()) {
                File[] flist = f.listFiles();
                for (File ff : flist) {
                    String fName = ff.toString().trim();
                    // Keeps only the text after the last '/', e.g. a path ending in "/a.png"
                    // becomes "a.png".
                    fName = fName.substring(fName.lastIndexOf("/") + 1);
                    for (int j = 0; j < mFileName.length; j++) {

                        if (fName.equals(mFileName[j])) {
                            localStream = new FileInputStream(ff);
                            bitmap = BitmapFactory.decodeStream(localStream);
                            // The stream is closed right after decoding, because the bitmap
                            // already holds the pixels.
                            localStream.close();

                            if (bitmap != null) {
                                // Scaled to the screen's width and height; FIT_XY then stretches
                                // it to fill the view.
                                bitmap = AppImage.zoomBitmap(bitmap,
                                        AppImage.getWidth(this),
                                        AppImage.getHeight(this));
                                ImageView image = new ImageView(this);
                                image.setImageBitmap(bitmap);
                                image.setScaleType(ImageView.ScaleType.FIT_XY);
                                viewFlipper.addView(image,
                                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT));
                                mImageCount++;
                            } else {
                                // A listed file that cannot be decoded closes the welcome screen
                                // with finish(), though the loops still run to the end.
                                finish();
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When nothing was added, a single bundled picture is shown instead.
        if (mImageCount == 0) {
            // The count becomes 1 so that onFling treats the lone page as both first and last and
            // never moves.
            mImageCount++;
            ImageView image1 = new ImageView(this);
            image1.setImageResource(R.drawable.loading1);
            image1.setScaleType(ImageView.ScaleType.FIT_XY);
            viewFlipper.addView(image1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        }
    }

    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        // Example: a fling that starts at x=400 and ends at x=250 gives 150 > 120 and shows the
        // next page. Ending at x=550 gives -150 and shows the previous page. Any horizontal move
        // within 120 px either way is ignored.
        if (arg0.getX() - arg1.getX() > 120) {
            // No wrap: on the last page a left fling does nothing.
            if (viewFlipper.getDisplayedChild() != mImageCount - 1) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_left_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_left_out));
                viewFlipper.showNext();
            }
        } else if (arg0.getX() - arg1.getX() < -120) {

            if (viewFlipper.getDisplayedChild() != 0) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_right_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_right_out));
                viewFlipper.showPrevious();
            }
        }
        // Returns true even when the fling was ignored, so the gesture counts as handled.
        return true;
    }

    public void onLongPress(MotionEvent arg0) {

    }

    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    public void onShowPress(MotionEvent arg0) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Every touch the activity receives is passed to the detector, whose result is returned as
        // whether the event was handled.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
