/*
 * Message string plus an ArrayList of SSContact entries from the app's entry package.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import com.selvoza.android.sixsixneighborhoods.entry.SSContact;

import java.util.ArrayList;

public class NetInviteContacts {

    public String message = "";
    public ArrayList<SSContact> users;

    public NetInviteContacts() {
    }
}
