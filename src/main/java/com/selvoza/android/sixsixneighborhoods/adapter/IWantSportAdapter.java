/*
 * Shows NetSportItem values as centred text cells and tracks at most one selected position, which
 * is drawn with a highlight colour and border. curSelectPos is -1 when nothing is selected.
 * updateSelect toggles it and refreshes the list, and getSelectItem reads the selection back.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExConvert;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSportItem;

import java.util.ArrayList;

public class IWantSportAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NetSportItem> mSportItems;
    /**
     * -1 means no selection; any other value is a position in mSportItems.
     */
    private int curSelectPos = -1;

    public IWantSportAdapter(Context context, ArrayList<NetSportItem> list) {
        this.mContext = context;
        this.mSportItems = list;
    }

    @Override
    public int getCount() {
        return mSportItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mSportItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Cells are built in code: height of 50dp converted to pixels, text size 18
            // (TextView's default unit is sp).
            TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            int height = ExConvert.getInstance().getDip2Px(mContext, 50);
            textView.setHeight(height);
            textView.setTextSize(18);
            view = textView;
        }
        // Colour and background are set on every bind, so a recycled cell drops the highlight of
        // its previous position.
        if (position == curSelectPos) {
            ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.ss_fb714c));
            view.setBackgroundResource(R.drawable.shape_button_iwant_f7744a_border);
        } else {
            ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.ss_want_content_color));
            view.setBackgroundResource(R.drawable.shape_button_iwant_cecece_border);
        }
        final String tag = mSportItems.get(position).value;

        ((TextView) view).setText(tag);


        // The item's value is stored as the view tag so click handlers can read it from the view.
        view.setTag(tag);


        return view;
    }

    public void updateSelect(int position) {
        int preSelPos = curSelectPos;
        // Selecting the already selected position clears it: starting from -1, updateSelect(2)
        // gives 2, a second updateSelect(2) gives -1, and updateSelect(3) gives 3.
        if (position == preSelPos) {
            curSelectPos = -1;
        } else {
            curSelectPos = position;

        }
        notifyDataSetChanged();
    }

    public NetSportItem getSelectItem() {
        // Returns null when nothing is selected; the stored position assumes the list has not
        // changed since the selection.
        if (curSelectPos >= 0) {
            return (NetSportItem) getItem(curSelectPos);
        }

        return null;
    }
}
