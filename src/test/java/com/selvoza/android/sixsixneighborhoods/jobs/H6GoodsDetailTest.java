package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.MarketPubActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitSelectActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSMarketUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** H6: goods detail from the local page; a buyer keeps it as a favourite or reports it, the seller edits it (in the publish form)
 *  or deletes it. */
public class H6GoodsDetailTest extends AppTestBase {

    @Test
    public void buyerKeepsGoodsAsFavourite() throws Exception {
        // The buyer signs in with the two-argument signIn, unlike the report and share tests,
        // which pass 1 to be V-authenticated.
        MainActivity main = signIn("13810000601", "买家");
        // The goods belong to a second user placed in the buyer's community, so the menu is opened
        // by someone other than the seller.
        Store.Goods g = neighboursGoods("13810000602", "卖家", "书架", "gc1");
        MarketWebActivity detail = open(main, g);
        menu(detail, R.id.wdmp_tv_collection);
        // The signed-in uid is read from the app's admin user, since the favourite is stored under
        // that uid with the kind "goods" and the goods' objId.
        String me = SSApplication.getInstance().getAdminUser().uid;
        until(() -> {
            synchronized (store()) {
                return store().followup(me, "goods", g.objId) != null;
            }
        });
        // the page's share: the buyer, not V-authenticated, is led to V-authentication
        H4MarketTabTest.js(detail.findViewById(R.id.aw_wv_content), "shareGoodsDetail", g.title, g.desc, "", "http://127.0.0.1:18080/");
        // The share call comes from the page with an empty third argument, and the
        // non-V-authenticated buyer must end on VCommitSelectActivity rather than a share sheet.
        follow(VCommitSelectActivity.class);
    }

    @Test
    public void sellerEditsGoodsFromTheMenu() throws Exception {
        MainActivity main = signIn("13810000603", "卖家乙");
        Store.Goods g;
        // The goods are created for the signed-in user, who is therefore the seller, and the setup
        // holds the Store lock that the later reads also take.
        synchronized (store()) {
            Store.User me = store().userByPhone("13810000603");
            g = H4MarketTabTest.goods(me, "旧台灯", 1, "gc1");
        }
        MarketWebActivity detail = open(main, g);
        menu(detail, R.id.wdmp_tv_edit);
        MarketPubActivity edit = follow(MarketPubActivity.class);
        // The edit form must arrive filled with the stored title before it is overwritten.
        assertEquals("旧台灯", ((android.widget.EditText) edit.findViewById(R.id.et_market_pub_title)).getText().toString());
        type(edit, R.id.et_market_pub_title, "护眼台灯");
        type(edit, R.id.et_market_pub_price, "30");
        click(edit, R.id.pub_send_click_view);
        until(() -> {
            synchronized (store()) {
                // g is the Store's own goods object, so the edit shows up as changed fields on it,
                // read under the lock.
                return "护眼台灯".equals(g.title) && g.presentPrice == 30;
            }
        });
    }

    @Test
    public void buyerReportsGoods() throws Exception {
        // The third argument 1 makes the buyer V-authenticated, without which a report is not
        // sent.
        MainActivity main = signIn("13810000604", "买家丙", 1); // V-authenticated: reports ask for it
        Store.Goods g = neighboursGoods("13810000605", "卖家丙", "婴儿车", "gc3");
        MarketWebActivity detail = open(main, g);
        menu(detail, R.id.wdmp_tv_report);
        // wod_tv_right is the confirming button of the dialog the report item opens; the delete
        // test uses the same button.
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_right).performClick();
        String me = SSApplication.getInstance().getAdminUser().uid;
        until(() -> {
            synchronized (store()) {
                // Reports are kept as goods objId plus "#" plus reporter uid, so goods "g1"
                // reported by "u9" is found as "g1#u9".
                return store().goodsReports.contains(g.objId + "#" + me);
            }
        });
    }

    @Test
    public void sellerDeletesGoods() throws Exception {
        MainActivity main = signIn("13810000606", "卖家丁");
        Store.Goods g;
        synchronized (store()) {
            g = H4MarketTabTest.goods(store().userByPhone("13810000606"), "旧书桌", 1, "gc1");
        }
        MarketWebActivity detail = open(main, g);
        menu(detail, R.id.wdmp_tv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_right).performClick();
        until(() -> {
            synchronized (store()) {
                // Deletion is checked by the goods key leaving the Store's map, not by any flag on
                // g.
                return !store().goods.containsKey(g.objId);
            }
        });
        // After a successful delete the detail screen finishes itself.
        until(detail::isFinishing);
    }

    @Test
    public void pageShareFromTheBridgeThreadShowsTheShareSheet() throws Exception {
        MainActivity main = signIn("13810000607", "买家戊", 1); // V-authenticated: sharing asks for it
        Store.Goods g = neighboursGoods("13810000608", "卖家戊", "儿童自行车", "gc3");
        MarketWebActivity detail = open(main, g);
        // a WebView calls its bridge on a thread of its own
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                H4MarketTabTest.js(detail.findViewById(R.id.aw_wv_content), "shareGoodsDetail", g.title, g.desc, "", "http://127.0.0.1:18080/");
            } catch (Throwable t) {
                // The cause is kept when present, so a failure shows the underlying error rather
                // than its wrapper.
                failed[0] = t.getCause() != null ? t.getCause() : t;
            }
        });
        bridge.start();
        // join makes the bridge call complete before idle runs and the sheet is checked.
        bridge.join();
        idle(100);
        assertNull(failed[0]);
        Dialog sheet = SSDetailShareDialog.getInstance().getContentView();
        assertTrue(sheet != null && sheet.isShowing());
        // assertSame proves the share singleton's dialog is the dialog that was actually shown
        // last.
        assertSame(ShadowDialog.getLatestDialog(), sheet);
        // The singleton's dialog is dismissed so that it is not still showing when later tests
        // look for the latest dialog.
        SSDetailShareDialog.getInstance().dismiss();
    }

    @Test
    public void editOfGoodsDeletedMeanwhileClosesTheLoadingDialog() throws Exception {
        MainActivity main = signIn("13810000609", "卖家己");
        Store.Goods g;
        synchronized (store()) {
            g = H4MarketTabTest.goods(store().userByPhone("13810000609"), "旧衣柜", 1, "gc1");
        }
        MarketWebActivity detail = open(main, g);
        // The goods are removed after the detail has opened, so the edit request meets goods that
        // no longer exist.
        synchronized (store()) {
            store().goods.remove(g.objId);
        }
        menu(detail, R.id.wdmp_tv_edit);
        // Right after the edit tap, the latest dialog is the loading dialog that the refusal must
        // close.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the refusal's message is shown, and the loading dialog is gone
        until(() -> ATestBase.shows(detail, "商品不存在或已删除"));
        assertFalse(loading.isShowing());
    }

    /** Goods of a seller in the signed-in user's community. */
    private static Store.Goods neighboursGoods(String phone, String seller, String title, String category) {
        synchronized (store()) {
            // The seller is a new user with password "123456", and the next line moves them into
            // the signed-in user's community.
            Store.User u = store().newUser(phone, "123456", seller);
            u.communityId = SSApplication.getInstance().getAdminUser().userInfo.community.objId;
            return H4MarketTabTest.goods(u, title, 1, category);
        }
    }

    /** Taps an item of the detail's more menu. */
    private static void menu(MarketWebActivity detail, int item) {
        click(detail, R.id.pub_tv_ext);
        H1HomeTabTest.sleep(600); // taps closer than 500 ms (real time) count as one
        // The item is looked up in the latest dialog, which is the more menu just opened by the
        // tap above.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** Opens the detail as the market page's link does, and lets the page report itself loaded. */
    static MarketWebActivity open(MainActivity main, Store.Goods g) throws Exception {
        SSMarketUtil.getInstance().unZipFile2Path(RuntimeEnvironment.getApplication());
        // The http link carries goodsId and createdBy, plus the fixed 1 and "605" arguments.
        MarketWebActivity.start(main, "http://127.0.0.1:18080/market/detail.html?goodsId=" + g.objId + "&createdBy=" + g.createdBy, 1, "605");
        MarketWebActivity detail = follow(MarketWebActivity.class);
        WebView web = detail.findViewById(R.id.aw_wv_content);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.contains("market/detail.html?goodsId=" + g.objId));
        // what the page's script reads, then tells the app
        String page = H4MarketTabTest.get("/rest/v1.0/market/h5/goodsDetail/" + g.objId + "/"
                + SSApplication.getInstance().getAdminUser().token + "/dev?callback=cb");
        // The JSONP reply for the token and goods id must carry the goods title, which shows the
        // server side of the page answers.
        assertTrue(page, page.contains(g.title));
        // The bridge call the page makes once loaded, given type 0, the page link, an empty image,
        // and the title, description and seller.
        H4MarketTabTest.js(web, "goToMarketDetail", 0, "http://127.0.0.1:18080/market/detail.html?goodsId=" + g.objId,
                "", g.title, g.desc, g.createdBy);
        // The more button becomes visible only after the loaded report, and menu depends on it
        // being there.
        until(() -> detail.findViewById(R.id.pub_tv_ext).getVisibility() == View.VISIBLE);
        assertNotNull(detail);
        return detail;
    }
}
