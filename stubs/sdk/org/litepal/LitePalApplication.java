// Stand-in for org.litepal.LitePalApplication (LitePal 1.x, not served by any registry).
// Keeps the application Context that the DataSupport stand-in opens its SQLite database with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    /**
     * For an application that does not extend this class.
     */
    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
