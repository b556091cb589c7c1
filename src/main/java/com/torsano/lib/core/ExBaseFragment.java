/*
 * Base fragment that inflates and caches one root view, runs subclass setup hooks, and wires three
 * optional callbacks: network results, broadcasts and EventBus events. Subclasses hand these
 * callbacks to initIble; the request overloads then pass through request(), whose callback posts
 * each result to mHandler. On the main thread the handler routes the result to the network
 * callback by its state code. Receiver and EventBus registration happen on every onCreateView,
 * guarded by flags, and are undone in onDestroy. Pending handler messages are dropped at that
 * point too.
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

/**
 * 碎片基类
 *
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public abstract class ExBaseFragment extends Fragment implements ExRequestIble {

    // Set once the receiver is registered, so repeated onCreateView calls do not register it
    // twice.
    private boolean mIsRegReceive;

    private boolean mIsRegEventBus;

    protected Context mContext;

    protected FragmentActivity mActivity;

    private ExNetIble mNetIble;

    private ExBaseRequest mRequest;

    private ExReceiveIble mReceiverIble;

    private ExEventBusIble mEventBusIble;

    private View rootView;

    // Main-thread dispatcher for both network results and the subclass's own messages; it ignores
    // everything once onDestroy has cleared mActivity.
    protected Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            if (mActivity == null || mContext == null) {
                return;
            }
            int what = msg.what;

            // Codes 1000 and above are the subclass's own messages; lower codes are request ids
            // from request(), so request ids must stay below 1000.
            if (what >= 1000) {
                exMessage(what, msg);
            } else {
                // arg1 holds the request state: 0 and 2 both report success, differing only in the
                // boolean flag passed on, and any other value is an error. For example, what=5,
                // arg1=2 and obj null gives onSuccess(5, "", true, userDef).
                int state = msg.arg1;

                String userDef = msg.getData().getString("user_def");
                if (msg.obj != null) {
                    switch (state) {
                        case 0:
                            mNetIble.onSuccess(what, msg.obj.toString(), false, userDef);
                            break;
                        case 2:
                            mNetIble.onSuccess(what, msg.obj.toString(), true, userDef);
                            break;
                        default:
                            mNetIble.onError(what, state, msg.obj.toString(), userDef);
                            break;
                    }
                } else {
                    // 没有返回结果
                    switch (state) {
                        case 0:
                            mNetIble.onSuccess(what, "", false, userDef);
                            break;
                        case 2:
                            mNetIble.onSuccess(what, "", true, userDef);
                            break;
                        default:
                            mNetIble.onError(what, state, "", userDef);
                            break;
                    }
                }

            }

        }

    };

    // Forwards broadcasts only while the fragment still has an activity and a receive callback.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mActivity == null) {
                return;
            }
            if (mReceiverIble == null) {
                return;
            }
            mReceiverIble.onReceive(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The application context outlives the activity, and the receiver is registered on it.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built once per fragment instance; later calls, such as returning from the
        // back stack, reuse it without re-running the init hooks.
        if (rootView == null) {
            rootView = inflater.inflate(exInitLayout(), null);
            ViewUtils.inject(this, rootView);
            exInitBundle();
            exInitView(rootView);
        }
        /*********广播相关***************/
        regiesterReceiver();
        /*********事件相关***************/
        registerEventBus();
        // A reused root view may still be attached to its previous container, and a view with a
        // parent cannot be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Posting delays exInitAfter until the current main-thread message finishes, which is
        // after this view has been returned to the framework.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                exInitAfter();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregiesterReceiver();
        unregisterEventBus();
        // Discards queued results and any pending exInitAfter post; clearing mActivity then makes
        // the handler ignore results that arrive later.
        mHandler.removeCallbacksAndMessages(null);
        mActivity = null;
    }

    // Call this before any request: the request object is created only when netIble is non-null,
    // and request() uses both it and mNetIble. A null from exRequest() falls back to the default
    // request built on the application context.
    protected void initIble(ExNetIble netIble, ExReceiveIble receiverIble, ExEventBusIble eventBus) {
        if (netIble != null) {
            mRequest = exRequest();
            if (mRequest == null) {
                mRequest = ExBaseRequest.newInstance(mContext);
            }
        }
        mNetIble = netIble;
        mReceiverIble = receiverIble;
        mEventBusIble = eventBus;
    }

    /**
     * 注册广播
     */
    private void regiesterReceiver() {
        try {
            if (mReceiverIble != null) {
                IntentFilter intentFilter = new IntentFilter();
                // A null action array means nothing is registered.
                String[] actions = mReceiverIble.onInitReceive();
                if (mContext == null || actions == null || mIsRegReceive) {
                    return;
                }
                for (int i = 0; i < actions.length; i++) {
                    intentFilter.addAction(actions[i]);
                }
                // The flag is set before registering, so a failure inside registerReceiver is only
                // printed and is not retried on later calls.
                mIsRegReceive = true;
                mContext.registerReceiver(mReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregiesterReceiver() {
        try {
            if (mReceiverIble != null) {
                String[] actions = mReceiverIble.onInitReceive();
                // Returns without unregistering when the receiver was never registered.
                if (mContext == null || mReceiver == null || actions == null || !mIsRegReceive) {
                    return;// 没有注册
                }
                mContext.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerEventBus() {
        if (mEventBusIble == null) {
            return;
        }
        if (mEventBusIble.onInitEventBus() && !mIsRegEventBus) {
            mIsRegEventBus = true;
            // Sticky registration also delivers the most recently posted sticky events to this
            // fragment as soon as it registers.
            EventBus.getDefault().registerSticky(this);
        }
    }

    private void unregisterEventBus() {
        if (mEventBusIble == null) {
            return;
        }
        // onInitEventBus is asked again here, so it should return the same answer it gave at
        // registration.
        if (mEventBusIble.onInitEventBus()) {
            EventBus.getDefault().unregister(this);
            mIsRegEventBus = false;
        }
    }

    // 请求类型：0 GET，1 POST，2 PUT，3 DELETE
    @Override
    public void requestGet(String path, int what, boolean isShowDialog, String userDef) {
        // These overloads only fix the type code; they default userDef to "" and isTimeCache to
        // false unless those are given.
        request(0, path, null, what, isShowDialog, false, userDef);
    }

    @Override
    public void requestGet(String path, int what, boolean isShowDialog) {
        request(0, path, null, what, isShowDialog, false, "");
    }

    @Override
    public void requestGet(String path, int what, boolean isShowDialog, boolean isTimeCache) {
        request(0, path, null, what, isShowDialog, isTimeCache, "");
    }

    @Override
    public void requestGet(String path, int what, boolean isShowDialog, boolean isTimeCache, String userDef) {
        request(0, path, null, what, isShowDialog, isTimeCache, userDef);
    }

    @Override
    public void requestPost(String path, int what, boolean isShowDialog, String userDef) {
        request(1, path, null, what, isShowDialog, false, userDef);
    }

    @Override
    public void requestPostByBody(String path, String jsonParam, int what, boolean isShowDialog, String userDef) {
        request(1, path, jsonParam, what, isShowDialog, false, userDef);
    }

    @Override
    public void requestPost(String path, int what, boolean isShowDialog) {
        request(1, path, null, what, isShowDialog, false, "");
    }

    @Override
    public void requestPostByBody(String path, String jsonParam, int what, boolean isShowDialog) {
        request(1, path, jsonParam, what, isShowDialog, false, "");
    }

    @Override
    public void requestPut(String path, int what, boolean isShowDialog, String userDef) {
        request(2, path, null, what, isShowDialog, false, userDef);
    }

    @Override
    public void requestPutByBody(String path, String jsonParam, int what, boolean isShowDialog, String userDef) {
        request(2, path, jsonParam, what, isShowDialog, false, userDef);
    }

    @Override
    public void requestPut(String path, int what, boolean isShowDialog) {
        request(2, path, null, what, isShowDialog, false, "");
    }

    @Override
    public void requestPutByBody(String path, String jsonParam, int what, boolean isShowDialog) {
        request(2, path, jsonParam, what, isShowDialog, false, "");
    }

    @Override
    public void requestDelete(String path, int what, boolean isShowDialog, String userDef) {
        request(3, path, null, what, isShowDialog, false, userDef);
    }

    @Override
    public void requestDelete(String path, int what, boolean isShowDialog) {
        request(3, path, null, what, isShowDialog, false, "");
    }

    @Override
    public void request(int type, String path, String jsonParam, final int what, boolean isShowDialog, boolean isTimeCache, final String userDef) {
        // onInitNet(what) supplies the request data for this id. The callback carries userDef back
        // in a Bundle under "user_def" and posts the result to mHandler, so the network callback
        // always runs on the main thread.
        mRequest.request(type, path, mNetIble.onInitNet(what), jsonParam,
                what, isShowDialog, isTimeCache, new ExRequestCallback() {
                    public void requestResult(int what, String json, int state) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = json;
                        msg.what = what;
                        msg.arg1 = state;
                        Bundle bundle = new Bundle();
                        bundle.putString("user_def", userDef);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    protected abstract void exInitBundle();

    protected abstract int exInitLayout();

    protected abstract void exInitView(View view);

    protected abstract void exInitAfter();

    protected abstract void exMessage(int msgType, Message msg);

    // May return null, in which case initIble builds a default request.
    protected abstract ExBaseRequest exRequest();

    public abstract void exEvent(ExMessage eventBus);//用于直接get事件

    public abstract void exEventMainThread(ExMessage eventBus);//用于执行主线程事件

    public abstract void exEventBackgroundThread(ExMessage eventBus);//用于执行非UI线程

    public abstract void exEventAsync(ExMessage eventBus);//用于在单独线程，即子线程

}
