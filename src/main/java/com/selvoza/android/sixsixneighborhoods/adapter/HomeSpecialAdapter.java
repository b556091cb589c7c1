/*
 * Binds a list of topic entries (NetHomeSpecial) to rows that show a banner image and a title, and
 * opens the topic detail screen when a row is tapped. The adapter reads and changes the very list
 * passed to its constructor, so both setData overloads change what getCount and getView see.
 * Neither calls notifyDataSetChanged, so callers must do that afterwards. The context must be an
 * Activity, because getView casts it to get the screen width and to start the detail screen.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeSpecial;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;

import java.util.List;

/**
 * <p/>
 * 说明：专题
 */
public class HomeSpecialAdapter extends BaseAdapter {
    public static final String TAG = HomeSpecialAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Raw list: every element must be a NetHomeSpecial, because getView casts it.
     */
    private List mList;

    public HomeSpecialAdapter(Context context, List list) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ahls_special_listview, null);
        }

        final NetHomeSpecial item = (NetHomeSpecial) mList.get(position);
        ImageView imageView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iasl_iv_image);
        TextView titleView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iasl_tv_title);

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // The image height is half the screen width, whatever the picture's own size; for example,
        // a 1080 px wide screen gives a 540 px tall image.
        lp.height = ExDevice.getInstance().getResolutionWidth((Activity) mContext) / 2;
        imageView.setLayoutParams(lp);
        // Resets to the placeholder colour first, so a recycled row does not show the previous
        // item's image while the new one loads.
        imageView.setImageResource(R.color.ss_image_bg);
        SSImageUtil.getInstance().displayImageByOptions(
                SSImageUtil.getInstance().getImageOfSpecialList(item.imageURL), imageView);
        titleView.setText(item.title);

        // A new listener is set on every bind and captures the final item, so a recycled row opens
        // the topic it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 专题详情
                DetailSpecialActivity.start(((Activity) HomeSpecialAdapter.this.mContext),
                        item.objId, item.url, "901");
            }
        });

        return convertView;
    }

    /**
     * 设置数据
     *
     * @param removeList 需要移除的list
     * @param addList    新加的list
     */
    public void setData(List removeList, List addList) {
        // Removal runs before addition, so an element that is in both lists ends up appended at
        // the end.
        if (!ExIs.getInstance().isEmpty(removeList)) {
            mList.removeAll(removeList);
        }
        setData(addList);
    }

    /**
     * 添加数据
     *
     * @param list
     */
    public void setData(List list) {
        // Null or empty input leaves the list unchanged.
        if (!ExIs.getInstance().isEmpty(list)) {
            mList.addAll(list);
        }
    }
}
