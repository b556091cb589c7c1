/*
 * Shows hobby entries loaded from the local database in a dialog, lets the user toggle them, and
 * returns at most four picks to a callback. getInstance lazily builds one shared Dialog and
 * returns a single holder-created instance. showSelectDialog then sets the content and shows it,
 * and setItemSelect must follow because it finds its views inside that content. Selection state
 * lives in each TBMainData isSelect flag: setAdapter seeds it from the given hobbies, item taps
 * toggle it, the adapter colours rows by it, and the confirm button reads it back. The static
 * mDialog and mActivity are shared by every caller.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSMyDataHobbyCallback;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainData;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHobby;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣爱好选择
 */
public class SSMyDataHobbySelectDialog {
    /**
     * Static, so every caller shares one dialog. It is reset to null on dismissal, which makes the
     * next getInstance build a new one.
     */
    private static Dialog          mDialog;
    /**
     * Overwritten on each getInstance call, so resources, colours and the adapter use the most
     * recent caller's activity.
     */
    private static Activity        mActivity;
    private ListView mHobbyLv;
    private TextView               sure;
    private TextView               header;
    /**
     * Rebuilt on every confirm tap with the checked entries. It is separate from the listHobby
     * parameters of setItemSelect and setAdapter.
     */
    List<TBMainData>               listHobby;
    /**
     * Replaced in setAdapter by the database list; the adapter and the item taps work on this same
     * list object.
     */
    List<TBMainData> list      = new ArrayList<TBMainData>();
    public static final String     TAG             = SSMyDataHobbySelectDialog.class.getSimpleName();
    /**
     * Message code the handler reacts to by hiding the header hint.
     */
    private static final int       MSG_SHOW_TOAST  = 10000;
    private HobbyArrayListAdapter<TBMainData> hobbyListAdapter;

    public SSMyDataHobbySelectDialog() {
    }

    /**
     * The Dialog is created only when none exists; it fills the screen width and closes on an
     * outside touch. The returned object is always the same holder instance, so its view fields
     * and list carry over between dialogs.
     */
    public static SSMyDataHobbySelectDialog getInstance(Activity mActivity) {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity, R.style.select_my_data_hobby);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the static reference here also covers dismissals not made through
                    // dismiss(), such as a touch outside.
                    mDialog = null;
                }
            });
        }
        SSMyDataHobbySelectDialog.mActivity = mActivity;
        return OperationDialogHolder.mgr;
    }

    public void dismiss() {
        // Does nothing unless the dialog is showing, so a second call is harmless.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public SSMyDataHobbySelectDialog showSelectDialog() {
        // getInstance must have run first because mDialog is dereferenced here. The content is set
        // only when the dialog is not already showing, so a second call does not set it again.
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.activity_my_data_hobby);
            mDialog.show();
        }
        return OperationDialogHolder.mgr;
    }

    public void setItemSelect(final List<NetHobby> listHobby, final SSMyDataHobbyCallback callback) {
        // These lookups depend on showSelectDialog having set the content view.
        sure = (TextView) mDialog.findViewById(R.id.sure);
        header = (TextView) mDialog.findViewById(R.id.header);
        mHobbyLv = (ListView) mDialog.findViewById(R.id.hobby_lv);
        setAdapter(listHobby);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A label equal to the cancel string closes the dialog without calling back. Any
                // item tap replaces that label, so after a tap the same button confirms.
                if (sure.getText().toString().equals(mActivity.getResources().getString(R.string.cancel))) {
                    dismiss();
                } else {
                    SSMyDataHobbySelectDialog.this.listHobby = new ArrayList<>();
                    sure.setTextColor(mActivity.getResources().getColor(R.color.ss_f7744a));
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isSelect) {
                            SSMyDataHobbySelectDialog.this.listHobby.add(list.get(i));
                        }
                    }
                    // More than four checked entries block the confirm. With five checked, the
                    // collected list is cleared, the hint appears in the header and is hidden
                    // about one second later, while the dialog stays open and the flags stay set.
                    // Four or fewer, including none, dismiss the dialog and pass the picks on.
                    if (SSMyDataHobbySelectDialog.this.listHobby != null && SSMyDataHobbySelectDialog.this.listHobby.size() > 4) {
                        SSMyDataHobbySelectDialog.this.listHobby.clear();
                        header.setVisibility(View.VISIBLE);
                        header.setText(mActivity.getResources().getString(R.string.person_hobby_hint));
                        mHandler.postDelayed(mRunnable, 1000);
                    } else {
                        dismiss();
                        // Copies only the value and objId of each checked entry into new NetHobby
                        // objects for the callback.
                        List<NetHobby> selectHobby = new ArrayList<>();
                        NetHobby netHobby;
                        for (int i = 0; i < SSMyDataHobbySelectDialog.this.listHobby.size(); i++) {
                            netHobby = new NetHobby();
                            netHobby.value = SSMyDataHobbySelectDialog.this.listHobby.get(i).getValue();
                            netHobby.objId = SSMyDataHobbySelectDialog.this.listHobby.get(i).getObjId();
                            selectHobby.add(netHobby);
                        }
                        callback.onSelect(selectHobby);
                    }
                }
            }
        });
    }

    public void setAdapter(List<NetHobby> listHobby) {
        // Entries whose objId equals the objId of any passed hobby are marked selected; this pass
        // only sets flags to true and never clears them.
        list = SSGenerateDB.getInstance().getMainDataList();

        for(int j = 0; j < list.size(); j++) {
            for(int i = 0; i < listHobby.size(); i++) {
                if(list.get(j).getObjId().equals(listHobby.get(i).objId)) {
                    list.get(j).isSelect = true;
                }
            }
        }
        hobbyListAdapter = new HobbyArrayListAdapter<TBMainData>(mActivity, android.R.layout.simple_expandable_list_item_1, list);
        mHobbyLv.setAdapter(hobbyListAdapter);
        mHobbyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any tap switches the button label to the confirm text, so the cancel branch in
                // setItemSelect no longer applies.
                sure.setText(R.string.layout_success);
                sure.setTextColor(mActivity.getResources().getColor(R.color.ss_f7744a));
                TBMainData user = list.get(position);
                if (user.isSelect) {
                    user.isSelect = false;
                } else {
                    user.isSelect = true;
                }
                // Redraws the rows so the colour set in getView follows the toggled flag.
                hobbyListAdapter.notifyDataSetChanged();
            }
        });
        mHobbyLv.setItemsCanFocus(true);
        // Row colour comes from isSelect in getView, not from the ListView's checked state.
        mHobbyLv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private static class OperationDialogHolder {
        /**
         * Created when the holder class is first used, inside getInstance, and then kept for the
         * life of the process.
         */
        private static final SSMyDataHobbySelectDialog mgr = new SSMyDataHobbySelectDialog();
    }


    /**
     * Created along with the instance, so it is bound to the looper of the thread that first
     * called getInstance.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_TOAST:
                    header.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Run by postDelayed after the 1000 ms delay; it sends MSG_SHOW_TOAST through the same
     * handler, which hides the header.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
        }
    };
    private class HobbyArrayListAdapter<T extends TBMainData> extends ArrayAdapter<T> {
        LayoutInflater mInflater;
        public HobbyArrayListAdapter(Context mContext, int textViewResourceId, List<T> objects) {
            super(mContext, textViewResourceId, objects);
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and inflates item_my_hobby_listview only when none is given.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_hobby_listview, null);
            }
            TextView etvContent = ExAndroid.getInstance(mActivity).getViewHolder(convertView,
                    R.id.fmu_my_hobby_data);
            TBMainData user = getItem(position);
            // Selected entries show in the accent colour and the others in the plain one.
            if(user.isSelect) {
                etvContent.setTextColor(mActivity.getResources().getColor(R.color.ss_f7744a));
            } else {
                etvContent.setTextColor(mActivity.getResources().getColor(R.color.ss_000000));
            }
            etvContent.setText(user.getValue());
            // Drawable alpha runs from 0 to 255, so 90 leaves the row background about 35 percent
            // opaque.
            convertView.getBackground().setAlpha(90);
            return convertView;
        }

    }
}
