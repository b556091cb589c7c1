/*
 * Delivers posted events by reflection to registered objects that declare public methods with
 * fixed names, where each name picks a thread. post looks up all four names for every subscriber
 * and runs them in a fixed order: posting thread, main thread, background thread, then the async
 * pool. The subscriber list is copy-on-write, so registering or unregistering during a post does
 * not disturb the loop, which walks the list as it was when the loop began. Exceptions thrown by
 * handlers are printed and swallowed.
 */
package com.torsano.lib.ext.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件总线：订阅者的 exEvent / exEventMainThread / exEventBackgroundThread / exEventAsync 方法
 * 按各自的线程接收 post 的事件
 */
public class EventBus {

    private static final String METHOD_POSTING = "exEvent";
    private static final String METHOD_MAIN = "exEventMainThread";
    private static final String METHOD_BACKGROUND = "exEventBackgroundThread";
    private static final String METHOD_ASYNC = "exEventAsync";

    /**
     * Volatile makes the double-checked locking in getDefault publish a fully built instance to
     * other threads.
     */
    private static volatile EventBus defaultInstance;

    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 后台线程(单线程顺序执行) */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /** 异步线程池 */
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 注册订阅者(没有粘性事件可补发，与普通注册相同)
     */
    public void registerSticky(Object subscriber) {
        // Duplicates are detected with equals, so one object is not called twice per post.
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    /**
     * 取消注册
     */
    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * 发送事件给所有已注册的订阅者
     */
    public void post(final Object event) {
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        for (final Object subscriber : subscribers) {
            // exEvent: on the posting thread
            invoke(subscriber, METHOD_POSTING, event);
            // Lookups happen now, but deferred calls run later. A subscriber unregistered in
            // between still receives the calls already queued.
            final Method main = find(subscriber, METHOD_MAIN, event);
            if (main != null) {
                if (isMainThread) {
                    call(main, subscriber, event);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            call(main, subscriber, event);
                        }
                    });
                }
            }
            final Method background = find(subscriber, METHOD_BACKGROUND, event);
            if (background != null) {
                // A post from the main thread moves this call to the single background thread,
                // which keeps order across posts. A post from any other thread runs it inline.
                if (isMainThread) {
                    backgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            call(background, subscriber, event);
                        }
                    });
                } else {
                    call(background, subscriber, event);
                }
            }
            final Method async = find(subscriber, METHOD_ASYNC, event);
            if (async != null) {
                asyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        call(async, subscriber, event);
                    }
                });
            }
        }
    }

    private void invoke(Object subscriber, String name, Object event) {
        Method method = find(subscriber, name, event);
        if (method != null) {
            call(method, subscriber, event);
        }
    }

    /**
     * 查找名为name、唯一参数可接收event的public方法
     */
    private Method find(Object subscriber, String name, Object event) {
        // getMethods sees only public methods, inherited ones included. A null event matches
        // nothing, since isInstance(null) is false.
        for (Method method : subscriber.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == 1 && types[0].isInstance(event)) {
                return method;
            }
        }
        return null;
    }

    /**
     * A handler that throws has its exception wrapped by invoke in an InvocationTargetException.
     * The exception is only printed, so other handlers and subscribers still run.
     */
    private void call(Method method, Object subscriber, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
