/*
 * A single shared instance shows a modal grid of fixed reward amounts and reports the chosen one
 * through SSDialogCallback. Each show builds a new Dialog, resets the selection to the first cell
 * and builds an adapter that greys out amounts above the given vantages; taps on those cells are
 * ignored. The selected index is a field shared by the item-click handler, the OK handler and the
 * adapter, which reads it to highlight a cell. OK reports the amount, cancel reports null, and a
 * tap on the outer layout dismisses without calling back.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExConvert;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;

public class SSRewardDialog {
    public static final String TAG = SSRewardDialog.class.getSimpleName();
    private Dialog mDialog;

    private static class DialogHolder {
        private static final SSRewardDialog mgr = new SSRewardDialog();
    }

    public static SSRewardDialog getInstance() {
        return DialogHolder.mgr;
    }

    /**
     * Outside touches do not close the dialog; the click handler on the outer layout set in show
     * does that instead.
     */
    private Dialog create(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.ss_tag_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Clears the field even when nothing is showing. A real dismiss also fires the dismiss
     * listener, which clears it again.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * Grid position maps straight to an index here. Index 0 holds amount 0, which any non-negative
     * vantages can afford, so the default selection is a valid choice.
     */
    private static final int[] REWARD_NUM = {0, 5, 10, 15, 20, 30, 40, 50};
    private int mSelectItem = 0;

    public void show(final Activity activity, final int vantages, final SSDialogCallback callback) {
        if (activity == null) {
            return;
        }
        // Each call creates its own Dialog. The dismiss listener clears the field however that
        // dialog closes, whether by a button, the back key or a tap on the outer layout.
        mDialog = create(activity);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
            }
        });

        // A just-created dialog is not showing, so this sets the layout and shows it. The view
        // lookups below need the content view to be set.
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_reward_select_layout);
            mDialog.show();
        }

        // The shared instance keeps the last selection, so each show starts over at amount 0.
        mSelectItem = 0;
        TextView curVantages = (TextView) mDialog.findViewById(R.id.reward_dialog_cur_vantages);
        GridView gridView = (GridView) mDialog.findViewById(R.id.tsd_gv_select_list);
        View btnOk = mDialog.findViewById(R.id.tsd_tv_ok_btn); // 确定按钮
        View btnCancel = mDialog.findViewById(R.id.tsd_tv_cancel_btn); // 取消按钮
        final TagAdapter tagAdapter = new TagAdapter(activity, vantages);

        // The string resource is formatted with vantages and then parsed as HTML, so markup in
        // that resource takes effect.
        curVantages.setText(Html.fromHtml(activity.getString(R.string.cur_vantages, vantages)));
        gridView.setAdapter(tagAdapter);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is read at tap time: with position 3 selected the callback gets 15.
                // The callback runs before dismiss here, while cancel dismisses first.
                if (callback != null) {
                    callback.onClick(SSDialogCallback.DIALOG_OK, REWARD_NUM[mSelectItem]);
                }
                dismiss();
            }
        }); // 确定按钮点击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onClick(SSDialogCallback.DIALOG_CANNEL, null);
                }
            }
        }); // 取消按钮点击事件
        mDialog.findViewById(R.id.input_container_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }); // 点击关闭弹框
        // Setting even a null listener makes the body clickable, so taps inside it are consumed
        // and do not reach the outer layout's dismiss handler.
        mDialog.findViewById(R.id.tsd_ll_body).setOnClickListener(null);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With vantages 12, only 0, 5 and 10 can be picked; a tap on 15 or more changes
                // nothing. notifyDataSetChanged redraws the cells so the highlight moves.
                if (vantages >= REWARD_NUM[position]) {
                    mSelectItem = position;
                    tagAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reads the outer mSelectItem on every getView, so the highlight follows the current
     * selection.
     */
    private class TagAdapter extends BaseAdapter {
        private Context mContext;
        private int mVantage = 0;

        public TagAdapter(Context context, int vantage) {
            mContext = context;
            mVantage = vantage;
        }

        @Override
        public int getCount() {
            return REWARD_NUM.length;
        }

        @Override
        public Object getItem(int position) {
            return REWARD_NUM[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Plain TextView cells are created once and then recycled. Size, height and typeface
            // are set only at creation, but color and background are set on each call because a
            // recycled cell may still carry another state.
            if (convertView == null) {
                convertView = new TextView(mContext);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setHeight(ExConvert.getInstance().getDip2Px(mContext, 40));
                ((TextView) convertView).setTextSize(16);
                ((TextView) convertView).setTypeface(Typeface.DEFAULT_BOLD);
            }
            // The selected state is checked first, then unaffordable (mVantage below the amount),
            // and anything else is styled as normal.
            if (mSelectItem == position) {
                ((TextView) convertView).setTextColor(mContext.getResources().getColor(R.color.white));
                convertView.setBackgroundResource(R.drawable.shape_button_reward_fb714c);
            } else if (mVantage < REWARD_NUM[position]) {
                ((TextView) convertView).setTextColor(mContext.getResources().getColor(R.color.ss_cecece));
                convertView.setBackgroundResource(R.drawable.shape_circle_button_1dp_e0e0e0_efebec);
            } else {
                ((TextView) convertView).setTextColor(mContext.getResources().getColor(R.color.ss_333333));
                convertView.setBackgroundResource(R.drawable.shape_border_1dp_e0e0e0);
            }
            ((TextView) convertView).setText(String.valueOf(REWARD_NUM[position]));
            return convertView;
        }
    }
}
