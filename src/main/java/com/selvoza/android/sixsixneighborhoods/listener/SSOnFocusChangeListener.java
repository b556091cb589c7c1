package com.selvoza.android.sixsixneighborhoods.listener;

import android.view.View;
import android.widget.EditText;

import com.torsano.lib.core.utils.ExIs;

public class SSOnFocusChangeListener implements View.OnFocusChangeListener {
    public static final String TAG = SSTextWatcher.class.getName();

    private View mClear;

    public SSOnFocusChangeListener() {

    }

    public SSOnFocusChangeListener(View clear) {
        mClear = clear;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mClear != null) {
            String content = "";
            if (v instanceof EditText) {
                content = ((EditText)v).getText().toString();
            }
            if (hasFocus && !ExIs.getInstance().isEmpty(content)) {
                mClear.setVisibility(View.VISIBLE);
            } else {
                mClear.setVisibility(View.GONE);
            }
        }
    }

}
