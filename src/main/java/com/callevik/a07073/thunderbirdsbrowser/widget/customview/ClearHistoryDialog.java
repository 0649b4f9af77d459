/*
 * A confirmation dialog for clearing data, with a cancel and a confirm button. The chainable
 * setters and constructors only store texts and flags, and onCreate applies them when it inflates
 * the layout. Button clicks go to the optional ClearHistoryListener with a flag telling which
 * button was pressed. Cancel always closes the dialog, while confirm leaves closing to the
 * listener.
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

public class ClearHistoryDialog extends AlertDialog implements View.OnClickListener {
    private  Button cancelTxt,  submitTxt;
    private  TextView contentTv;
    private String positiveName, negativeName,content;
    private  String title;
    private  Context mContext;
    private ClearHistoryListener clearHistoryListener;
    /**
     * Selects the fixed clear-data prompt instead of the layout's default content text; only the
     * three-argument listener constructor sets it.
     */
    private boolean isClearCache =false;
    /**
     * Built this way, the dialog has no listener, so a confirm click does nothing and a cancel
     * click only dismisses.
     */
    public ClearHistoryDialog(Context context, int theme,String content) {
        super(context, theme);
        this.mContext = context;
        this.content = content;
    }

    public ClearHistoryDialog(Context context, ClearHistoryListener listener) {
        super(context);
        this.clearHistoryListener = listener;
        this.mContext = context;
    }
    public ClearHistoryDialog(Context context, ClearHistoryListener listener,boolean isClearCache) {
        super(context);
        this.clearHistoryListener = listener;
        this.mContext = context;
        this.isClearCache = isClearCache;
    }

    protected ClearHistoryDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }


    /**
     * The setters' values are read only in initView, so they take effect only if called before the
     * dialog is first created.
     */
    public ClearHistoryDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ClearHistoryDialog setPositiveButton(String text) {
        this.positiveName = text;
        return this;
    }

    public ClearHistoryDialog setNegativeButton(String text) {
        this.negativeName = text;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clear_history_dialog);
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * The explicit content is applied after the cache prompt, so it wins when both are present. A
     * null text keeps whatever the layout already shows.
     */
    private void initView() {
        submitTxt = findViewById(R.id.clear_dialog_sure);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.clear_dialog_cancel);
        contentTv = findViewById(R.id.clear_dialog_content);
        cancelTxt.setOnClickListener(this);

        // The cache variant and the given texts replace the layout's own.
        if (isClearCache){
            contentTv.setText("是否清除所选数据？");
        }
        if (content != null) {
            contentTv.setText(content);
        }
        if (title != null) {
            ((TextView) findViewById(R.id.clear_dialog_title)).setText(title);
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
        // Confirm does not dismiss, so the listener gets the dialog to close it, for example after
        // the clearing work succeeds.
        switch (v.getId()) {
            case R.id.clear_dialog_cancel:
                if (clearHistoryListener != null) {
                    clearHistoryListener.onClick(this, false);

                }
                dismiss();
                break;
            case R.id.clear_dialog_sure:
                if (clearHistoryListener != null) {
                    clearHistoryListener.onClick(this, true);
                }
                break;
        }
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }

    public interface ClearHistoryListener {
        /**
         * confirm is true for the confirm button and false for cancel.
         */
        void onClick(Dialog dialog, boolean confirm);
    }
}
