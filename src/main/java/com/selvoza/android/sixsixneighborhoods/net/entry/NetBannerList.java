/*
 * Wraps the list of banners; the list stays null until assigned.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetBannerList {
    public List<NetBanner> banner;
}
