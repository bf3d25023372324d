/*
 * Drives the Square tab's paged list of posts against the shared test server. square() opens tab3
 * and waits for the first page of ten posts, storing the list view that row() and pull() use.
 * square() must therefore run first in each test. pull() fakes a drag up to load an older page or
 * a drag down to reload from the first page. post() finds a post in the server's JSON by squareID,
 * so tests can check what the server stored.
 */
package cn.soltetro.smartclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.soltetro.smartclassroom.main.SquareActivity;
import cn.soltetro.smartclassroom.square.AddShareActivity;
import cn.soltetro.smartclassroom.utils.MyListViewUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14 to J16: the square's pages, thumbs-up, deleting, pictures and publishing. */
public class SquareTest extends ClassroomTest {

    /**
     * Set by square() and read by row() and pull().
     */
    private MyListViewUtils list;

    private SquareActivity square(TabActivity tabs) {
        SquareActivity square = tab(tabs, R.id.tab3);
        list = tabs.findViewById(R.id.listView);
        // The first page holds ten posts.
        waitFor(() -> list.getAdapter().getCount() == 10);
        return square;
    }

    private View row(int position) {
        // Builds a fresh view for the position, so it reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Drags the list by dy pixels from the top or, pulling up, from its last row. */
    private void pull(int dy, int expectedRows) {
        // Selecting the first row for a downward pull, or the last row for an upward one, puts the
        // list at the edge the gesture needs.
        list.setSelection(dy > 0 ? 0 : list.getAdapter().getCount() - 1);
        // Lets the main looper run for 100 ms so the selection is applied before the touch events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        // Down at y 200 and up at 200 + dy, so a negative dy drags upward.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
        // Both the hidden loading indicator and the expected row count are required, so the wait
        // ends only after the load has finished.
        waitFor(() -> list.getRootView().findViewById(R.id.loading).getVisibility() == View.GONE
                && list.getAdapter().getCount() == expectedRows);
    }

    private JsonObject post(int squareID) {
        for (Object e : server.data().getAsJsonArray("posts")) {
            JsonObject post = (JsonObject) e;
            if (post.get("squareID").getAsInt() == squareID) return post;
        }
        // Null when no post has that squareID, which shows a deletion.
        return null;
    }

    @Test
    public void pagesLoadNewestFirstAppendAndReload() {
        square(login());
        // Newest first: the first page runs from m11 down to m2, and pulling up adds m1 from page
        // 2.
        assertEquals("m11", text(row(0), R.id.messageTV));
        assertEquals("m2", text(row(9), R.id.messageTV));
        pull(-200, 11);
        assertEquals("m1", text(row(10), R.id.messageTV));
        pull(-200, 11);
        assertEquals("没有更多信息！", ShadowToast.getTextOfLatestToast());
        // the empty page did not advance the page number: page 3 is asked for again once it has posts
        for (int id = 0; id > -10; id--) {
            JsonObject older = post(2).deepCopy();
            older.addProperty("squareID", id);
            server.data().getAsJsonArray("posts").add(older);
        }
        pull(-200, 12);
        // Pulling down reloads from page 1 and drops back to ten rows.
        pull(200, 10);
        assertEquals("m11", text(row(0), R.id.messageTV));
    }

    @Test
    public void ownPostsCanBeDeletedOthersThumbedUp() {
        square(login());
        pull(-200, 11);
        // Row 0 is another student's post, row 10 the logged-in student's own.
        View others = row(0);
        assertEquals(View.INVISIBLE, others.findViewById(R.id.deleteBtn).getVisibility());
        assertTrue(others.findViewById(R.id.thumbUpBtn).isEnabled());
        assertEquals(View.VISIBLE, others.findViewById(R.id.pictureIV).getVisibility());
        View own = row(10);
        assertEquals(View.VISIBLE, own.findViewById(R.id.deleteBtn).getVisibility());
        assertFalse(own.findViewById(R.id.thumbUpBtn).isEnabled());
        assertEquals(View.GONE, own.findViewById(R.id.pictureIV).getVisibility());

        others.findViewById(R.id.thumbUpBtn).performClick();
        // The count rises from 11 to 12 in both the row and the server's post 11.
        waitFor(() -> text(row(0), R.id.countTV).equals("12"));
        assertEquals(12, post(11).get("thumbsUpNum").getAsInt());

        own.findViewById(R.id.deleteBtn).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog deletes squareID 1, removing it from the server and leaving ten
        // rows ending at m2.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals(null, post(1));
        assertEquals("m2", text(row(9), R.id.messageTV));
    }

    @Test
    public void pictureOpensFullSize() {
        TabActivity tabs = login();
        square(tabs);
        row(0).findViewById(R.id.pictureIV).performClick();
        ImageView photo = ShadowDialog.getLatestDialog().findViewById(R.id.photoView);
        // Row 0's picture is cached as cache/3, matched against the served sample's length.
        File cached = new File(tabs.getExternalFilesDir(null), "cache/3");
        waitFor(() -> cached.exists() && photo.getDrawable() != null);
        assertEquals(new File("stubs/server/sample/files/picture.png").length(), cached.length());
    }

    @Test
    public void publishTextThenWithCameraPicture() throws Exception {
        TabActivity tabs = login();
        square(tabs);
        click(tabs, R.id.addBtn);
        Activity share = next(tabs, AddShareActivity.class);
        click(share, R.id.publishBtn);
        assertEquals("什么都还没写哦！", ShadowToast.getTextOfLatestToast());
        type(share, R.id.shareET, "第一次分享");
        click(share, R.id.publishBtn);
        // Publishing finishes the share screen; handing it back to the tabs reloads the list with
        // the new post on top.
        waitFor(share::isFinishing);
        deliver(tabs, share);
        waitFor(() -> text(row(0), R.id.messageTV).equals("第一次分享"));
        assertEquals(View.GONE, row(0).findViewById(R.id.pictureIV).getVisibility());

        click(tabs, R.id.addBtn);
        Activity withPicture = next(tabs, AddShareActivity.class);
        type(withPicture, R.id.shareET, "带图分享");
        click(withPicture, R.id.shareIV);
        supplyPicture(withPicture);
        click(withPicture, R.id.publishBtn);
        waitFor(withPicture::isFinishing);
        // The newest post is the last entry of the server's posts array.
        JsonArray posts = server.data().getAsJsonArray("posts");
        JsonObject published = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals("带图分享", published.get("message").getAsString());
        // pictureID keys the server's files map, whose value is a path to the uploaded file,
        // compared by length with the sample picture.
        String picture = published.get("pictureID").getAsString();
        assertEquals(new File("stubs/server/sample/files/picture.png").length(),
                new File(server.data().getAsJsonObject("files").get(picture).getAsString()).length());
        deliver(tabs, withPicture);
        waitFor(() -> text(row(0), R.id.messageTV).equals("带图分享"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.pictureIV).getVisibility());
    }
}
