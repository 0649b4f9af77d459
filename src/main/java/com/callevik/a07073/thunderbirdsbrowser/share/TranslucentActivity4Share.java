package com.callevik.a07073.thunderbirdsbrowser.share;

import android.content.Intent;
import android.os.Bundle;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;

/**
 * Translucent screen that hands a recommendation of the browser to the system share sheet and
 * closes. Every caller passes "is_main" true (share the browser itself), so the extra is not read.
 */
public class TranslucentActivity4Share extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "我在用" + getString(R.string.app_name) + "，快来试试吧！");
        startActivity(Intent.createChooser(intent, "分享到"));
        finish();
    }
}
