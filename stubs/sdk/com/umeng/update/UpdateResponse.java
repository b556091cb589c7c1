// Stand-in for com.umeng.update.UpdateResponse (Umeng update SDK, not served by any registry): the
// newer version the update check found.
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean hasUpdate;
    /** versionCode of the newer version, as text */
    public String version;
    /** where the package is fetched from: a file on this machine */
    public String path;
    public String updateLog;
}
