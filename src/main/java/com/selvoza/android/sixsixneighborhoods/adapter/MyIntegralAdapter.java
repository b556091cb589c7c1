/*
 * Shows account value change records as list rows, each with the change reason, a relative time
 * built from updateTime, and the changed value centered. getView fills a row from one
 * NetAddRecord, and setData appends incoming records whose ID is not already in the list.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAddRecord;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;

import java.util.List;

public class MyIntegralAdapter extends BaseAdapter {

  public static final String TAG = MyIntegralAdapter.class.getSimpleName();
  private LayoutInflater mInflater;
  private Context mContext;
  private List mList;

  public MyIntegralAdapter(Context context, List list) {
    mInflater = LayoutInflater.from(context);
    mContext = context;
    mList = list;
  }

  @Override
  public int getCount() {
    return mList.size();
  }

  @Override
  public Object getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View v, ViewGroup parent) {
    if (v == null) {
      v = mInflater.inflate(R.layout.item_retrieved_record, null);
    }
    // The list must hold only NetAddRecord entries, because this cast and setData cast every
    // element.
    NetAddRecord item = (NetAddRecord) mList.get(position);

    final TextView retrieved_record_desc =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.retrieved_record_desc);
    final TextView retrieved_record_date =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.retrieved_record_date);
    final TextView retrieved_record_price =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.retrieved_record_price);
    retrieved_record_desc.setText(item.changeReason);
    retrieved_record_date.setText(
        SSExtUtil.getInstance().getFriendlyTimeByUTC(item.updateTime));
    retrieved_record_price.setText(item.newChangeValue);
    retrieved_record_price.setGravity(Gravity.CENTER);
    return v;
  }
  /**
   * Appends each non-null record whose ID matches no entry that was present before the call; IDs
   * are compared with ==. The list is changed in place and no refresh is called, so the caller
   * must call notifyDataSetChanged.
   */
  public void setData(List list) {
    int listSize = list.size();
    int mSize = mList.size();

    for (int i = 0; i < listSize; i++) {
      NetAddRecord iObj = (NetAddRecord) list.get(i);
      if (iObj != null) {
        boolean isRel = false;
        for (int j = 0; j < mSize; j++) {
          NetAddRecord jObj = (NetAddRecord) mList.get(j);
          if (iObj.ID==(jObj.ID)) {
            isRel = true;
            break;
          }
        }
        if (!isRel) {
          mList.add(list.get(i));
        }
      }
    }
  }

}
