/*
 * Maps a user's numeric role type to a label string resource, a color resource and an outlined tag
 * style on a TextView; the shared instance also holds a public city list.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExConvert;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityItem;

import java.util.List;

public class SSUserUtil {
    public final static String TAG = SSUserUtil.class.getSimpleName();
    public static final String CITY_LIST_FILENAME = "ss_city_list.cache";
    private static SSUserUtil INSTANCE;

    public List<NetCityItem> mCityList;

    public static SSUserUtil getInstance() {
        if (INSTANCE == null ) {
            INSTANCE = new SSUserUtil();
        }
        return INSTANCE;
    }

    /**
     * Types 1, 2 and 3 have labels; any other type gives -1, which is not a resource id, so
     * callers must check before using it.
     */
    public int getUserRoleRes(int roleType) {
        int roleRes;
        switch (roleType) {
            case 1 :
                roleRes = R.string.web_master;
                break;
            case 2 :
                roleRes = R.string.estate;
                break;
            case 3 :
                roleRes = R.string.lei_feng;
                break;
            default:
                roleRes = -1;
                break;
        }
        return roleRes;
    }

    /**
     * Type 2 and every unknown type share the default color; only 1 and 3 have their own.
     */
    public int getUserRoleColorRes(int roleType) {
        int colorRes = R.color.ss_7ed321;
        switch (roleType) {
            case 1 :
                colorRes = R.color.ss_4a90e2;
                break;
            case 3 :
                colorRes = R.color.ss_f5a623;
                break;
            default:
                break;
        }
        return colorRes;
    }

    public void setRoleTagBg(Context context, TextView tagView, int roleType) {
        try {
            int color = context.getResources().getColor(getUserRoleColorRes(roleType));
            // mutate() gives this view its own drawable state, so recoloring leaves other views
            // sharing the background alone; a background that is not a GradientDrawable throws,
            // the exception is swallowed below, and the tag is left unchanged.
            GradientDrawable bg = (GradientDrawable) tagView.getBackground().mutate();
            bg.setColor(Color.WHITE);
            // A 1 dp outline in the role color around a white fill, with text in the same color.
            bg.setStroke(ExConvert.getInstance().getDip2Px(context, 1.0F), color);

            // half the text line height gives fully rounded ends
            Paint.FontMetrics fm = tagView.getPaint().getFontMetrics();
            float radius = (fm.bottom - fm.top) / 2.0F;
            bg.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});

            tagView.setTextColor(color);
        } catch (Exception e) {}
    }
}
