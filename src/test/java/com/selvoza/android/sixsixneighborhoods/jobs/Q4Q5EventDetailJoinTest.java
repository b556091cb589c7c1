/*
 * Tests joining a neighbour's event from its detail screen. open starts the detail by event id and
 * waits for the title. joinDialog taps join, fills the dialog's phone and remark, and confirms. An
 * 11-digit phone yields a partake record keyed by the joiner's objId; a 7-digit one yields none.
 * The store is read only inside blocks synchronized on store().
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Q4 and Q5: a neighbour's event opens by id; joining makes me a participant; a short phone is refused. */
public class Q4Q5EventDetailJoinTest extends CircleTestBase {

    private DetailActivityQuestionActivity open(MainActivity main, Store.Post e) {
        DetailActivityQuestionActivity.start(main, "邻里活动", e.objId, "604");
        DetailActivityQuestionActivity d = follow(DetailActivityQuestionActivity.class);
        until(() -> shows(d, e.title));
        return d;
    }

    /**
     * The remark is always "两人"; only the phone differs between the tests.
     */
    private static Dialog joinDialog(DetailActivityQuestionActivity d, String phone) {
        tap(d, R.id.hqa_tv_go_join);
        Dialog join = ShadowDialog.getLatestDialog();
        ((EditText) join.findViewById(R.id.wod_et_phone)).setText(phone);
        ((EditText) join.findViewById(R.id.wod_et_remark)).setText("两人");
        join.findViewById(R.id.wod_tv_right).performClick();
        return join;
    }

    @Test
    public void joiningMakesMeAParticipant() {
        MainActivity main = resident("13820000004", "小孙");
        Store.Post e = event(neighbour("13820000104", "李姐"), "周六一起去爬山", 2);
        DetailActivityQuestionActivity d = open(main, e);
        joinDialog(d, "13800000004");
        until(() -> {
            synchronized (store()) {
                return e.partakes.containsKey(user("13820000004").objId);
            }
        });
        synchronized (store()) {
            Store.Partake t = e.partakes.get(user("13820000004").objId);
            // The partake count stays 1 even though the remark says two people; the remark is
            // stored only as text in note.
            assertEquals(1, t.number);
            assertEquals("两人", t.note);
        }
    }

    @Test
    public void shortPhoneIsNotSent() {
        MainActivity main = resident("13820000005", "小李");
        Store.Post e = event(neighbour("13820000105", "王哥"), "楼下拼水果", 2);
        DetailActivityQuestionActivity d = open(main, e);
        joinDialog(d, "1380000");
        // A refused join changes nothing that could be polled, so a fixed 1000 ms idle gives any
        // send time to land before absence is checked.
        idle(1000);
        synchronized (store()) {
            assertNull(e.partakes.get(user("13820000005").objId));
        }
    }
}
