/*
 * Splits a contact list into consecutive runs that share the same initial, with one SSContactGroup
 * per run.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import com.torsano.lib.core.utils.ExIs;

import java.util.ArrayList;

public class SSContactGroup {

    /**
     * 首字母
     */
    public String initial = "";
    /**
     * 某字母下的联系人列表
     */
    public ArrayList<SSContact> contacts = new ArrayList<SSContact>();

    /**
     * Reuses and clears the given list when it is not null, so the caller's own reference is
     * filled and returned. Grouping goes only by adjacency, so input must already be sorted by
     * initial: initials A, A, B, A yield three groups, A(2), B(1), A(1). An empty input gives an
     * empty list.
     */
    public static ArrayList<SSContactGroup> createGroups(ArrayList<SSContactGroup> groups,
            ArrayList<SSContact> contactsSort) {
        if (null == groups)
            groups = new ArrayList<SSContactGroup>();
        else
            groups.clear();

        if (!ExIs.getInstance().isEmpty(contactsSort)) {
            SSContactGroup group = new SSContactGroup();
            group.initial = contactsSort.get(0).initial;
            groups.add(group);

            for (SSContact item : contactsSort) {
                if (group.initial.equals(item.initial)) {
                    group.contacts.add(item);
                } else {
                    group = new SSContactGroup();
                    group.initial = item.initial;
                    group.contacts.add(item);
                    groups.add(group);
                }
            }
        }
        return groups;
    }

}
