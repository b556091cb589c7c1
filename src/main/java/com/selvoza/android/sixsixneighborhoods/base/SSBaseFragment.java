/*
 * Base fragment on ExBaseFragment whose framework hooks are all empty, whose layout id is 0, and
 * whose exBaseEvent does nothing; subclasses override what they need, and requests go to the
 * shared SSBaseRequest singleton.
 */
package com.selvoza.android.sixsixneighborhoods.base;

import android.os.Message;
import android.view.View;

import com.torsano.lib.core.ExBaseFragment;
import com.torsano.lib.core.ExBaseRequest;
import com.torsano.lib.core.entry.ExMessage;

/**
 * Fragment基类.
 */
public class SSBaseFragment extends ExBaseFragment {

    /**
     * 空预留方法
     */
    public void exBaseEvent(int type) {

    }

    @Override
    protected int exInitLayout() {
        return 0;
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
        // Same singleton as the activities use; mContext only decides which application context is
        // kept if no instance exists yet.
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
