/*
 * Holds app-wide settings: hosts, contact strings, image-size strings, intervals and feature
 * flags, each starting with a default until replaced; isEmpty reports whether the three host
 * fields are filled.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import com.torsano.lib.core.utils.ExIs;

public class NetSysAppConfig {

    public boolean thirdPartyOn = true;
    public int refreshInterval = 300;
    public boolean logoShow;
    public boolean searchCommunityOn = false;

	/*
     *  serverUrl
	 */
    public String restHostIp = "app.community.example";
    public String customerMessage = "";
    public String cooperation = "cs@community.example";
    public String serviceWechat = "service_account";
    public String website = "www.community.example";

    /**
     * Size strings are two numbers joined by a hyphen, such as 400-400 here and 800-800 for
     * original.
     */
    public String thumbnail = "400-400";
    public String original = "800-800";//originalImage
	/*
     * imageUrl
	 */

    public String resHost = "app.community.example";
    public String imgHost = "";
    public String mimg = "";
    public String simg = "";
    public String limg = "";
    public String bannerImg ="";
    public String limgList = "";
    public String mimgList = "";
    public String voicePhone = "";
    public String serviceId = "";
    public boolean forceUpdate;
    public int marketZipInterval = 1800;
     public int lbsInterval = 180;


    /**
     * Checks restHostIp, then resHost, then imgHost, and returns true at the first one ExIs judges
     * empty; all other fields are ignored.
     */
    public boolean isEmpty() {

        if (ExIs.getInstance().isEmpty(restHostIp)) return true;

        if (ExIs.getInstance().isEmpty(resHost)) return true;

        if (ExIs.getInstance().isEmpty(imgHost)) return true;

        return false;
    }
}
