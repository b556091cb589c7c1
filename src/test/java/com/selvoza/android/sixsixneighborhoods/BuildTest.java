package com.selvoza.android.sixsixneighborhoods;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Until the app starts: Robolectric loads the manifest and a resource that aapt compiled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {
    @Test
    public void manifestAndResourcesLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.selvoza.android.sixsixneighborhoods", app.getPackageName());
        assertEquals("66小区", app.getString(R.string.app_name));
    }
}
