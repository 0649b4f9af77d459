/*
 * Confirmation dialog with confirm and cancel buttons that reports the user's choice to a
 * ResetDefaultListener. The text setters only store values, and initView applies them in onCreate,
 * so they must be called before the dialog is first shown. Cancel reports false and dismisses the
 * dialog. Confirm reports true and leaves dismissing it to the listener.
 */
package com.callevik.a07073.thunderbirdsbrowser.widget.customview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.R;

import java.util.List;

/**
 * @Title: ResetDefaultDialog.java
 * @Description: 恢复默认提示框
 */

public class ResetDefaultDialog extends AlertDialog implements View.OnClickListener {

    private Button submitTxt;
    private Button cancelTxt;

    private Context mContext;
    private String content;
    /**
     * 对话框标题
     */
    private String title;
    /**
     * 积极的文字
     */
    private String positiveName;
    /**
     * 消极的文字
     */
    private String negativeName;

    /**
     * Set only by the two-argument constructor; with the other constructors the buttons report to
     * no one.
     */
    private ResetDefaultListener resetDefaultListener;
    public interface ResetDefaultListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    /**
     * 设置弹框标题
     *
     * @param title
     * @return
     */
    public ResetDefaultDialog setTitle(String title) {
        // This String overload stores the text for initView and does not call Dialog's own
        // setTitle.
        this.title = title;
        return this;
    }
    /**
     * @param positiveName 积极的按钮的文字
     * @return
     */
    public ResetDefaultDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }
    /**
     * @param negativeName 消极的按钮的文字
     * @return
     */
    public ResetDefaultDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }

    public ResetDefaultDialog(Context context, ResetDefaultListener resetDefaultListener) {
        super(context);
        this.resetDefaultListener = resetDefaultListener;
        mContext = context;
    }

    /**
     * This constructor sets no listener, so cancel only dismisses and confirm does nothing.
     */
    public ResetDefaultDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
    }


    protected ResetDefaultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // 不提供键盘快捷键
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reset_default_dialog);
        // A touch outside does not close the dialog, so it ends only through a button or, while it
        // is cancelable, the back key, which calls no listener.
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        submitTxt = (Button) findViewById(R.id.clear_dialog_sure);
        submitTxt.setOnClickListener(this);
        cancelTxt = (Button) findViewById(R.id.clear_dialog_cancel);
        cancelTxt.setOnClickListener(this);
        // Each text left null keeps the text defined in the layout.
        if (content != null) {
            ((TextView) findViewById(R.id.reset_dialog_content)).setText(content);
        }
        if (title != null) {
            ((TextView) findViewById(R.id.reset_dialog_title)).setText(title);
        }
        if (positiveName != null) {
            submitTxt.setText(positiveName);
        }
        if (negativeName != null) {
            cancelTxt.setText(negativeName);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_dialog_cancel:
                if (resetDefaultListener != null) {
                    resetDefaultListener.onClick(this, false);
                }
                dismiss();
                break;
            // Unlike cancel, confirm does not call dismiss(), so the dialog stays open until the
            // listener closes it.
            case R.id.clear_dialog_sure:
                if (resetDefaultListener != null) {
                    resetDefaultListener.onClick(this, true);
                }
                break;
        }
    }

}
