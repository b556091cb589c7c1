/*
 * Model base that only keeps the Context passed to its constructor, for subclasses to use.
 */
package com.easemob.applib.model;

import android.content.Context;

/**
 * 持有Context的配置基类, 具体的配置和账号保存由应用实现
 */
public abstract class DefaultHXSDKModel extends HXSDKModel {

    protected Context context;

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
    }
}
