// Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk) TTRewardVideoAd: a
// rewarded video, shown here as a plain placeholder dialog over the activity.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TTRewardVideoAd {

    TTRewardVideoAd() {
    }

    /**
     * Pangle's showRewardVideoAd plays a full-screen video ad; this stub only shows a dialog with
     * placeholder text and a close button.
     */
    public void showRewardVideoAd(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setGravity(Gravity.CENTER_HORIZONTAL);
                content.setPadding(padding, padding, padding, padding);
                TextView text = new TextView(activity);
                text.setText("广告（占位）");
                text.setTextSize(18);
                text.setGravity(Gravity.CENTER);
                text.setPadding(0, 0, 0, padding);
                content.addView(text);
                Button close = new Button(activity);
                close.setText("关闭");
                content.addView(close);

                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(content);
                dialog.setCanceledOnTouchOutside(false);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
