/*
 * Shows a feedback form and accepts a submission only when the content field is not empty. On a
 * valid submit, the page shows a thank-you toast, stops the button from taking further clicks, and
 * closes itself one second later through a delayed Runnable.
 */
package com.callevik.a07073.thunderbirdsbrowser.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.web.saveimg.StringUtils;

/**
 *
 *      问题反馈界面
 *
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;

    /**
     * Required field; its text is checked in onClick before a submit is accepted.
     */
    private EditText contentEt;

    private EditText numEt;

    private TextView submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.feed_back_iv);

        contentEt = (EditText) findViewById(R.id.feedback_content_et);

        numEt = (EditText) findViewById(R.id.feedback_num_et);

        submitBtn = (TextView) findViewById(R.id.feed_back_submit_btn);

        submitBtn.setOnClickListener(this);

        backIv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.feed_back_iv:
                finish();
                break;

            case R.id.feed_back_submit_btn:
                // Empty content keeps the page open and only shows a prompt asking for feedback
                // text.
                if (StringUtils.isEmpty(contentEt.getText().toString())){
                    Toast.makeText(baseActivity,"请输入反馈内容！",Toast.LENGTH_SHORT).show();
                }else {
                    // Created on the UI thread inside a click handler, so the Runnable and its
                    // finish call run on the main thread after 1000 ms.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);   //延时1秒
                    Toast.makeText(baseActivity,"感谢您的反馈！",Toast.LENGTH_SHORT).show();
                    // Blocks a second tap during the one-second delay, which would otherwise post
                    // another finish and show another toast.
                    submitBtn.setClickable(false);
                }
                break;
        }
    }
}
