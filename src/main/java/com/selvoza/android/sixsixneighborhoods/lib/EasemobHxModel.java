/*
 * Supplies the Easemob SDK model settings: roster off, debug mode on, and the app process name
 * equal to the package name. The chat id and password are read from and written to preferences
 * under hx_username and hx_password. Both save methods report success without checking the write.
 */
package com.selvoza.android.sixsixneighborhoods.lib;

import android.content.Context;

import com.torsano.lib.core.utils.ExPerference;
import com.easemob.applib.model.DefaultHXSDKModel;

public class EasemobHxModel extends DefaultHXSDKModel {

    public EasemobHxModel(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean getUseHXRoster() {
        return false;
    }

    @Override
    public boolean isDebugMode() {
        return true;
    }

    @Override
    public String getAppProcessName() {
        return context.getPackageName();
    }

    @Override
    public String getPwd() {
        return ExPerference.getInstance(context).getString("hx_password");
    }

    @Override
    public String getHXId() {
        return ExPerference.getInstance(context).getString("hx_username");
    }


    @Override
    public boolean saveHXId(String hxId) {
        ExPerference.getInstance(context).putString("hx_username", hxId);
        return true;
    }

    @Override
    public boolean savePassword(String pwd) {
        ExPerference.getInstance(context).putString("hx_password", pwd);
        return true;
    }
}
