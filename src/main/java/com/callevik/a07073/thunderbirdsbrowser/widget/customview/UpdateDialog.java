/*
 * Shows the given update text with a confirm and a cancel button, using the theme passed in. Each
 * button calls the listener with this dialog, passing true for confirm and false for cancel. The
 * dialog never dismisses itself, so the listener has to.
 */
package com.callevik.a07073.thunderbirdsbrowser.widget.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.R;

/**
 * 版本更新提示框. Both buttons report to the listener, which closes the dialog.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private String content;
    /**
     * This is called without a null check, so it must be set before a button is pressed.
     */
    private OnCloseListener listener;

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public UpdateDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_update_dialog);
        // Only outside taps are ignored here. The back key still cancels the dialog, and the
        // listener is not called in that case.
        setCanceledOnTouchOutside(false);
        TextView contentTv = (TextView) findViewById(R.id.update_dialog_content_tv);
        contentTv.setText(content);
        Button sureBtn = (Button) findViewById(R.id.update_dialog_sure_btn);
        sureBtn.setOnClickListener(this);
        Button cancelBtn = (Button) findViewById(R.id.update_dialog_cancel_btn);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 立即更新
            case R.id.update_dialog_sure_btn:
                listener.onClick(this, true);
                break;
            // 以后再说
            case R.id.update_dialog_cancel_btn:
                listener.onClick(this, false);
                break;
        }
    }
}
