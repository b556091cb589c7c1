/*
 * Base tab fragment that builds its view once and reuses it, wires optional network, broadcast and
 * event-bus listeners, and routes request results back through a Handler. Subclasses call initIble
 * to supply the listeners, then the lifecycle drives the rest: onCreate captures the activity and
 * application context, onCreateView builds the cached view and registers the receiver and event
 * bus, and onDestroy unregisters both and clears pending handler work. Requests go through
 * mRequest, and each result is packed into a Message on mHandler, whose handleMessage hands it to
 * the ExNetIble listener on the handler's thread.
 */
package com.torsano.lib.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsano.lib.core.callback.ExRequestCallback;
import com.torsano.lib.core.entry.ExMessage;
import com.torsano.lib.core.ible.ExEventBusIble;
import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.ible.ExRequestIble;
import com.torsano.lib.ext.event.EventBus;
import com.torsano.lib.ext.xutils.ViewUtils;

@SuppressLint({"HandlerLeak", "NewApi"})
public abstract class ExBaseTabFragment extends Fragment implements
        ExRequestIble {

    protected FragmentActivity mActivity;

    protected Context mContext;

    // Created at construction with no Looper argument, so it is bound to the constructing thread's
    // looper, and request results delivered here reach the listeners on that thread. Messages with
    // what of 1000 or more go to exMessage instead, so request ids must stay below 1000 to reach
    // the network listener.
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive before onCreate has run or after onDestroy has cleared
            // mActivity.
            if (mActivity == null || mContext == null) {
                return;
            } else if (msg.what >= 1000) {
                exMessage(msg.what, msg);
            } else {
                // arg1 holds the result code and the data bundle holds user_def, as packed in
                // request. Example: arg1 2 with obj "abc" gives onSuccess(what, "abc", true,
                // user_def), while arg1 -1 or any unlisted code gives onError.
                int code = msg.arg1;
                String user_def = msg.getData().getString("user_def");
                if (msg.obj != null) {
                    String body = msg.obj.toString();
                    switch (code) {
                        case ExConstants.Code.SUCCESS:
                            mNetIble.onSuccess(msg.what, body, false, user_def);
                            break;
                        case ExConstants.Code.SUCCESS_CACHE:
                            mNetIble.onSuccess(msg.what, body, true, user_def);
                            break;
                        case ExConstants.Code.FAIL:
                        default:
                            mNetIble.onError(msg.what, code, body, user_def);
                            break;
                    }
                } else {
                    // With no response object the listener is still called, with an empty body in
                    // place of the text.
                    switch (code) {
                        case ExConstants.Code.SUCCESS:
                            mNetIble.onSuccess(msg.what, "", false, user_def);
                            break;
                        case ExConstants.Code.SUCCESS_CACHE:
                            mNetIble.onSuccess(msg.what, "", true, user_def);
                            break;
                        case ExConstants.Code.FAIL:
                        default:
                            mNetIble.onError(msg.what, code, "", user_def);
                            break;
                    }
                }
            }
        }

    };

    // Forwards each matching broadcast to the receive listener, but only while the fragment still
    // has its activity.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent receive_intent) {
            if (mActivity == null || mReceiverIble == null) {
                return;
            }
            mReceiverIble.onReceive(receive_intent);
        }

    };

    // Keeps the receiver from being registered twice, since onCreateView can run many times for
    // one fragment.
    private boolean mIsRegReceive;

    private boolean mIsRegEventBus;

    private View rootView;

    private ExNetIble mNetIble;

    private ExReceiveIble mReceiverIble;

    private ExEventBusIble mEventBusIble;

    private ExBaseRequest mRequest;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is what the receiver is registered on and what the default
        // request is built with.
        mActivity = getActivity();
        mContext = getActivity().getApplicationContext();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built only once per fragment instance and reused when the view is recreated,
        // so injection, bundle reading and view setup also run only once.
        if (rootView == null) {
            rootView = exInitLayout(inflater, container);
            ViewUtils.inject(this, rootView);
            exInitBundle();
            exInitView(rootView);
        }
        // Both calls are guarded by flags, so repeated onCreateView calls register at most once.
        regiesterReceiver();
        registerEventBus();

        // A reused view may still be attached to its previous container, and Android throws when a
        // view that has a parent is added again, so it is detached first.
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null) {
            vg.removeView(rootView);
        }
        // Posting defers exInitAfter until after this method has returned the view; unlike the
        // setup above, it runs on every onCreateView.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                exInitAfter();
            }
        });
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();

        unregiesterReceiver();
        unregisterEventBus();
        // Passing null removes every pending runnable and message, so no queued result or
        // exInitAfter runs after destruction.
        mHandler.removeCallbacksAndMessages(null);

        mActivity = null;
    }

    /**
     * 初始化方法
     */
    protected void initIble(ExNetIble netIble, ExReceiveIble receiverIble,
                            ExEventBusIble eventBusIble) {
        // Call after onCreate so mContext is set for the default request, and before onCreateView
        // so the receiver and event bus listeners exist when registration runs. A request object
        // is only created when a network listener is given, and a request from exRequest takes
        // precedence over the default.
        if (netIble != null) {
            mRequest = exRequest();
            if (mRequest == null) {
                mRequest = ExBaseRequest.newInstance(mContext);
            }
        }
        mNetIble = netIble;
        mReceiverIble = receiverIble;
        mEventBusIble = eventBusIble;
    }

    private void regiesterReceiver() {
        try {
            if (mReceiverIble != null) {
                IntentFilter intentFilter = new IntentFilter();
                // The action list comes from the listener; a null list skips registration
                // entirely.
                String[] acs = mReceiverIble.onInitReceive();
                if (mContext != null && acs != null && !mIsRegReceive) {
                    for (int i = 0; i < acs.length; i++) {
                        intentFilter.addAction(acs[i]);
                    }
                    mIsRegReceive = true;
                    mContext.registerReceiver(mReceiver, intentFilter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregiesterReceiver() {
        try {
            if (mReceiverIble != null) {
                // Unregisters only when the listener still reports actions and a registration has
                // happened.
                String[] acs = mReceiverIble.onInitReceive();
                if (mContext != null && mReceiver != null && acs != null
                        && mIsRegReceive) {
                    mContext.unregisterReceiver(mReceiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerEventBus() {
        // The listener opts in through onInitEventBus, and the flag keeps repeated onCreateView
        // calls from registering twice.
        if ((mEventBusIble != null && mEventBusIble.onInitEventBus()) && !mIsRegEventBus) {
            mIsRegEventBus = true;
            EventBus.getDefault().registerSticky(this);
        }
    }

    private void unregisterEventBus() {
        // Clears the flag so a later onCreateView can register again.
        if ((mEventBusIble != null && mEventBusIble.onInitEventBus())) {
            EventBus.getDefault().unregister(this);
            mIsRegEventBus = false;
        }
    }

    /**
     * 初始化view，绑定相应控件和View事件
     */
    protected abstract View exInitLayout(LayoutInflater inflater,
                                         ViewGroup container);

    /**
     * 初始Bundle 获取Bundle数据
     */
    protected abstract void exInitBundle();

    /**
     * 初始化View，绑定相应控件和View事件
     */
    protected abstract void exInitView(View v);

    /**
     * 本地请求
     */
    protected abstract ExBaseRequest exRequest();

    /**
     * 初始化完成后 以post方法调用一次
     */
    protected abstract void exInitAfter();

    /**
     * 处理what >= 1000的Handler消息
     */
    protected abstract void exMessage(int id, Message msg);

    /**
     * 同一线程通知处理,ThreadMode.PostThread
     */
    public abstract void exEvent(ExMessage eventBusMessage);

    /**
     * UI线程通知处理,ThreadMode.MAIN
     */
    public abstract void exEventMainThread(ExMessage eventBusMessage);

    /**
     * 后台线程通知处理,ThreadMode.BackgroundThread
     */
    public abstract void exEventBackgroundThread(ExMessage eventBusMessage);

    /**
     * 新线程通知处理,ThreadMode.Async
     */
    public abstract void exEventAsync(ExMessage eventBusMessage);

    // GET overloads pass method code 0 and a null body; a missing user_def becomes an empty string
    // and a missing isTimeCache becomes false.
    @Override
    public void requestGet(String url, int what, boolean isSaveLocal,
                           String user_def) {
        request(0, url, null, what, isSaveLocal, false,
                user_def);
    }

    @Override
    public void requestGet(String url, int what, boolean isSaveLocal) {
        request(0, url, null, what, isSaveLocal, false, "");
    }

    @Override
    public void requestGet(String url, int what, boolean isSaveLocal,
                           boolean isTimeCache) {
        request(0, url, null, what, isSaveLocal, isTimeCache,
                "");
    }

    @Override
    public void requestGet(String url, int what, boolean isSaveLocal,
                           boolean isTimeCache, String user_def) {
        request(0, url, null, what, isSaveLocal, isTimeCache,
                user_def);
    }

    // POST overloads use method code 1; the ByBody forms pass the body and the others pass null.
    @Override
    public void requestPost(String url, int what, boolean isSaveLocal,
                            String user_def) {
        request(1, url, null, what, isSaveLocal, false,
                user_def);
    }

    @Override
    public void requestPostByBody(String url, String body, int what,
                                  boolean isSaveLocal, String user_def) {
        request(1, url, body, what, isSaveLocal, false,
                user_def);
    }

    @Override
    public void requestPost(String url, int what, boolean isSaveLocal) {
        request(1, url, null, what, isSaveLocal, false, "");
    }

    @Override
    public void requestPostByBody(String url, String body, int what,
                                  boolean isSaveLocal) {
        request(1, url, body, what, isSaveLocal, false, "");
    }

    // PUT overloads use method code 2, with the same body rules as POST.
    @Override
    public void requestPut(String url, int what, boolean isSaveLocal,
                           String user_def) {
        request(2, url, null, what, isSaveLocal, false,
                user_def);
    }

    @Override
    public void requestPutByBody(String url, String body, int what,
                                 boolean isSaveLocal, String user_def) {
        request(2, url, body, what, isSaveLocal, false,
                user_def);
    }

    @Override
    public void requestPut(String url, int what, boolean isSaveLocal) {
        request(2, url, null, what, isSaveLocal, false, "");
    }

    @Override
    public void requestPutByBody(String url, String body, int what,
                                 boolean isSaveLocal) {
        request(2, url, body, what, isSaveLocal, false, "");
    }

    // DELETE overloads use method code 3 and never send a body.
    @Override
    public void requestDelete(String url, int what, boolean isSaveLocal,
                              String user_def) {
        request(3, url, null, what, isSaveLocal, false,
                user_def);
    }

    @Override
    public void requestDelete(String url, int what, boolean isSaveLocal) {
        request(3, url, null, what, isSaveLocal, false, "");
    }

    @Override
    public void request(int method, String url, String body, final int what,
                        boolean isSaveLocal, boolean isTimeCache, final String user_def) {
        // Needs initIble with a network listener first, since both mRequest and mNetIble are used
        // here. Whatever onInitNet returns for this what is handed to the request unchanged.
        mRequest.request(method, url, mNetIble.onInitNet(what), body, what,
                isSaveLocal, isTimeCache, new ExRequestCallback() {

            @Override
            public void requestResult(int what, String result, int code) {
                // The callback may run on another thread, so the result is packed into a handler
                // message: obj is the body, arg1 the code, and user_def rides in the bundle,
                // matching what handleMessage reads back.
                Message msg = mHandler.obtainMessage();
                msg.obj = result;
                msg.what = what;
                msg.arg1 = code;
                Bundle bundle = new Bundle();
                bundle.putString("user_def", user_def);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

        });
    }

}
