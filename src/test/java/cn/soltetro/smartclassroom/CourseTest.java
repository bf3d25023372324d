/*
 * Drives the course screens end to end under Robolectric against the test server that
 * ClassroomTest provides. Each test logs in to get the tab activity and uses courseList and detail
 * to walk from the Course tab into the first course. It then follows the intents, toasts and views
 * each screen produces. Some tests read the inherited server's JSON data or stop it. One test
 * points APIManager's static URL_HOST at a local HttpServer and puts the classroom.host system
 * property back in a finally block, so later tests reach the usual server again.
 */
package cn.soltetro.smartclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.api.DownloadService;
import cn.soltetro.smartclassroom.course.AddCourseActivity;
import cn.soltetro.smartclassroom.course.CourseDetailActivity;
import cn.soltetro.smartclassroom.course.CourseInfoActivity;
import cn.soltetro.smartclassroom.course.PreviewActivity;
import cn.soltetro.smartclassroom.course.ResourceViewActivity;
import cn.soltetro.smartclassroom.utils.Util;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J4 to J8: the course list, adding a course, course detail and info, resources, the preview task. */
public class CourseTest extends ClassroomTest {

    /**
     * Returns the Course tab's row container only once it holds a row, because rows are added
     * after the course request answers; callers must log in as an account that has courses.
     */
    static LinearLayout courseList(TabActivity tabs) {
        LinearLayout list = tabs.findViewById(R.id.courseListLL);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** Opens the first course's detail from the Course tab. */
    static CourseDetailActivity detail(TabActivity tabs) {
        // The first child row is the first course, and clicking it starts CourseDetailActivity,
        // which next takes from the activities the tabs started.
        courseList(tabs).getChildAt(0).performClick();
        CourseDetailActivity detail = next(tabs, CourseDetailActivity.class);
        // Waiting for a non-empty adapter lets callers index resource rows without racing the list
        // load.
        waitFor(() -> ((ListView) detail.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        return detail;
    }

    @Test
    public void courseListShowsEachTimeAndPlaceAndSetsPushAlias() {
        TabActivity tabs = login();
        LinearLayout list = courseList(tabs);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("数据结构", text(row, R.id.courseNameTV));
        assertEquals("张老师", text(row, R.id.teacherNameTV));
        // Each time slot and each room is followed by its own newline, the last one included, so
        // two entries give two newlines.
        assertEquals("周一 1-2节\n周三 3-4节\n", text(row, R.id.dateTV));
        assertEquals("A101\nB202\n", text(row, R.id.roomTV));
        // Logging in stores the student ID as the alias in the "jpush" preferences.
        assertEquals("2018001", tabs.getSharedPreferences("jpush", 0).getString("alias", null));
        row.performClick();
        // The row's intent carries the timetable ID and the teacher's title as string extras for
        // the detail screen.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("timetableID"));
        assertEquals("副教授", intent.getStringExtra("teacherTitle"));
    }

    @Test
    public void emptyCourseListShowsToast() {
        // This second account has no courses, so the tab shows a toast instead of rows and
        // courseList would not return.
        login("13800000002", "12345678");
        waitToast("暂无课程，可以从右上角添加哦！");
    }

    @Test
    public void addCourseChecksAndReloadsTab() {
        TabActivity tabs = login();
        courseList(tabs);
        click(tabs, R.id.addBtn);
        Activity add = next(tabs, AddCourseActivity.class);
        click(add, R.id.addBtn);
        // An empty course number is rejected before any request, so the toast is read at once; the
        // later checks need an answer from the server and use waitToast.
        assertEquals("还没有输入课程编号呢.", ShadowToast.getTextOfLatestToast());
        // A course number the server does not know.
        type(add, R.id.courseIDET, "C999");
        click(add, R.id.addBtn);
        waitToast("课程不存在！");
        // An existing course the student has not joined yet.
        type(add, R.id.courseIDET, "C002");
        click(add, R.id.addBtn);
        waitToast("添加成功！");
        click(add, R.id.backBtn);
        // Once the add screen is closed and handed back to the tabs, the course list reloads, and
        // the new course appears as the second row.
        deliver(tabs, add);
        LinearLayout list = tabs.findViewById(R.id.courseListLL);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("操作系统", text(list.getChildAt(1), R.id.courseNameTV));
    }

    @Test
    public void detailPairsResourcesWithTypesAndInfoShowsCourse() {
        TabActivity tabs = login();
        CourseDetailActivity detail = detail(tabs);
        assertEquals("数据结构", text(detail, R.id.barTitle));
        ListView listView = detail.findViewById(R.id.listView);
        ListAdapter adapter = listView.getAdapter();
        // Position 0 is the chapter title row, followed by three resource rows.
        assertEquals(4, adapter.getCount());
        assertEquals("第一章", text(adapter.getView(0, null, listView), R.id.titileTV));
        // row: the resource each of ppt, video, pdf, link opens, or null when its button is hidden
        String[][] rows = {{null, "2", "1", null}, {"6", null, null, null}, {null, null, "7", "8"}};
        // The order of these buttons matches the columns of rows.
        int[] buttons = {R.id.pptBtn, R.id.videoBtn, R.id.pdfBtn, R.id.linkBtn};
        for (int r = 0; r < rows.length; r++) {
            // r + 1 skips the title row at position 0.
            View row = adapter.getView(r + 1, null, listView);
            for (int b = 0; b < buttons.length; b++) {
                View button = row.findViewById(buttons[b]);
                // For example, r = 0 expects video and pdf visible, opening resources 2 and 1,
                // with ppt and link hidden.
                assertEquals(rows[r][b] == null ? View.GONE : View.VISIBLE, button.getVisibility());
                if (rows[r][b] != null) {
                    button.performClick();
                    // getNextStartedActivity removes the intent it returns, so each click's intent
                    // is the next one read.
                    assertEquals(rows[r][b], shadowOf(detail).getNextStartedActivity().getStringExtra("resourceID"));
                }
            }
        }
        click(detail, R.id.infoBtn);
        View info = next(detail, CourseInfoActivity.class).getWindow().getDecorView();
        String[] shown = {text(info, R.id.courseNameTV), text(info, R.id.courseHoursTV), text(info, R.id.courseCreditTV),
                text(info, R.id.courseTeacherTV), text(info, R.id.courseTeacherTitleTV)};
        // The five info fields are joined with spaces so one assertion checks them all.
        assertEquals("数据结构 48 3 张老师 副教授", String.join(" ", shown));
    }

    @Test
    public void resourceDownloadsThenOpensKeptCopyAndClosesWithReader() {
        TabActivity tabs = login();
        CourseDetailActivity detail = detail(tabs);
        ListView listView = detail.findViewById(R.id.listView);
        // Row 1's pdf button opens resource 1, as in the table of the previous test.
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.pdfBtn).performClick();
        ResourceViewActivity view = next(detail, ResourceViewActivity.class);
        // The downloaded copy is kept under the external files directory in doc/, named by the MD5
        // of the resource ID plus the type's extension.
        File kept = new File(view.getExternalFilesDir(null), "doc/" + Util.MD5("1") + ".pdf");
        // The reader intent starts only after the download, so waiting for it also waits for the
        // download.
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent reader = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reader.getAction());
        assertEquals(kept.getAbsolutePath(), reader.getData().getPath());
        // The kept file matches the served sample's length, so the whole body was written.
        assertEquals(new File("stubs/server/sample/files/chapter1.pdf").length(), kept.length());
        assertEquals("100%", text(view, R.id.progressTV));
        // Closing the reader finishes the resource screen.
        QbSdk.closeFileReader(view);
        assertTrue(view.isFinishing());
        // a kept copy opens at once, with no download
        server.stop();
        ResourceViewActivity again = Robolectric.buildActivity(ResourceViewActivity.class, view.getIntent()).setup().get();
        assertEquals(kept.getAbsolutePath(), shadowOf(again).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void failedDownloadShowsToast() {
        login();
        // Resource 99 is built into an intent directly, with the extras ResourceViewActivity
        // reads, and its download fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceViewActivity.class)
                .putExtra("resourceID", "99").putExtra("type", "pdf").putExtra("title", "x");
        ResourceViewActivity view = Robolectric.buildActivity(ResourceViewActivity.class, intent).setup().get();
        waitToast("文件下载失败！");
        // After the failure the loading indicator is hidden and the screen stays open.
        assertEquals(View.GONE, view.findViewById(R.id.loading).getVisibility());
        assertFalse(view.isFinishing());
    }

    @Test
    public void downloadsOfAnyLengthShowTrueProgressAndCutOnesKeepNoCopy() throws Exception {
        login();
        // resource "video" is 40 MB, "empty" has no bytes, any other breaks off after 100 bytes
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            if (query.contains("resourceID=empty")) {
                // A length of -1 tells HttpServer the response has no body.
                exchange.sendResponseHeaders(200, -1);
            } else if (query.contains("resourceID=video")) {
                // The fixed length lets progress be measured against a known size; near the end
                // bytes × 100 passes 4,000,000,000, beyond Integer.MAX_VALUE, and the test still
                // expects 100%.
                exchange.sendResponseHeaders(200, 40_000_000);
                exchange.getResponseBody().write(new byte[40_000_000]);
            } else {
                // Length 0 selects chunked encoding, so the client is not told the size; throwing
                // after 100 bytes cuts the stream off before close.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(new byte[100]);
                exchange.getResponseBody().flush();
                throw new IOException("connection lost");
            }
            exchange.close();
        });
        files.start();
        // URL_HOST is replaced by reflection so the app's request URLs point at this server until
        // the finally block restores it.
        ReflectionHelpers.setStaticField(APIManager.class, "URL_HOST", "http://127.0.0.1:" + files.getAddress().getPort());
        try {
            for (String resourceID : new String[]{"video", "empty"}) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceViewActivity.class)
                        .putExtra("resourceID", resourceID).putExtra("type", "video").putExtra("title", "x");
                ResourceViewActivity view = Robolectric.buildActivity(ResourceViewActivity.class, intent).setup().get();
                waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
                // An empty body counts as a finished download showing 0%.
                assertEquals(resourceID.equals("video") ? "100%" : "0%", text(view, R.id.progressTV));
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceViewActivity.class)
                    .putExtra("resourceID", "cut").putExtra("type", "pdf").putExtra("title", "x");
            ResourceViewActivity view = Robolectric.buildActivity(ResourceViewActivity.class, intent).setup().get();
            waitToast("文件下载失败！");
            // A cut download leaves no file at the kept-copy path, where a later open would find
            // it and start the reader with no download.
            assertFalse(new File(view.getExternalFilesDir(null), "doc/" + Util.MD5("cut") + ".pdf").exists());

            // The image download task used for pictures is run directly here to check that it also
            // keeps no cached file after a broken download.
            DownloadService.AsyncImageTask picture = new DownloadService(new ImageView(view), null, view).getTask();
            picture.execute("cut", APIManager.getResourceURL("2018001", "t", "cut"));
            waitFor(() -> picture.getStatus() == AsyncTask.Status.FINISHED);
            // No file named by the first execute argument is left in cache/.
            assertFalse(new File(view.getExternalFilesDir(null), "cache/cut").exists());
        } finally {
            ReflectionHelpers.setStaticField(APIManager.class, "URL_HOST", System.getProperty("classroom.host"));
            files.stop(0);
        }
    }

    /** Views the preview's pdf until its timer has counted the given seconds and closes the reader. */
    private static void viewPreview(PreviewActivity preview, int seconds) throws InterruptedException {
        click(preview, R.id.pdfBtn);
        ResourceViewActivity view = next(preview, ResourceViewActivity.class);
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        while (ReflectionHelpers.<Integer>getField(view, "timerCount") < seconds) Thread.sleep(100);
        QbSdk.closeFileReader(view);
        // Handing the closed view back to the preview lets it record the time spent.
        deliver(preview, view);
    }

    @Test
    public void previewReportsViewsOfAMinuteOrMore() throws InterruptedException {
        TabActivity tabs = login();
        CourseDetailActivity detail = detail(tabs);
        click(detail, R.id.previewLL);
        PreviewActivity preview = next(detail, PreviewActivity.class);
        View root = preview.getWindow().getDecorView();
        // Waiting for "0分钟" shows the preview has loaded with no time recorded yet.
        waitFor(() -> text(root, R.id.howLongTV).equals("0分钟"));
        // Subject, publish time and deadline are joined with spaces and checked together.
        assertEquals("预习第一章 p1 d1", text(root, R.id.previewSubjectTV) + " " + text(root, R.id.publishTimeTV) + " " + text(root, R.id.deadlineTV));
        // This preview has only a pdf, so its pdf button is visible and the ppt button is hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.pdfBtn).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.pptBtn).getVisibility());
        viewPreview(preview, 0);
        // A view shorter than a minute adds nothing.
        assertEquals("0分钟", text(root, R.id.howLongTV));
        // Each view of 60 counted seconds adds one minute: 0, then 1, then 2.
        viewPreview(preview, 60);
        waitFor(() -> text(root, R.id.howLongTV).equals("1分钟"));
        viewPreview(preview, 60);
        waitFor(() -> text(root, R.id.howLongTV).equals("2分钟"));
        // The server's stored howLong for the first preview situation is the sum, 2.
        assertEquals(2, server.data().getAsJsonArray("previewSituations").get(0).getAsJsonObject().get("howLong").getAsInt());
    }
}
