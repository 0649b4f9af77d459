/*
 * Settings page for ad blocking. Its switch mirrors the boolean preference "is_no_ads": it is
 * loaded when the page opens and written back on every toggle. Each of the two description labels
 * is built as a SpannableString whose text after the title is grey. Tapping the clear label resets
 * the shown block count to zero.
 */
package com.callevik.a07073.thunderbirdsbrowser.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.base.BaseActivity;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;

public class RefuseAdsActivity extends BaseActivity implements View.OnClickListener {

    private Switch aSwitch;

    private TextView ad1Tv,ad2Tv,clearTv,adsNumTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse_ads);
        initView();
    }

    private void initView(){
        ad1Tv = (TextView)findViewById(R.id.ad_tv_1);
        ad2Tv = (TextView)findViewById(R.id.ad_tv_2);

        clearTv = (TextView)findViewById(R.id.clear_ads_num_tv);

        adsNumTv = (TextView)findViewById(R.id.ads_num_tv);

        aSwitch = (Switch)findViewById(R.id.search_ads_switch);
        // The switch state is set before the listener is attached, so loading the stored value
        // does not trigger a write back to the preference.
        aSwitch.setChecked(PreferenceUtil.getBoolean(this,"is_no_ads"));
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store the new isChecked value, so the preference always matches
                // the switch after a toggle.
                if (isChecked){
                    PreferenceUtil.setBoolean(RefuseAdsActivity.this,"is_no_ads",true);
                }else {
                    PreferenceUtil.setBoolean(RefuseAdsActivity.this,"is_no_ads",false);
                }
            }
        });

        clearTv.setOnClickListener(this);

        //标题之后的说明文字显示为灰色
        SpannableString ss = new SpannableString("封杀搜索引擎广告: 在使用各搜索引擎搜索时, 将不显示竞价排名广告内容, 从搜索结果第1条开始即为真实结果");
        // Index 9 is the character after the eight-character title and its colon. For example,
        // 封杀搜索引擎广告 fills 0–7 and the colon is 8, so grey starts at the following space and runs to
        // the end.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 9, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ad1Tv.setText(ss);

        SpannableString ss2 = new SpannableString("封杀网页贴片广告: 可屏蔽大部分广告联盟的广告内容, 并且不影响阅读体验");
        // This title also has eight characters before the colon, so the same start index 9
        // applies.
        ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 9, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ad2Tv.setText(ss2);
    }

    /**
     * Has the public void method(View) signature that a layout's android:onClick attribute can
     * bind to; it only closes the page.
     */
    public void finishAds(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear_ads_num_tv:
                // Only the label text changes here; no stored count or preference is reset.
                adsNumTv.setText("共封杀了0条广告");

        }
    }
}
