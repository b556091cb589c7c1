package com.selvoza.android.sixsixneighborhoods.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class SSTextWatcher implements TextWatcher {
    public static final String TAG = SSTextWatcher.class.getName();

    private View mClear;

    public SSTextWatcher() {

    }

    public SSTextWatcher(View clear) {
        mClear = clear;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mClear != null) {
            if (s.length() > 0) {
                mClear.setVisibility(View.VISIBLE);
            } else {
                mClear.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
