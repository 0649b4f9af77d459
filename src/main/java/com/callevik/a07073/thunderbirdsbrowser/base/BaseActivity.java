package com.callevik.a07073.thunderbirdsbrowser.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Parent of every screen. Binds the screen's ButterKnife views once its layout is set.
 */
public class BaseActivity extends AppCompatActivity {

    protected BaseActivity baseActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }
}
