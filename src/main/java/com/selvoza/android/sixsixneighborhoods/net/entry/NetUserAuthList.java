/*
 * Wraps a list of auth strings; the list starts null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetUserAuthList {

    public List<String> auth;
}
