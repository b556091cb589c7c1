// Stand-in for org.litepal.util.LogUtil (LitePal 1.x): debug logging through android.util.Log.
package org.litepal.util;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tagName, String message) {
        Log.d(tagName, String.valueOf(message));
    }
}
