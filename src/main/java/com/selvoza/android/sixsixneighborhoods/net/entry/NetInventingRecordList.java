/*
 * Wrapper that holds invitation records under records; it starts null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetInventingRecordList {

    public List<NetInventingRecord> records;
}
