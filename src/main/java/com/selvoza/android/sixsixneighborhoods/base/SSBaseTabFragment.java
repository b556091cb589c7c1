/*
 * Base tab fragment on ExBaseTabFragment whose hooks are all empty. Its exInitLayout takes an
 * inflater and container and returns a null view instead of a layout id, so subclasses that show
 * anything override it. Requests go to the shared SSBaseRequest singleton.
 */
package com.selvoza.android.sixsixneighborhoods.base;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsano.lib.core.ExBaseRequest;
import com.torsano.lib.core.ExBaseTabFragment;
import com.torsano.lib.core.entry.ExMessage;

/**
 * TabFragment基类.
 */
public class SSBaseTabFragment extends ExBaseTabFragment {

    @Override
    protected View exInitLayout(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return null;
    }

    @Override
    protected void exInitBundle() {

    }

    @Override
    protected void exInitView(View rootView) {

    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    protected void exMessage(int what, Message msg) {

    }

    @Override
    protected ExBaseRequest exRequest() {
        return SSBaseRequest.getInstance(mContext);
    }

    @Override
    public void exEvent(ExMessage message) {

    }

    @Override
    public void exEventMainThread(ExMessage message) {

    }

    @Override
    public void exEventBackgroundThread(ExMessage message) {

    }

    @Override
    public void exEventAsync(ExMessage message) {

    }
}
