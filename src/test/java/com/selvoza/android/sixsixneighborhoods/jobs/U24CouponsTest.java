/*
 * Gives the signed-in user a voucher in the store, waits for it in the coupon list, taps its row
 * and checks the detail screen. The detail must show the voucher's card number, a bitmap in the
 * barcode view and the name of the shop.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyCouponActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyWelfareActivity;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;

import org.junit.Test;

/** U24: my vouchers; one opened shows its card number, its QR code and the shop that takes it. */
public class U24CouponsTest extends AppTestBase {

    @Test
    public void voucherListAndDetail() {
        signIn("13860000241", "小韩");
        backend.Store.Voucher v;
        synchronized (store()) {
            // The returned voucher is kept so that its card number can be compared with the screen
            // later.
            v = store().giveVoucher(store().userByPhone("13860000241").objId, "洗衣券", "20元", 30);
        }
        MyCouponActivity a = start(MyCouponActivity.class, new Intent());
        ListView lv = (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.fmu_lv_my_coupon)).getRefreshableView();
        // Reuses the points-history row reader, which skips header and footer items.
        until(() -> U23PointsHistoryTest.rows(lv).contains("20元"));
        // The pull-to-refresh list puts its header views before the data, so the first data row's
        // position equals the header count; with one header, the voucher is at position 1.
        int pos = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        MyWelfareActivity w = follow(MyWelfareActivity.class);
        TextView code = w.findViewById(R.id.my_welfare_code);
        until(() -> v.cardNo.equals(code.getText().toString()));
        // The cast fails unless the image view holds a bitmap drawable, and that drawable's bitmap
        // must be present.
        assertNotNull(((BitmapDrawable) ((ImageView) w.findViewById(R.id.my_welfare_barcode)).getDrawable()).getBitmap());
        assertTrue(CommunityScreens.shows(w, "邻里便利店"));
    }
}
