/*
 * Shows a list dialog where the user picks one type and confirms with a button. The Dialog and its
 * Activity live in static fields shared by one lazily created instance, so calls must run in
 * order: getInstance builds or reuses the dialog, showSelectDialog sets the layout and shows it,
 * and setItemSelect binds the list and the OK button. Tapping a row only moves the stored
 * selection and redraws the colors. The callback gets the index only when OK is pressed, after the
 * dialog has been dismissed.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSTypeSelectCallback;

import java.util.List;

public class SSTypeSelectDialog {
    public static final String TAG = SSTypeSelectDialog.class.getSimpleName();

    /**
     * Shared across calls and cleared on dismiss, so the next getInstance builds a new dialog.
     */
    private static Dialog mDialog;
    private static Activity mActivity;

    /**
     * Index of the highlighted row, read by the adapter while drawing and by the OK button.
     */
    private int mSelectItem;
    private ListView mTypeList;
    private TypeAdapter mTypeAdapter;
    private TextView mOkBtn;

    private static class OperationDialogHolder {
        private static final SSTypeSelectDialog mgr = new SSTypeSelectDialog();
    }

    /**
     * Must run before showSelectDialog or setItemSelect, which use mDialog without a null check.
     * The Activity is updated on every call, and a dialog built for another Activity is rebuilt.
     */
    public static SSTypeSelectDialog getInstance(Activity activity) {
        if (mDialog == null || mActivity != activity) {
            mDialog = new Dialog(activity, R.style.select_my_data_hobby);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Clears the field only if it still points to this dialog, so an older dialog that is
            // dismissed late cannot wipe out a newer one.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mDialog == dialog) {
                        mDialog = null;
                    }
                }
            });
        }
        mActivity = activity;

        return OperationDialogHolder.mgr;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public SSTypeSelectDialog showSelectDialog() {
        // The content view is set only while the dialog is hidden, so views already bound by
        // setItemSelect on a showing dialog are not replaced.
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.dialog_type_select_layout);
            mDialog.show();
        }

        return OperationDialogHolder.mgr;
    }

    public void setItemSelect(List<String> types, int selectItem, final SSTypeSelectCallback callback) {
        // Out-of-range indexes fall back to the first row. With three types, -1 and 5 both become
        // 0 while 2 stays 2; with an empty list every index becomes 0.
        mSelectItem = selectItem < 0 || selectItem >= types.size() ? 0 : selectItem;

        // These lookups need the content view set by showSelectDialog, so that call must come
        // first.
        mOkBtn = (TextView) mDialog.findViewById(R.id.tv_type_sure);
        mTypeList = (ListView) mDialog.findViewById(R.id.lv_type_list);
        setAdapter(types);

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onSelect(mSelectItem);
            }
        });
    }

    public void setAdapter(List<String> hobbies) {
        mTypeAdapter = new TypeAdapter(mActivity, android.R.layout.simple_expandable_list_item_1, hobbies);
        mTypeList.setAdapter(mTypeAdapter);

        mTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is recorded. notifyDataSetChanged makes getView repaint the
                // visible rows so the highlight follows the tap.
                mSelectItem = position;

                mTypeAdapter.notifyDataSetChanged();
            }
        });

        mTypeList.setItemsCanFocus(true);
        mTypeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private class TypeAdapter extends ArrayAdapter<String> {
        LayoutInflater mInflater;

        public TypeAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and inflates a new one only when none is given.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_my_hobby_listview, null);
            }
            TextView etvContent = (TextView) ExAndroid.getInstance(mActivity)
                    .getViewHolder(convertView, R.id.fmu_my_hobby_data);
            String type = getItem(position);

            // The row at the stored selection gets the highlight color and every other row gets
            // the normal color.
            if (mSelectItem == position) {
                etvContent.setTextColor(mActivity.getResources().getColor(R.color.ss_f7744a));
            } else {
                etvContent.setTextColor(mActivity.getResources().getColor(R.color.ss_000000));
            }

            etvContent.setText(type);
            // Background alpha runs from 0 to 255, so 90 makes the row background about 35 percent
            // opaque.
            convertView.getBackground().setAlpha(90);
            return convertView;
        }
    }
}
