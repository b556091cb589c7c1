/*
 * Lets the user pick tags from the full list stored in the database, in a grid. Picks are capped
 * at MAX_SELECT_NUM before they can be confirmed. A single shared instance keeps the picks in
 * selectItems, keyed by grid position, and TagAdapter reads that map to style each cell. The
 * dismiss listener reports the outcome to the callback. It passes true with the confirmed list
 * when OK set mSelectTags. Otherwise it passes false with whatever is selected at that moment.
 * Each show reloads the tags and rebuilds the selection from the tags passed in.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSTagSelectCallback;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class SSTagSelectDialog {

    public static final String TAG = SSTagSelectDialog.class.getSimpleName();
    /**
     * Most tags that can be confirmed. The grid still lets the user pick more, but then it shows a
     * warning and OK stops acting.
     */
    private static final int MAX_SELECT_NUM = 3;

    private static class DialogHolder {
        private static final SSTagSelectDialog mgr = new SSTagSelectDialog();
    }

    private Dialog mDialog;
    /**
     * Set only by OK, and reset to null on each show. The dismiss listener treats non-null as a
     * confirmed pick.
     */
    private ArrayList<TBMainDataOfTag> mSelectTags;

    /**
     * Grid position to tag for each selected cell; the position keys are what keep getSelectList
     * in grid order.
     */
    private HashMap<Integer, TBMainDataOfTag> selectItems = new HashMap<>();
    private ArrayList<TBMainDataOfTag> mAllTags = new ArrayList<>();

    public static SSTagSelectDialog getInstance() {
        return DialogHolder.mgr;
    }

    public Dialog create(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.ss_tag_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Clears the field even when the dialog is not showing, so the next show always builds a new
     * dialog.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * Sorts the selected entries by grid position and returns their tags in that order. For
     * example, picks at positions 5, 1 and 3 come back as the tags at 1, 3 and 5. With nothing
     * selected it returns an empty list.
     */
    public ArrayList<TBMainDataOfTag> getSelectList() {
        ArrayList<TBMainDataOfTag> tags = new ArrayList<>();

        ArrayList<Map.Entry<Integer, TBMainDataOfTag>> mappingList = new ArrayList<Map.Entry<Integer, TBMainDataOfTag>>(
                selectItems.entrySet());
        Collections.sort(mappingList,
                new Comparator<Map.Entry<Integer, TBMainDataOfTag>>() {
                    public int compare(Map.Entry<Integer, TBMainDataOfTag> mapping1,
                            Map.Entry<Integer, TBMainDataOfTag> mapping2) {
                        return mapping1.getKey() == mapping2.getKey() ? 0 : mapping1
                                .getKey() > mapping2.getKey() ? 1 : -1;
                    }
                });

        for (Map.Entry<Integer, TBMainDataOfTag> mapping : mappingList) {
            tags.add(mapping.getValue());
        }

        return tags;
    }

    public void show(final Activity activity, ArrayList<TBMainDataOfTag> tags, final SSTagSelectCallback callback) {
        if (mDialog == null) {
            mDialog = create(activity);
            // Runs for every close, whether by OK, by the outside area or by other means. Only the
            // OK path has set mSelectTags, so only it reports true.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null && mSelectTags != null) {
                        callback.onSelect(true, mSelectTags);
                    } else if (callback != null) {
                        callback.onSelect(false, getSelectList());
                    }
                    mDialog = null;
                }
            });
        }

        // The layout is set only when the dialog is not yet showing; the lookups below rely on it
        // being in place.
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_tag_select_layout);
            mDialog.show();
        }

        mSelectTags = null;
        mAllTags.clear();
        // The tag list is reloaded on every show, so grid positions always index into the current
        // database order.
        mAllTags.addAll(SSGenerateDB.getInstance().getMainDataOfTagList());

        final TextView titleWarning = (TextView) mDialog
                .findViewById(R.id.tsd_tv_title_warning);
        final TextView selectNum = (TextView) mDialog
                .findViewById(R.id.tsd_tv_select_num);
        GridView gridView = (GridView) mDialog
                .findViewById(R.id.tsd_gv_select_list);
        final View btnOk = mDialog.findViewById(R.id.tsd_tv_ok_btn);

        final TagAdapter tagAdapter = new TagAdapter(activity);

        selectItems.clear();
        // 上一次选中的项
        if (!ExIs.getInstance().isEmpty(tags)) {
            TBMainDataOfTag dataOfTag;
            for (TBMainDataOfTag prevDataOfTag : tags) {
                // Earlier picks are matched by indexOf, which uses equals, against the fresh list.
                // Tags no longer present give -1 and are dropped, and the stored object is the one
                // from the fresh list.
                int index = mAllTags.indexOf(prevDataOfTag);
                if (index >= 0) {
                    dataOfTag = mAllTags.get(index);
                    selectItems.put(index, dataOfTag);
                }
            }
        }

        // 初始化显示样式
        if (selectItems.size() > MAX_SELECT_NUM) {
            titleWarning.setVisibility(View.VISIBLE);
            selectNum.setBackgroundResource(R.drawable.shape_corner_10dp_d0011b);
            selectNum.setTextColor(Color.WHITE);
            btnOk.setBackgroundResource(R.drawable.shape_corner_10dp_c0c0c0_bottom);
        } else {
            titleWarning.setVisibility(View.GONE);
            selectNum.setBackgroundResource(R.drawable.shape_corner_10dp_d8d8d8);
            selectNum.setTextColor(activity.getResources().getColor(R.color.ss_a8a8a8));
            btnOk.setBackgroundResource(R.drawable.shape_corner_10dp_fb714c_bottom);
        }

        // Fills the count text, for example 2 and 3 when two of three are picked.
        selectNum.setText(activity.getResources().getString(R.string.has_selected, selectItems.size(), MAX_SELECT_NUM));
        gridView.setAdapter(tagAdapter);

        // 确定
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while over the cap, so the dialog stays open until the user
                // deselects. With no callback, mSelectTags stays null and the dismiss listener
                // reports nothing.
                if (selectItems.size() <= MAX_SELECT_NUM) {
                    if (callback != null) {
                        mSelectTags = getSelectList();
                    }
                    dismiss();
                }
            }
        });

        // 取消
        mDialog.findViewById(R.id.input_container_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // body
        mDialog.findViewById(R.id.tsd_ll_body).setOnClickListener(null);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggles the tapped position. Adding is allowed past the cap, and the styling
                // below then switches to the warning state.
                if (selectItems.containsKey(position)) {
                    selectItems.remove(position);
                } else {
                    // The tag comes from the cell view, which getView tagged with the item at this
                    // position.
                    selectItems.put(position, ((TBMainDataOfTag) view.getTag()));
                }

                if (selectItems.size() > MAX_SELECT_NUM) {
                    titleWarning.setVisibility(View.VISIBLE);
                    selectNum
                            .setBackgroundResource(R.drawable.shape_corner_10dp_d0011b);
                    selectNum.setTextColor(Color.WHITE);
                    btnOk.setBackgroundResource(
                            R.drawable.shape_corner_10dp_c0c0c0_bottom);
                } else {
                    titleWarning.setVisibility(View.GONE);
                    selectNum
                            .setBackgroundResource(R.drawable.shape_corner_10dp_d8d8d8);
                    selectNum.setTextColor(activity.getResources().getColor(
                            R.color.ss_a8a8a8));
                    btnOk.setBackgroundResource(
                            R.drawable.shape_corner_10dp_fb714c_bottom);
                }

                selectNum
                        .setText(activity.getResources().getString(
                                R.string.has_selected, selectItems.size(),
                                MAX_SELECT_NUM));

                // Redraws all cells so the toggled one picks up its selected or unselected style.
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Serves mAllTags to the grid and styles each cell from selectItems, so the two fields must
     * change together.
     */
    private class TagAdapter extends BaseAdapter {

        private Context mContext;

        public TagAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            return mAllTags.size();
        }

        public Object getItem(int position) {
            return mAllTags.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its size and gravity; only its colours, text and tag are reset
            // below.
            if (convertView == null) {
                convertView = new TextView(mContext);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setHeight(ExConvert.getInstance().getDip2Px(mContext, 40));
                ((TextView) convertView).setTextSize(16);
            }

            // 设置选中/非选中样式
            if (selectItems.containsKey(position)) {
                ((TextView) convertView).setTextColor(mContext.getResources().getColor(R.color.ss_fb714c));
                convertView.setBackgroundResource(R.drawable.shape_border_3dp_fb714c);
            } else {
                ((TextView) convertView).setTextColor(mContext.getResources().getColor(R.color.ss_a8a8a8));
                convertView.setBackgroundResource(R.drawable.shape_border_2dp_eeebeb);
            }

            TBMainDataOfTag item = mAllTags.get(position);
            ((TextView) convertView).setText(item.getValue());
            // The item is stored on the view so the grid click handler can read it back without
            // indexing mAllTags.
            convertView.setTag(item);

            return convertView;
        }
    }
}
