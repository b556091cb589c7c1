/*
 * Checks three list screens that are opened from the main screen. Each test seeds the shared store
 * through the CircleTestBase helpers and changes store collections only inside a block
 * synchronized on the store. It then starts the screen from the main activity, gets hold of it
 * with follow, and waits with until for the expected row text. The search test also taps one row
 * of each kind and checks which detail screen opens.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.PraiseListQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.TagListQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.search.QaSearchActivity;

import org.junit.Test;

import backend.Store;

/** Q7 posts by tag, Q8 the users who praised a post, Q9 search of posts and events, each result opening its detail. */
public class Q7Q8Q9TagPraiseSearchTest extends CircleTestBase {

    @Test
    public void postsByTag() {
        MainActivity main = resident("13820000007", "小冯");
        // Two posts by different neighbours, and only the first gets the tag, so the second post's
        // text serves as the negative check at the end.
        Store.Post p = post(neighbour("13820000107", "陈叔"), "share", "我家猫咪今天满月");
        Store.Post other = post(neighbour("13820000117", "何姐"), "share", "楼下新开了面馆");
        // Store objects are changed while holding the store's monitor, as in every test here, so
        // the change cannot interleave with other code that reads the store under the same lock.
        synchronized (store()) {
            p.tagIds.add("t1");
        }
        // The second argument is only a display title. The third is the id that was put into the
        // post's tagIds.
        TagListQuestionActivity.start(main, "宠物", "t1");
        TagListQuestionActivity t = follow(TagListQuestionActivity.class);
        until(() -> shows(t, "我家猫咪今天满月"));
        // This runs only after the tagged post has appeared, so a list that loaded and also shows
        // untagged posts fails here, instead of passing on a screen that is still empty.
        org.junit.Assert.assertFalse(shows(t, other.desc));
    }

    @Test
    public void praiseListShowsWhoPraised() {
        MainActivity main = resident("13820000008", "小陈");
        Store.User zhao = neighbour("13820000108", "赵大爷");
        // The praised post belongs to the signed-in resident. A praise is stored as a map entry
        // from the praising user's id to a timestamp string.
        Store.Post p = post(user("13820000008"), "share", "今天的晚霞");
        synchronized (store()) {
            p.praisedBy.put(zhao.objId, "2024-05-01T08:00:00.000Z");
        }
        // Both the post id and its category are passed to the praise list.
        PraiseListQuestionActivity.start(main, p.objId, p.category);
        PraiseListQuestionActivity l = follow(PraiseListQuestionActivity.class);
        until(() -> shows(l, "赵大爷"));
    }

    @Test
    public void searchFindsPostsOfMyCommunity() {
        MainActivity main = resident("13820000009", "小褚");
        Store.User wei = neighbour("13820000109", "卫阿姨");
        // One plain post and one event by the same neighbour, both containing the search word, so
        // the results mix the two kinds.
        post(wei, "question", "求推荐钢琴老师");
        Store.Post e = event(wei, "钢琴演奏会", 2);
        QaSearchActivity.start(main, "钢琴");
        QaSearchActivity s = follow(QaSearchActivity.class);
        until(() -> shows(s, "求推荐钢琴老师"));
        // a post result opens the post's detail, an event result the event's
        for (String text : new String[] {"求推荐钢琴老师", e.desc}) {
            // texts returns the views that show this text, and the first one is taken. It is
            // walked up the parent chain until its parent is the ListView, which gives the row
            // view that performItemClick needs.
            View row = texts(s.getWindow().getDecorView(), text).get(0);
            while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
            ListView lv = (ListView) row.getParent();
            // The row's adapter position comes from getPositionForView, so header views are
            // already counted in. The id argument is 0.
            lv.performItemClick(row, lv.getPositionForView(row), 0);
            // An event result must open the event detail screen and a post result the public
            // question detail screen. follow is given the class that is expected for each row.
            Class<? extends Activity> opens = text.equals(e.desc)
                    ? DetailActivityQuestionActivity.class : DetailPublicQuestionActivity.class;
            follow(opens);
        }
    }
}
