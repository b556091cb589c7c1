// Stand-in for com.easemob.util.DensityUtil (Easemob SDK helpers, not served by any registry).
package com.easemob.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
