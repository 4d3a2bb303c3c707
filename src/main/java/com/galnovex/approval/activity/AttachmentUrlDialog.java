/*
 * Shows transfer progress as "done/all" text, taken from the "done" and "all" string extras of the
 * launching intent. onCreate sets the layout first, then initData reads the extras, then initView
 * writes them into the size and progress views. The extras must be read before the views are
 * filled. A missing extra appears as the text "null" on its side of the slash.
 */
package com.galnovex.approval.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.galnovex.push.R;

/**
 * 上传下载进度框
 *
 */
public class AttachmentUrlDialog extends Activity {

    private Context mContext;
    private TextView mSizeView;
    private TextView mProgressView;
    private String mDone;
    private String mAll;
    private String mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.msgdetail);

        initData();
        initView();
    }

    private void initData() {
        mDone = getIntent().getStringExtra("done");
        mAll = getIntent().getStringExtra("all");
    }

    private void initView() {
        mSizeView = (TextView) findViewById(com.jalvario.special.R.id.size);
        mProgressView = (TextView) findViewById(com.jalvario.special.R.id.progress);
        mSizeView.setText(mDone + "/" + mAll);
        mProgressView.setText(mProgress);
    }
}
