/*
 * Untitled dialog over the terms layout. Nothing reports whether the user confirmed; the button
 * only dismisses it.
 */
package com.callevik.a07073.thunderbirdsbrowser.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.callevik.a07073.thunderbirdsbrowser.R;

/**
 * The terms of use and privacy note shown on first start. Only its button closes it.
 */
public class UserRuleDialog extends Dialog {

    public UserRuleDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_user_rule_dialog);
        // This blocks both the back key and taps outside the dialog, so the dismiss call below is
        // the one way out.
        setCancelable(false);
        findViewById(R.id.user_rule_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
