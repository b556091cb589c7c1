/*
 * Binds NetTalent records to rows that show a name, a speciality, a badge coloured by gender, an
 * avatar and follow buttons. setLists must be called before rows are requested, because it
 * supplies the inflater, the context and the data. setClickListener supplies one listener that
 * both follow buttons on every row share; the buttons carry tags built from their row position. On
 * the row of the current admin user, both follow buttons are hidden.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetTalent;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;

import java.util.List;

public class ExportAdapter extends BaseAdapter
{
    private Context context;
    /**
     * One listener object is set on both buttons of every row; it is null until setClickListener
     * is called.
     */
    private View.OnClickListener listener;
    private List<NetTalent> lists;
    private LayoutInflater mInflater;

    public void setClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    public void setLists(Context context, List<NetTalent> lists)
    {
        // The inflater is rebuilt on every call, so it always matches the context passed in last.
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.lists = lists;
    }


    public int getCount()
    {
        // lists is null until setLists runs.
        return this.lists.size();
    }

    public Object getItem(int position)
    {
        return this.lists.get(position);
    }


    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Row views are looked up on each bind through ExAndroid's getViewHolder rather than a
        // tagged holder class.
        if (convertView == null)
            convertView = this.mInflater.inflate(R.layout.item_export_layout, null);
        NetTalent netTalent = this.lists.get(position);
        TextView textViewGood_at = (TextView) ExAndroid.getInstance(this.context).getViewHolder(convertView, R.id.common_default_export_good_at);
        TextView textViewDegree = (TextView) ExAndroid.getInstance(this.context).getViewHolder(convertView, R.id.common_default_export_category);
        TextView textViewName = (TextView) ExAndroid.getInstance(this.context).getViewHolder(convertView, R.id.common_default_export_name);
        SSUserIcon textViewIcon = (SSUserIcon) ExAndroid.getInstance(this.context).getViewHolder(convertView, R.id.icon);
        ImageView imageViewAttention = (ImageView) ExAndroid.getInstance(this.context).getViewHolder(convertView, R.id.common_default_export_attention);
        ImageView imageViewattentionyet = (ImageView) ExAndroid.getInstance(this.context).getViewHolder(convertView, R.id.common_default_export_attention_yet);

        // The tags encode the button kind and the row position; for example, position 3 gives
        // "attention3" and "attentiol_yet3".
        imageViewAttention.setTag("attention" + String.valueOf(position));
        imageViewattentionyet.setTag("attentiol_yet" + String.valueOf(position));
        // Name, speciality and badge colour are set only when present, so an empty field leaves
        // what a recycled row showed before.
        if (!ExIs.getInstance().isEmpty(netTalent.gender))
        {
            textViewDegree.getBackground();
            // Only an exact match with the localized male string gets the male background; any
            // other non-empty gender gets the female one.
            if (netTalent.gender.equals(this.context.getString(R.string.person_male)))
                textViewDegree.setBackgroundResource(R.drawable.shape_button_export_male);
            else
                textViewDegree.setBackgroundResource(R.drawable.shape_button_export_female);
        }

        if (!ExIs.getInstance().isEmpty(netTalent.speciality))
            textViewGood_at.setText(netTalent.speciality);
        if (!ExIs.getInstance().isEmpty(netTalent.nickName))
            textViewName.setText(netTalent.nickName);

        // The first image is used as the avatar; with no images, an empty address and an empty
        // user type are passed instead.
        if ((netTalent.images != null) && (netTalent.images.size() > 0))
        {
            textViewIcon.displayImageUserIcon(netTalent.images.get(0).imageURL);
            textViewIcon.setVisiblityByUserType("talent");
        }
        else
        {
            textViewIcon.displayImageUserIcon("");
            textViewIcon.setVisiblityByUserType("");
        }
        if (netTalent.userPortrait != null) {
            textViewDegree.setText(netTalent.userPortrait.value);
        }


        // equals is called on the admin's objId, so a null netTalent.objId gives false and the row
        // is treated as another user's.
        if (SSApplication.getInstance().getAdminUser().userInfo.objId.equals(netTalent.objId))
        {
            // 8 is View.GONE and 0 is View.VISIBLE.
            imageViewattentionyet.setVisibility(8);
            imageViewAttention.setVisibility(8);
        }
        else
        {
            // Only the exact string "No" shows the follow button; any other value shows the
            // already-followed button.
            if (netTalent.isFollowup.equals("No")) {
                imageViewAttention.setVisibility(0);
                imageViewattentionyet.setVisibility(8);
            } else {
                imageViewAttention.setVisibility(8);
                imageViewattentionyet.setVisibility(0);
            }

            imageViewAttention.setOnClickListener(this.listener);
            imageViewattentionyet.setOnClickListener(this.listener);
        }
        return convertView;
    }
}
