/*
 * Shows the phone's contacts grouped by initial letter so the user can search them, jump by letter
 * and invite them by SMS. On start a background task reads the device contacts, and they are
 * posted to the server to learn which are already registered and to fetch the invite text. The
 * reply marks matching contacts, regroups them into mContactList and refreshes the expandable
 * list. Tapping an invite button opens the SMS composer with that text and records the invite on
 * the server. Loading, error and empty states all go through mPermissionView via setRefresh, and
 * replies arrive through the ExNetIble callbacks keyed by the WHAT_MSG_* codes.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.InviteContactsAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSContact;
import com.selvoza.android.sixsixneighborhoods.entry.SSContactBase;
import com.selvoza.android.sixsixneighborhoods.entry.SSContactGroup;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetInviteContacts;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSContactsUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.LetterSortView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InviteContactsActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble {

    /**
     * Opens this screen from the given activity with no extras.
     */
    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(InviteContactsActivity.class, null);
    }

    private static final String TAG = InviteContactsActivity.class.getSimpleName();
    /**
     * Request codes passed to requestPostByBody; the same value comes back as what in onInitNet,
     * onSuccess and onError and selects how the reply is handled.
     */
    private static final int WHAT_MSG_GET_CONTACT_STATUS = 0;
    private static final int WHAT_MSG_INVITE_USER = 1;
    private static final int WHAT_MSG_INVITE_SMS_CLICK = 2;

    @ViewInject(R.id.tb_title_bar)
    private SSTittleBar mTitleBar;
    @ViewInject(R.id.rl_no_permission)
    private SSRefreshLayout mPermissionView;
    @ViewInject(R.id.pub_sv_search)
    private SearchView mSearchView;
    @ViewInject(R.id.tv_search_hint)
    private TextView mSearchHint;
    @ViewInject(R.id.iv_search_btn)
    private ImageView mSearchIcon;
    @ViewInject(R.id.rl_sort_container)
    private View mSortContainer;
    @ViewInject(R.id.elv_city_list)
    private ExpandableListView mContentView;
    @ViewInject(R.id.lsv_sort_side)
    private LetterSortView mSortView;
    @ViewInject(R.id.tv_mid_letter)
    private TextView mMidLetterText;

    /**
     * Shown by the list in place of rows whenever the adapter reports no groups.
     */
    private View mEmptyView;

    /**
     * Flat list read from the device; null until the background read finishes, then flagged with
     * isAdded and grouped.
     */
    private ArrayList<SSContact> mAllContactList;
    /**
     * The adapter is built on this same list object, so regrouped data reaches it only through
     * changes made to this list.
     */
    private ArrayList<SSContactGroup> mContactList = new ArrayList<>();
    private InviteContactsAdapter mAdapter;

    /**
     * Invite text from the contact-status reply, used as the SMS body; null until that reply
     * arrives.
     */
    private String mMessageContent;

    @Override
    protected int exInitLayout() {
        return R.layout.activity_invite_contacts;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity as the ExNetIble handler, so requests sent here call back into
        // onInitNet, onSuccess and onError.
        initIble(this, null, null);
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.invite_friends, true);
        // SearchView's inner parts have no public accessors, so they are found by framework id at
        // runtime; the plate behind the text is made transparent so the drawable set on
        // mSearchView shows through.
        int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = mSearchView.findViewById(searchPlateId);
        searchPlate.setBackgroundColor(Color.TRANSPARENT);
        View mSearchBtn = mSearchView.findViewById(mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_button", null, null));
        // The built-in search button is blanked and disabled so only mSearchIcon and the hint act
        // as the search trigger; the instanceof check skips this when the id finds nothing.
        if (mSearchBtn != null && mSearchBtn instanceof ImageView) {
            ((ImageView) mSearchBtn).setImageResource(R.color.transparent);
            mSearchBtn.setEnabled(false);
        }
        int searchSrcTextId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);

        mSearchHint.setText(R.string.search_contacts_1);
        // The query field gets the same hint as mSearchHint and is centred vertically; the cast
        // assumes its parent is a LinearLayout.
        EditText mSearchText = (EditText) mSearchView.findViewById(searchSrcTextId);
        mSearchText.setHint(R.string.search_contacts_1);
        mSearchText.setTextSize(16f);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mSearchText.getLayoutParams();
        lParams.gravity = Gravity.CENTER_VERTICAL;
        mSearchText.setLayoutParams(lParams);
        mSearchText.setHintTextColor(getResources().getColor(R.color.line_color));
        // Closing restores the collapsed look: hint visible, orange icon, unfocused background.
        // Returning false lets SearchView still clear and collapse itself.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchHint.setVisibility(View.VISIBLE);
                mSearchIcon.setImageResource(R.drawable.icon_search_orange);
                mSearchView.setBackgroundResource(R.drawable.shape_button_bg_search_city);
                return false;
            }
        });

        // Tapping the view or the hint expands the field and applies the focused look; the focus
        // listener below applies the same look, so both paths end in one state.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.setIconified(false);
                mSearchHint.setVisibility(View.GONE);
                mSearchIcon.setImageResource(R.drawable.view_search_ico_grey);
                mSearchView.setBackgroundResource(R.drawable.shape_button_bg_search_city_focus);
            }
        };
        mSearchView.setOnClickListener(listener);
        mSearchHint.setOnClickListener(listener);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mSearchHint.setVisibility(View.GONE);
                    mSearchIcon.setImageResource(R.drawable.view_search_ico_grey);
                    mSearchView.setBackgroundResource(R.drawable.shape_button_bg_search_city_focus);
                }
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does nothing extra, since filtering already happens on every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query clears the filter and shows the letter index again; any other
                // text filters the adapter and hides the index while results are filtered.
                if (TextUtils.isEmpty(s)) {
                    mAdapter.getFilter().filter(null);
                    mSortContainer.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.getFilter().filter(s);
                    mSortContainer.setVisibility(View.GONE);
                }
                return true;
            }
        });
        // Overridden so every refresh first expands each group; with group clicks consumed below,
        // groups cannot be collapsed and every contact row stays visible.
        mAdapter = new InviteContactsAdapter(this, mContactList, this) {
            @Override
            public void notifyDataSetChanged() {
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mContentView.expandGroup(i);
                }
                super.notifyDataSetChanged();
            }
        };
        mEmptyView = findViewById(R.id.v_empty_view);
        mContentView.setEmptyView(mEmptyView);
        mContentView.setAdapter(mAdapter);
        mContentView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click so tapping a letter header never toggles its
                // group.
                return true;
            }
        });
        mContentView.setTextFilterEnabled(true);
        // The side bar shows the touched letter in mMidLetterText and scrolls the list to the
        // group index the adapter returns for that letter.
        mSortView.setTextView(mMidLetterText);
        mSortView.setOnLetterChangedListener(new LetterSortView.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                mContentView.setSelectedGroup(mAdapter.getIndexByLetter(s));
            }
        });
    }

    @Override
    protected void exInitAfter() {
        // Loading starts only after exInitView, because its callbacks use mAdapter and
        // mPermissionView.
        initCityList();
    }

    /**
     * Shows the loading state, reads contacts off the main thread, then on the main thread either
     * shows the empty state or posts the contacts to get their status; the flow continues in
     * onSuccess as WHAT_MSG_GET_CONTACT_STATUS.
     */
    private void initCityList() {
        mPermissionView.setEmptyType(5);
        setRefresh(true, false, false);
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // Reading contacts can be slow, so it runs on the background thread; the result
                // travels through mAllContactList rather than the Boolean.
                mAllContactList = SSContactsUtil.getPhoneContacts(InviteContactsActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // A null or empty contact list ends loading in the empty state and sends no
                // request.
                if (ExIs.getInstance().isEmpty(mAllContactList)) {
                    setRefresh(false, false, true);
                } else {
                    // Only name and phone are copied into SSContactBase objects, which are what
                    // the request body is built from.
                    ArrayList<SSContactBase> contactBases = new ArrayList<>();
                    for (SSContact contact : mAllContactList) {
                        SSContactBase base = new SSContactBase();
                        base.name = contact.name;
                        base.phone = contact.phone;
                        contactBases.add(base);
                    }
                    String body = SSUserNet.getInstance().getContactStatusBody(contactBases);
                    // The request carries the admin user's token; its reply returns through
                    // onSuccess or onError as WHAT_MSG_GET_CONTACT_STATUS.
                    requestPostByBody(SSUserNet.getInstance().getActionCommon("app/contacts/invite/<token>/",
                            SSApplication.getInstance().getAdminUser().token), body, WHAT_MSG_GET_CONTACT_STATUS, true);
                }
            }
        }.execute();
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        // All three request codes use the same common parameter map; any other code gets null.
        switch (what) {
            case WHAT_MSG_GET_CONTACT_STATUS:
            case WHAT_MSG_INVITE_USER:
            case WHAT_MSG_INVITE_SMS_CLICK:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_MSG_GET_CONTACT_STATUS:
                        // Hides the loading panel once statuses are known.
                        mPermissionView.setVisibility(View.GONE);
                        // data is untyped in the generic envelope, so it is turned back into JSON
                        // with Gson and parsed again as NetInviteContacts.
                        NetInviteContacts inviteContacts = ExConvert.getInstance().getString2Cls(
                                new Gson().toJson(net.data), NetInviteContacts.class);
                        if (inviteContacts != null) {
                            mMessageContent = inviteContacts.message;
                            if (!ExIs.getInstance().isEmpty(inviteContacts.users)) {
                                // Mark contacts that are already registered users
                                for (SSContact r : mAllContactList) {
                                    for (SSContact l : inviteContacts.users) {
                                        // Phones match only by exact string equality, so one
                                        // number written with spaces and one without are not
                                        // matched; the break stops at the first match.
                                        if (r.phone.equals(l.phone)) {
                                            r.isAdded = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Grouping runs even when no user matched, so every contact is still
                            // listed with none marked added.
                            SSContactGroup.createGroups(mContactList, mAllContactList);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case WHAT_MSG_INVITE_USER:
                        // After a successful invite, FamilyMemberActivity is told by broadcast to
                        // refresh.
                        FamilyMemberActivity.sendBroadcastRefreshUI(this);
                        break;
                }
            } else {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{"
                            + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
                dissmisCustomDialog();
                // Only the initial status load switches the screen to the error state; other
                // failed requests just show the toast.
                if (what == WHAT_MSG_GET_CONTACT_STATUS) {
                    setRefresh(false, true, false);
                }
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Every failure shows a generic toast; the status load also shows the error state so the
        // screen does not stay on loading.
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
        switch (what) {
            case WHAT_MSG_GET_CONTACT_STATUS:
                setRefresh(false, true, false);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_invite_btn:
                // The cast relies on the adapter having put the row's SSContact in the button's
                // tag.
                SSContact contact = (SSContact) view.getTag();
                // A smsto: URI with the phone opens an SMS composer addressed to that contact,
                // with mMessageContent prefilled through the sms_body extra.
                Uri uri = Uri.parse("smsto:" + contact.phone);
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                sendIntent.putExtra("sms_body", mMessageContent);
                startActivity(sendIntent);
                // The invite is recorded right after the composer opens, whether or not a message
                // is then sent; onSuccess takes no action for this code beyond failure handling.
                String body = SSUserNet.getInstance().getBodyInviteFamilyPhone(null, contact.phone, 3);
                requestPostByBody(SSUserNet.getInstance().getActionCommon("group/recordInvite/<token>/",
                        SSApplication.getInstance().getAdminUser().token), body, WHAT_MSG_INVITE_SMS_CLICK, true);
                break;

            case R.id.tv_invite_add_btn:
                SSContact contact1 = (SSContact) view.getTag();
                // Marks the contact as clicked and redraws so the adapter can show the row's new
                // state; nothing is sent to the server here.
                contact1.isClick = true;
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Makes the status panel visible, then chooses loading, error or empty; each call in this
     * class sets exactly one of the three to true.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        mPermissionView.show();
        mPermissionView.setVisibility(isLoading, isError, isEmpty);
    }
}
