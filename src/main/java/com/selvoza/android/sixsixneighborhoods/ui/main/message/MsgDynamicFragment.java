/*
 * Shows the signed-in user's neighbor notices in a paged pull-to-refresh swipe list, and marks
 * them read or deletes them through GET requests. Each request goes through requestGet with one of
 * the WHAT_MSG_* codes; onInitNet supplies that code's parameters, and onSuccess and onError
 * dispatch on the same code. The list request carries mPageNo as its extra string, and the
 * responses read the page number back from ext, so a reply is applied to the page it names rather
 * than to whatever mPageNo holds by then. After a read or delete succeeds, the local unread
 * counter is adjusted, MainActivity is sent an unread-count update, and the cached list group is
 * evicted so the next load is fresh.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExCacheLru;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.SwipeListView;
import com.torsano.lib.ext.widget.pulltorefrsh.SwipePullToRefreshListView;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenu;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuCreator;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuItem;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.easemob.util.DensityUtil;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.NeighborNoticeAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMarketNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMessageNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNeighborNotice;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNeighborNoticeList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FamilyMemberActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FounderActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.NoviceTaskActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSMarketUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgDynamicFragment extends SSBaseFragment implements
		ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<SwipeListView> {
	/**
	 * Request codes passed to requestGet and switched on in onInitNet, onSuccess and onError.
	 */
	private static final int WHAT_MSG_GET_NOTICE_LIST = 1;
	private static final int WHAT_MSG_READ_NOTICE = 2;
	private static final int WHAT_MSG_READ_ALL_NOTICE = 3;	
	private static final int WHAT_MSG_DELETE_NOTICE = 4;

	public static final String TAG = MsgDynamicFragment.class.getSimpleName();
	public static final String ACTION_RECEIVE_NEW_NOTICE = TAG + "new_notice";
	@ViewInject(R.id.lv_msg_dynamic_list)
	private SwipePullToRefreshListView mContentView;
	private NeighborNoticeAdapter mAdapter;

	private ArrayList<NetNeighborNotice> mMessageList = new ArrayList<>();
	/**
	 * Entries last applied for each page above 0, keyed by page number, so a later reply for the
	 * same page replaces them in place; cleared whenever page 0 loads.
	 */
	private SparseArray<List<NetNeighborNotice>> mMessagePages = new SparseArray<List<NetNeighborNotice>>();
	/**
	 * Page to request next; 0 is the first page. Pull-up increments it before sending, and onError
	 * rolls it back if that page fails.
	 */
	private int mPageNo = 0;
	/**
	 * Index in mMessageList of the last clicked notice, read when the mark-as-read reply arrives;
	 * -1 until a click.
	 */
	private int readIndex = -1;
	private int deleteIndex = -1;
	/**
	 * objId of the notice being deleted, kept so the success handler can find the entry again by
	 * identity instead of by index.
	 */
	private String deleteObjId;
    /**
     * "No more" footer, created lazily by setNoMore and set back to null by removeNoMore, so it is
     * non-null only while attached.
     */
    private SSNoMoreLayout mVNoMore;
   private SSRefreshLayout mSflRefresh;

    public static void start(Activity activity) {
		ExActivity.getInstance(activity).start(MsgDynamicFragment.class, null);
	}

	public static void sendBroadcastNewNotice(Context context) {
		Bundle data = new Bundle();
		ExAndroid.getInstance(context).sendBroadcast(ACTION_RECEIVE_NEW_NOTICE, data);
	}

	@Override
	protected int exInitLayout() {
		return R.layout.fragment_message_dynamic;
	}

	@Override
	protected void exInitBundle() {
		initIble(this, this, null);
	}

	@Override
	protected void exInitView(View viewRoot) {
		mAdapter = new NeighborNoticeAdapter(mActivity, mMessageList);
		mContentView.setAdapter(mAdapter);
		// Only pull-down is allowed until page 0 returns entries; loadNoticeList then switches to
		// BOTH.
		mContentView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mContentView.setOnRefreshListener(this);
		mContentView.setOnItemClickListener(mItemClickListener);
		mContentView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions from the inner ListView count one leading row, so position - 1 maps to
				// mMessageList; mItemClickListener uses the same offset.
				showDeleteDialog(position - 1);
				return true;
			}
		});
		mSflRefresh = new SSRefreshLayout(mActivity);
		mSflRefresh.setEmptyType(1);
		mContentView.setEmptyView(mSflRefresh);
		// The empty view starts in its loading state until the first reply arrives.
		setRefresh(true, false, false);

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "删除" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						mActivity);
				deleteItem.setId(1);
				// set background
				deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.ss_d0021b)));
				// set width
				deleteItem.setWidth(DensityUtil.dip2px(mActivity, 64));
				// set a text
				deleteItem.setTitle(getResources().getString(R.string.layout_delete));
				// set title size
				deleteItem.setTitleSize(16);
				// set title color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mContentView.setMenuCreator(creator);
		mContentView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The swipe-menu position is passed without the offset used for long clicks.
				showDeleteDialog(position);
				return false;
			}
		});
	}

	@Override
	protected void exInitAfter() {
		// When the stored flag "neighbor_notice_changed" is true, the cached list group is removed
		// first, so the opening load cannot come from that cache.
		if(ExPerference.getInstance(mActivity).getBoolean("neighbor_notice_changed")) {
			Map map = onInitNet(WHAT_MSG_GET_NOTICE_LIST);
			ExCacheLru.getInstance(mContext).removeByGroupKey(
					(String) map.get("cacheGroupKey"));
		}
		getNoticeList(true);
	}

	/**
	 * isTimeCache is false only for pull-down, which forces a fresh page 0; the first load and
	 * pull-up pass true.
	 */
	private void getNoticeList(boolean isTimeCache) {
		requestGet(
				SSMessageNet.getInstance().getActionNoticeList(
						"Systems/getMyMessageList/<pageNo>/<token>/",
						String.valueOf(mPageNo),
						SSApplication.getInstance().getAdminUser().token),
				WHAT_MSG_GET_NOTICE_LIST, false, isTimeCache,
				String.valueOf(mPageNo));
	}

	private void setNoticeAsRead(String questionId) {
		requestGet(
				SSMessageNet.getInstance().getActionReadNeiborNotice(
						"Systems/setMessageAsRead/<questionId>/<token>/", questionId,
						SSApplication.getInstance().getAdminUser().token),
				WHAT_MSG_READ_NOTICE, true);
	}

	private void setAllNoticeAsRead() {
		// The request is sent only while the locally tracked unread count is positive; otherwise
		// nothing is sent and no callback follows.
		if(SSNoticeUtil.getInstance().getNeighborUnreadNum() > 0) {
			requestGet(
					SSMessageNet.getInstance().getActionCommon(
							"Systems/emptyUnReadMessage/<token>/",
							SSApplication.getInstance().getAdminUser().token),
					WHAT_MSG_READ_ALL_NOTICE, true);
		}
	}
	
	private void deleteNotice(String objId) {
		requestGet(
				SSMessageNet.getInstance().getActionDeleteNotice(
						"Systems/deleteReplyMessage/<objId>/<token>/", objId,
						SSApplication.getInstance().getAdminUser().token),
				WHAT_MSG_DELETE_NOTICE, true);
	}

	@Override
	public Map<String, String> onInitNet(int what) {
		// Codes not listed below get a null parameter map.
		Map<String, String> map = null;
		switch (what) {
		case WHAT_MSG_GET_NOTICE_LIST:
			// Only the list request gets cache parameters, under the group "neighbor_notice_list";
			// the map's "cacheGroupKey" entry is what the read and delete handlers evict.
			map = SSGenerateNet.getInstance().generateParamExtCache(null,
					"neighbor_notice_list");
			break;
		case WHAT_MSG_READ_NOTICE:
		case WHAT_MSG_READ_ALL_NOTICE:
		case WHAT_MSG_DELETE_NOTICE:
			map = SSGenerateNet.getInstance().generateParamExt(null);
			break;
		default:
			break;
		}
		return map;
	}

	@Override
	public void onSuccess(int what, String string, boolean isCache, String ext) {
		ExLog.getInstance().e(TAG + " ====> result:{" + string + "}/what:{" + what + "}");
		// An empty body counts as a failure only for the list request; read and delete replies
		// with no body are ignored.
		if (ExIs.getInstance().isEmpty(string)) {
			if (what == WHAT_MSG_GET_NOTICE_LIST) {
				onError(what, 0, string, ext);
			}
			return;
		}
		RequestResult net = ExConvert.getInstance().getString2Cls(string, RequestResult.class);

		// A status of 1 is success; any other status, or a body that fails to parse, goes to the
		// else branch.
		if (net != null && net.result.status == 1) {
			switch (what) {
			case WHAT_MSG_GET_NOTICE_LIST:
				// net.data is serialized back to JSON with Gson and parsed again as
				// NetNeighborNoticeList.
				NetNeighborNoticeList noticeList = ExConvert.getInstance().getString2Cls(
						new Gson().toJson(net.data), NetNeighborNoticeList.class);
				if (noticeList != null) {
					// The unread counter is replaced by the server's value on every list reply,
					// cached or not.
					SSNoticeUtil.getInstance().setNeighborUnreadNum(noticeList.unReadNum);
					// ext becomes -1 if it is not a number, and loadNoticeList ignores negative
					// pages.
					loadNoticeList(noticeList.messages, string2Int(ext), isCache);
				} else {
					
					// The error state and the disabled pull modes are used only when nothing has
					// been loaded and page 0 was requested.
					if(mPageNo == 0 && ExIs.getInstance().isEmpty(mMessageList)) {
						setRefresh(false, true, false);
						setListMode(PullToRefreshBase.Mode.DISABLED);
					}
					showHttpErrorToast();
					mContentView.onRefreshComplete();
				}
				break;
			case WHAT_MSG_READ_NOTICE:
				// readIndex is checked against the current list size before use.
				if(readIndex >= 0 && mMessageList.size() > readIndex) {
					NetNeighborNotice readNotice = mMessageList.get(readIndex);
					if(!StringUtils.isBlank(readNotice.content.contentId)) {
						// Every notice sharing the clicked one's contentId is marked read, and the
						// counter drops once per notice that was unread; three unread notices on
						// the same content lower it by three.
						for (NetNeighborNotice netNeighborNotice : mMessageList) {
							if(readNotice.content.contentId.equals(netNeighborNotice.content.contentId)) {
								if(!netNeighborNotice.readFlag) {
									netNeighborNotice.readFlag = true;
									SSNoticeUtil.getInstance().readOneNeighborNotice();
								}
							}
						}
						mAdapter.notifyDataSetChanged();
						MainActivity.sendBroadcastUpdateUnreadNum(mActivity);
						
						// The cached list group is evicted so the next load shows the new read
						// state.
						Map map = onInitNet(WHAT_MSG_GET_NOTICE_LIST);
						ExCacheLru.getInstance(mContext).removeByGroupKey((String) map.get("cacheGroupKey"));
					}
				}
				break;
			case WHAT_MSG_READ_ALL_NOTICE:
				// All loaded notices are marked read locally and the counter is set to 0, without
				// reloading.
				for (NetNeighborNotice netNeighborNotice : mMessageList) {
					netNeighborNotice.readFlag = true;
				}
				SSNoticeUtil.getInstance().setNeighborUnreadNum(0);
				mAdapter.notifyDataSetChanged();
				
				dissmisCustomDialog();
				MainActivity.sendBroadcastUpdateUnreadNum(mActivity);
				ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
				break;
			case WHAT_MSG_DELETE_NOTICE:
				// The entry is located again by its objId, since the list may have been reloaded.
				deleteIndex = -1;
				// The search stops at the first matching objId; if nothing matches, deleteIndex
				// stays -1 and nothing is removed.
				for (int i = 0; deleteObjId != null && i < mMessageList.size(); i++) {
					if (deleteObjId.equals(mMessageList.get(i).objId)) {
						deleteIndex = i;
						break;
					}
				}
				if(deleteIndex < 0 || mMessageList.size() <= deleteIndex) {
					dissmisCustomDialog();
					break;
				}
				// Deleting a notice that is still unread also lowers the unread counter by one.
				if(!mMessageList.get(deleteIndex).readFlag) {
					SSNoticeUtil.getInstance().readOneNeighborNotice();
				}
				mMessageList.remove(deleteIndex);
				mAdapter.notifyDataSetChanged();
				MainActivity.sendBroadcastUpdateUnreadNum(mActivity);
				SSToastUtil.getInstance().showGreenOnTop(mActivity, R.string.delete_success);
				
				dissmisCustomDialog();
				ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
				break;
			default:
				break;
			}
		} else {
			// On failure, the server's message is shown as a toast when the body parsed. A failed
			// list request then goes through onError for the page rollback and the empty-state
			// handling.
			if(net == null) {
				ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
			}else{
				ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
				SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);				
			}
			if (what == WHAT_MSG_GET_NOTICE_LIST) {
				onError(what, 0, string, ext);
			}
		}
	}
	
	/**
	 * Returns -1 for any string Integer.valueOf rejects, including null, which throws
	 * NumberFormatException.
	 */
	private int string2Int(String string) {
		int intV = -1;
		try {
			intV = Integer.valueOf(string);
		} catch (NumberFormatException e) {
		}
		return intV;
	}

	@Override
	public void onError(int what, int statusCode, String error, String ext) {
		switch (what) {
		case WHAT_MSG_GET_NOTICE_LIST:
			// Rolls back only if the failed reply is for the current page. With mPageNo 3, a
			// failure for page 3 sets it to 2, so the next pull-up asks for page 3 again; a late
			// failure for page 2 leaves it at 3.
			if(mPageNo > 0 && string2Int(ext) == mPageNo) {
				mPageNo--;
			}
			// With nothing loaded, the error view is shown and pulling is disabled; tapping the
			// error view runs onPullDownToRefresh, as wired in setRefresh.
			if(mPageNo == 0 && ExIs.getInstance().isEmpty(mMessageList)) {
				setRefresh(false, true, false);
				setListMode(PullToRefreshBase.Mode.DISABLED);
			}
			
			showHttpErrorToast();
			mContentView.onRefreshComplete();
			break;
		case WHAT_MSG_READ_ALL_NOTICE:
			dissmisCustomDialog();
			break;
		case WHAT_MSG_DELETE_NOTICE:
			showHttpErrorToast();
			dissmisCustomDialog();
			break;
		}
	}

	private void loadNoticeList(List<NetNeighborNotice> messageList, int pageNo, boolean isCache) {
		List<NetNeighborNotice> pageNotices = mMessagePages.get(pageNo);
		// A negative page means ext was unreadable; the method returns without touching the list
		// or completing the refresh.
		if(pageNo < 0) {
			return;
		}
		// a cached page that is already loaded is not applied again
		if(isCache && pageNotices != null && !pageNotices.isEmpty()) {
			return;
		}
		// Page 0 replaces the whole list and forgets the stored pages. Pull-up is allowed only if
		// the page has entries.
		if (pageNo == 0) {
			mMessageList.clear();
			mMessagePages.clear();
			mMessageList.addAll(messageList);
			removeNoMore(mContentView.getRefreshableView());
			if (ExIs.getInstance().isEmpty(messageList)) {
				setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				setListMode(PullToRefreshBase.Mode.BOTH);
			}
		} else {
			ListView listView = mContentView.getRefreshableView();
			// An empty later page counts as the end only when the visible rows do not span every
			// adapter item. With 20 items and rows 5 to 12 visible, 7 differs from 19, so the
			// footer is added and pull-up is turned off.
			if (ExIs.getInstance().isEmpty(messageList)
					&& listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() != mAdapter.getCount() - 1) {
				setNoMore(mContentView.getRefreshableView());
				setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				// replace the previously loaded entries of this page in place
				int index = -1;
				// Finds where the earlier copy of this page starts in mMessageList, matching with
				// indexOf and, below, removeAll, both of which use equals. If page 1 previously
				// sat at indices 10 to 19, those entries are removed and the new page is inserted
				// at 10; without an earlier copy, the page is appended.
				if(pageNotices != null && !pageNotices.isEmpty()) {
					for (NetNeighborNotice netMerchant : pageNotices) {
						index = mMessageList.indexOf(netMerchant);
						if(index >= 0) break;
					}
				}
				mMessagePages.put(pageNo, messageList);
				if(index >= 0) {
					mMessageList.removeAll(pageNotices);
					mMessageList.addAll(index, messageList);
				} else {
					mMessageList.addAll(messageList);
				}
			}
		}
		// Every path that reaches here shows the content state, refreshes the adapter and ends the
		// pull indicator.
		setRefresh(false, false, true);
		mAdapter.notifyDataSetChanged();
		mContentView.onRefreshComplete();
	}

	private void setListMode(final PullToRefreshBase.Mode mode) {
		// The mode is applied 50 ms later on the calling thread's looper, so it lands after the
		// onRefreshComplete calls that follow in the same pass.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mContentView.setMode(mode);
			}
		}, 50L);
	}

	@Override
	public String[] onInitReceive() {
		// No broadcast actions are registered, so onReceive has nothing to handle.
		return new String[0];
	}

	@Override
	public void onReceive(Intent intent) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
		// Pull-down resets to page 0 and sends a fresh request. It also removes the footer, shows
		// loading and allows only pull-down until page 0 answers.
		mPageNo = 0;
		getNoticeList(false);
		removeNoMore(mContentView.getRefreshableView());
		setRefresh(true, false, false);
		setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
		// The page number is raised before sending; onError lowers it again if this page fails.
		mPageNo++;
		getNoticeList(true);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int index = position - 1;
			if(index >= 0 && mMessageList.size() > index) {
				readIndex = index;
				NetNeighborNotice message = mMessageList.get(index);
				// The read request is sent for every category before navigating, and its reply
				// uses readIndex to update the list.
				setNoticeAsRead(message.content.contentId);
				// Categories other than those listed open the question detail screen with the
				// notice's contentId.
				switch (message.category) {
				case "topic":
					DetailSpecialActivity.start(mActivity, message.content.contentId, message.content.url, "301");
					break;
				case "task":
					NoviceTaskActivity.start(mActivity);
					break;
				case "group":
					FamilyMemberActivity.start(mActivity, message.content.contentId);
					break;
				case "h5":
					WebActivity.start(mActivity, message.content.url, WebActivity.TYPE_URL, "301");
					break;
				case "goods":
					// Builds the goods page URL from the goods detail HTML path plus the market
					// parameters for this contentId.
					String url = ExString.getInstance().getGenerateUrl(SSMarketUtil.getGoodsDetailHtmlPath(),
							SSMarketNet.getInstance().getMarketDetailUrlParams(
									message.content.contentId, "301"));
					MarketWebActivity.start(mActivity, url, MarketWebActivity.TYPE_URL, "301");
					break;
				case "person":
					PersonInformationActivity.start(mActivity, message.content.contentId, "", "");
					break;
				case "founder":
					FounderActivity.start(mActivity);
					break;
				default:
					DetailPublicQuestionActivity.start(mActivity, "", message.content.contentId, "301");
					break;
				}
			}
		}
	};
	
	/**
	 * position must already be an index into mMessageList. Only the right-hand button acts, and
	 * without a network connection a failure toast is shown and no request is sent.
	 */
	private void showDeleteDialog(final int position) {
		SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity, R.string.sure_delete, new SSDialogCallback() {
			@Override
			public void onClick(int tag, Object object) {
				if(tag == SSDialogCallback.DIALOG_RIGHT) {
					if(!HttpUtil.isNetworkAvailable(mActivity)) {
						SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.delete_fail);
					} else {
						showCustomDialog();
						if(position >= 0 && position < mMessageList.size()) {
							deleteIndex = position;
							// objId is captured at confirmation, because the success handler looks
							// the entry up by it rather than by deleteIndex.
							deleteObjId = mMessageList.get(position).objId;
							deleteNotice(deleteObjId);
						}
					}
				}
			}
		});
	}
	
	private void showReadAllDialog() {
		// Asks for confirmation before setAllNoticeAsRead, which sends nothing if the unread count
		// is already 0.
		SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity, R.string.sure_read_all, new SSDialogCallback() {
			@Override
			public void onClick(int tag, Object object) {
				if(tag == SSDialogCallback.DIALOG_RIGHT) {
					showCustomDialog();
					setAllNoticeAsRead();
				}
			}
		});
	}
	
	void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(mActivity,
                R.string.tip_net_error);
    }
	
	private void showCustomDialog() {
	}

	private void dissmisCustomDialog() {
	}
	
	/**
	 * The three flags pick which state the empty view shows. Each call reattaches the error view's
	 * click listener, which reloads page 0.
	 */
	private void setRefresh(boolean loading, boolean error, boolean picture) {
        mSflRefresh.show();
        mSflRefresh.setVisibility(loading, error, picture);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPullDownToRefresh(mContentView);
            }
        });
    }

    private void setNoMore(ListView mListView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // The footer is removed before it is added, so repeated calls leave a single footer.
        mListView.removeFooterView(mVNoMore);
        mListView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView mListView) {
        if (mVNoMore != null) {
            mListView.removeFooterView(mVNoMore);
            // Cleared so the next setNoMore creates a new footer.
            mVNoMore = null;
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ExLog.getInstance().e(TAG, "onHiddenChanged hidden=" + hidden);
        // Hiding the fragment marks everything read if anything is unread; showing it again
        // reloads page 0 while unread notices remain.
        if (isAdded()) {
            if (hidden) {
                setAllNoticeAsRead();
            } else {
                if (SSNoticeUtil.getInstance().getNeighborUnreadNum() > 0) {
                    onPullDownToRefresh(mContentView);
                }
            }
        }
    }

    @Override
    public void exBaseEvent(int type) {
        ExLog.getInstance().e(TAG, "exBaseEvent what=" + type);
        if (isAdded()) {
            // Type 0 repeats the hide handling and type 1 repeats the show handling from
            // onHiddenChanged; other types are ignored.
            if (type == 0) {
                setAllNoticeAsRead();
            } else if (type == 1) {
                if (SSNoticeUtil.getInstance().getNeighborUnreadNum() > 0) {
                    onPullDownToRefresh(mContentView);
                }
            }
        }
    }
}
