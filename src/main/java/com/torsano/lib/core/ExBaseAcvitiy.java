package com.torsano.lib.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.torsano.lib.core.callback.ExRequestCallback;
import com.torsano.lib.core.entry.ExMessage;
import com.torsano.lib.core.ible.ExEventBusIble;
import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.ible.ExRequestIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.event.EventBus;
import com.torsano.lib.ext.xutils.ViewUtils;

/**
 * ExBaseAcvitiy 基Activity
 */
@SuppressLint("HandlerLeak")
public abstract class ExBaseAcvitiy extends FragmentActivity implements ExRequestIble {

    /**
     * 请求接口
     */
    private ExBaseRequest mRequest;
    /**
     * 网络接口回调
     */
    private ExNetIble mNetIble;
    /**
     * 广播接收器
     */
    private ExReceiveIble mReceiverIble;
    /**
     * 事件总线接口
     */
    private ExEventBusIble mEventBusIble;
    /**
     * 是否已注册广播接收器
     */
    private boolean mIsRegReceive;
    /**
     * UI
     */
    protected Handler mHandler = new Handler() {
        // The handler is bound to the thread that constructs the activity, normally the main
        // thread. Messages that arrive after onDestroy are dropped because mActivity is null by
        // then.
        public void handleMessage(Message msg) {
            if (mActivity == null || mContext == null) return;
            int what = msg.what;
            // what >= 1000 为自定义消息，其余为请求结果
            if (what >= 1000) {
                // Request ids must stay below 1000. A result with a larger what is routed to
                // exMessage instead of mNetIble.
                exMessage(what, msg);
                return;
            }
            // arg1 carries the result code. 0 is a network result and 2 a cached one (fromCache
            // true). Anything else is an error, including HTTP statuses and the negative codes
            // from ExBaseRequest.
            int arg = msg.arg1;
            String userDef = msg.getData().getString(ExBaseRequest.EXTRA_KEY_USER_DEF);//用户自定义
            // A null result is passed on as an empty string.
            if (msg.obj != null) {
                switch (arg) {
                    case 0:
                        mNetIble.onSuccess(what, msg.obj.toString(), false, userDef);
                        break;
                    case 2:
                        mNetIble.onSuccess(what, msg.obj.toString(), true, userDef);
                        break;
                    default:
                        mNetIble.onError(what, arg, msg.obj.toString(), userDef);
                        break;
                }
            } else {
                switch (arg) {
                    case 0:
                        mNetIble.onSuccess(what, "", false, userDef);
                        break;
                    case 2:
                        mNetIble.onSuccess(what, "", true, userDef);
                        break;
                    default:
                        mNetIble.onError(what, arg, "", userDef);
                        break;
                }
            }
        }
    };
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * Activity对象
     */
    protected FragmentActivity mActivity;
    /**
     * 广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after onDestroy are ignored.
            if (mActivity != null && mReceiverIble != null)
                mReceiverIble.onReceive(intent);
        }
    };

    /**
     * 初始化/加载视图
     */
    protected abstract int exInitLayout();

    /**
     * 初始化/获取Intent值
     */
    protected abstract void exInitBundle();

    /**
     * 初始化/加载视图后, 开始初始化组件
     */
    protected abstract void exInitView();

    /**
     * 初始化/组件加载后最后阶段初始化
     */
    protected abstract void exInitAfter();

    /**
     * 实例化于自己需求相结合的的请求对象
     *
     * @return 专门用于封装自己的项目请求对象
     */
    protected abstract ExBaseRequest exRequest();

    /**
     * exMessage 自定义Handler消息接收(UI)
     *
     * @param what 请求标识
     * @param msg  消息响应
     */
    protected abstract void exMessage(int what, Message msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before ViewUtils.inject, which looks views up in it. 0 means no layout.
        int layoutId = exInitLayout();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        mActivity = this;
        // mContext is set before the init hooks run, so they and exRequest() can use it.
        mContext = getApplicationContext();
        ViewUtils.inject(this);
        exInitBundle();
        exInitView();
        exInitAfter();
        // Registration comes after the init hooks because initIble, called from one of them, sets
        // the interfaces read here. Calling initIble later leaves the receiver and event bus
        // unregistered.
        regiesterReceiver();
        registerEventBus();
        ExActivity.getInstance(mActivity).add(mActivity);
        exEndOnCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregiesterReceiver();
        unregisterEventBus();
        exRelease();
        // Pending request results and custom messages are removed. Clearing mActivity afterwards
        // makes the handler and receiver ignore anything that still arrives.
        mHandler.removeCallbacksAndMessages(null);
        mActivity = null;
    }

    /**
     * onCreate 结束时调用(已完成初始化和注册), 子类可重写
     */
    protected void exEndOnCreate() {
    }

    /**
     * onDestroy 时调用, 用于释放资源, 子类可重写
     */
    protected void exRelease() {
    }

    /**
     * initIble 初始化接口
     *
     * @param netIble      请求接口(非必填)
     * @param receiverIble 广播接收器接口(非必填)
     * @param eventBusIble 事件总线(非必填)
     */
    protected void initIble(ExNetIble netIble, ExReceiveIble receiverIble, ExEventBusIble eventBusIble) {
        // The request object is created only for a non-null netIble. The request methods use both
        // mRequest and mNetIble, so a netIble must be passed here first. A null exRequest() falls
        // back to an instance whose hooks do nothing.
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

    /**
     * regiesterReceiver 注册广播
     */
    private void regiesterReceiver() {
        try {
            if (mReceiverIble == null) {
                return;
            }
            IntentFilter intentFilter = new IntentFilter();
            String[] actions = mReceiverIble.onInitReceive();
            // The receiver is registered on the application context. A null action list skips
            // registration, and mIsRegReceive prevents registering twice.
            if (mContext != null && actions != null && !mIsRegReceive) {
                for (int i = 0; i < actions.length; i++) {
                    intentFilter.addAction(actions[i]);
                }
                mIsRegReceive = true;
                mContext.registerReceiver(mReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregiesterReceiver 取消注册广播
     */
    private void unregiesterReceiver() {
        try {
            if (mReceiverIble == null) {
                return;
            }
            String[] actions = mReceiverIble.onInitReceive();
            // onInitReceive is called again and must still return non-null, or the receiver stays
            // registered on the application context.
            if (mContext != null && mReceiver != null && actions != null && mIsRegReceive) {
                mContext.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * registerEventBus 注册事件总线
     */
    private void registerEventBus() {
        if (mEventBusIble != null) {
            // onInitEventBus is asked again on unregister, so it must return the same value both
            // times. registerSticky also delivers the most recent sticky events when registering.
            if (mEventBusIble.onInitEventBus()) {
                EventBus.getDefault().registerSticky(this);
            }
        }
    }

    /**
     * unregisterEventBus 取消事件总线
     */
    private void unregisterEventBus() {
        if (mEventBusIble != null) {
            if (mEventBusIble.onInitEventBus()) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * exEvent(发送事件回调)
     *
     * @param msg 接收的事件
     */
    public abstract void exEvent(ExMessage msg);

    /**
     * exEventMainThread(主线程回调)
     *
     * @param msg 接收的事件
     */
    public abstract void exEventMainThread(ExMessage msg);

    /**
     * exEventBackgroundThread(后台线程回调)
     *
     * @param msg 接收的事件
     */
    public abstract void exEventBackgroundThread(ExMessage msg);

    /**
     * exEventAsync(后台处理线程)
     *
     * @param msg 接收的事件
     */
    public abstract void exEventAsync(ExMessage msg);

    /**
     * requestGet(GET)
     *
     * @param url         URL
     * @param what        标识
     * @param isRefresh   是否刷新
     * @param isTimeCache 是否开启时间缓存
     */
    @Override
    public void requestGet(String url, int what, boolean isRefresh, boolean isTimeCache) {
        // Method codes 0 to 3 are Volley's Request.Method values. Overloads without userDef pass
        // an empty string, and a null body means the default headers are sent.
        request(0, url, null, what, isRefresh, isTimeCache, "");
    }

    /**
     * requestGet
     *
     * @param url         URL
     * @param what        标识
     * @param isRefresh   是否刷新
     * @param isTimeCache 是否开启时间缓存
     * @param userDef     自定义参数
     */
    @Override
    public void requestGet(String url, int what, boolean isRefresh, boolean isTimeCache, String userDef) {
        request(0, url, null, what, isRefresh, isTimeCache, userDef);
    }

    /**
     * requestGet
     *
     * @param url       URL
     * @param what      标识
     * @param isRefresh 是否刷新
     */
    @Override
    public void requestGet(String url, int what, boolean isRefresh) {
        request(0, url, null, what, isRefresh, false, "");
    }

    /**
     * requestGet
     *
     * @param url       URL
     * @param what      标识
     * @param isRefresh 是否刷新
     * @param userDef   自定义参数
     */
    @Override
    public void requestGet(String url, int what, boolean isRefresh, String userDef) {
        request(0, url, null, what, isRefresh, false, userDef);
    }

    /**
     * requestPost
     *
     * @param url       URL
     * @param what      标识
     * @param isRefresh 是否刷新
     * @param userDef   自定义参数
     */
    @Override
    public void requestPost(String url, int what, boolean isRefresh, String userDef) {
        request(1, url, null, what, isRefresh, false, userDef);
    }

    /**
     * requestPost
     *
     * @param url       URL
     * @param what      标识
     * @param isRefresh 是否刷新
     */
    @Override
    public void requestPost(String url, int what, boolean isRefresh) {
        request(1, url, null, what, isRefresh, false, "");
    }

    /**
     * requestPostByBody
     *
     * @param url       URL
     * @param body      BODY
     * @param what      标识
     * @param isRefresh 是否刷新
     * @param userDef   自定义参数
     */
    @Override
    public void requestPostByBody(String url, String body, int what, boolean isRefresh, String userDef) {
        request(1, url, body, what, isRefresh, false, userDef);
    }

    /**
     * requestPostByBody
     *
     * @param url       URL
     * @param body      BODY
     * @param what      标识
     * @param isRefresh 是否刷新
     */
    @Override
    public void requestPostByBody(String url, String body, int what, boolean isRefresh) {
        request(1, url, body, what, isRefresh, false, "");
    }

    /**
     * requestPut
     *
     * @param url       URL
     * @param what      标识
     * @param isRefresh 是否刷新
     * @param userDef   自定义参数
     */
    @Override
    public void requestPut(String url, int what, boolean isRefresh, String userDef) {
        request(2, url, null, what, isRefresh, false, userDef);
    }

    /**
     * requestPut
     *
     * @param url       URL
     * @param what      标识
     * @param isRefresh 是否刷新
     */
    @Override
    public void requestPut(String url, int what, boolean isRefresh) {
        request(2, url, null, what, isRefresh, false, "");
    }

    /**
     * requestPutByBody
     *
     * @param url       URL
     * @param body      BODY
     * @param what      标识
     * @param isRefresh 是否刷新
     * @param userDef   自定义参数
     */
    @Override
    public void requestPutByBody(String url, String body, int what, boolean isRefresh, String userDef) {
        request(2, url, body, what, isRefresh, false, userDef);
    }

    /**
     * requestPutByBody
     *
     * @param url       URL
     * @param body      BODY
     * @param what      标识
     * @param isRefresh 是否刷新
     */
    @Override
    public void requestPutByBody(String url, String body, int what, boolean isRefresh) {
        request(2, url, body, what, isRefresh, false, "");
    }

    /**
     * requestDelete
     *
     * @param url       URL
     * @param what      标识
     * @param isRefresh 是否刷新
     * @param userDef   自定义参数
     */
    @Override
    public void requestDelete(String url, int what, boolean isRefresh, String userDef) {
        request(3, url, null, what, isRefresh, false, userDef);
    }

    /**
     * requestDelete
     *
     * @param url       URL
     * @param what      标识
     * @param isRefresh 是否刷新
     */
    @Override
    public void requestDelete(String url, int what, boolean isRefresh) {
        request(3, url, null, what, isRefresh, false, "");
    }

    /**
     * 请求
     *
     * @param method      请求方式(0:GET, 1:POST, 2:PUT, 3:DELETE)
     * @param url         URL地址
     * @param body        BODY
     * @param what        请求标识
     * @param isRefresh   是否刷新
     * @param isTimeCache 是否开启时效性缓存
     * @param userDef     自定义参数
     */
    @Override
    public void request(int method, String url, String body, int what, boolean isRefresh, boolean isTimeCache, final String userDef) {
        // Parameters come from mNetIble.onInitNet(what), which must return a non-null map or the
        // result is -4. Each result is posted to mHandler with its code in arg1 and userDef in the
        // Bundle, so mNetIble is called on the handler's thread.
        mRequest.request(method, url, mNetIble.onInitNet(what), body, what, isRefresh, isTimeCache, new ExRequestCallback() {
            @Override
            public void requestResult(int what, String result, int statusCode) {
                Message msg = mHandler.obtainMessage();
                msg.obj = result;
                msg.what = what;
                msg.arg1 = statusCode;
                Bundle bundle = new Bundle();
                bundle.putString(ExBaseRequest.EXTRA_KEY_USER_DEF, userDef);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }
}
