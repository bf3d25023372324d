/*
 * Robolectric tests of course tasks against the test server. They answer homework with a camera
 * picture, submit it and download the stored answer; list, post and open class questions; scan
 * encrypted QR texts that open an interaction or a check-in; run a Bluetooth check-in whose result
 * comes by push; and check the statistics tab. Private helpers play the scanner, the Bluetooth
 * dialogs and push broadcasts, and several assertions read server.data() to confirm what the app
 * sent.
 */
package cn.soltetro.smartclassroom;

import static cn.soltetro.smartclassroom.CourseTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.android.api.JPushInterface;
import cn.soltetro.smartclassroom.course.CheckInActivity;
import cn.soltetro.smartclassroom.course.CourseDetailActivity;
import cn.soltetro.smartclassroom.course.HomeworkActivity;
import cn.soltetro.smartclassroom.course.HomeworkDetailActivity;
import cn.soltetro.smartclassroom.course.InteractionActivity;
import cn.soltetro.smartclassroom.course.NewQuestionActivity;
import cn.soltetro.smartclassroom.course.QuestionActivity;
import cn.soltetro.smartclassroom.course.QuestionDetailActivity;
import cn.soltetro.smartclassroom.utils.DES3;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9 to J13: homework, class questions, QR interaction and check-in, statistics. */
public class CourseTaskTest extends ClassroomTest {

    private JsonObject first(String list) {
        // Reads the first element of a named array in the server's live data, so it shows what the
        // app has posted so far.
        return server.data().getAsJsonArray(list).get(0).getAsJsonObject();
    }

    private static View row(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.listView);
        // Builds a fresh row with no convertView, so each call shows the adapter's current data
        // and not a recycled view.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static void clickRow(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.listView);
        // performItemClick calls the list's item-click listener as a tap on that row would.
        listView.performItemClick(row(activity, position), position, position);
    }

    @Test
    public void homeworkIsAnsweredWithCameraSubmittedAndDownloaded() throws Exception {
        CourseDetailActivity detail = detail(login());
        click(detail, R.id.homeworkLL);
        HomeworkActivity homework = next(detail, HomeworkActivity.class);
        ListView listView = homework.findViewById(R.id.listView);
        // The list fills only after the server replies, hence the wait for both homework items.
        waitFor(() -> listView.getAdapter().getCount() == 2);
        assertEquals("简答题 建议20分钟内 未作答", text(row(homework, 0), R.id.homeworkTypeTV) + " "
                + text(row(homework, 0), R.id.homeworkTimeLimitTV) + " " + text(row(homework, 0), R.id.homeworkStatusTV));
        click(homework, R.id.submitBtn);
        assertEquals("一题都还没有答哦！", ShadowToast.getTextOfLatestToast());

        clickRow(homework, 0);
        HomeworkDetailActivity answer = next(homework, HomeworkDetailActivity.class);
        assertTrue(text(answer, R.id.counterTV).startsWith("倒计时："));
        click(answer, R.id.saveBtn);
        assertEquals("还没有作答！", ShadowToast.getTextOfLatestToast());
        click(answer, R.id.answerIV);
        // supplyPicture answers whichever camera or album request the answer image started.
        supplyPicture(answer);
        click(answer, R.id.saveBtn);
        assertTrue(answer.isFinishing());
        // The status is read after a pause and resume cycle, which is when the list shows the
        // saved answer.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(homework);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(homework);
        View answeredRow = row(homework, 0);
        assertEquals(homework.getString(R.string.homework_already_answer), text(answeredRow, R.id.homeworkStatusTV));
        // the answered row, recycled for the unanswered item
        assertEquals("未作答", text(listView.getAdapter().getView(1, answeredRow, listView), R.id.homeworkStatusTV));

        click(homework, R.id.submitBtn);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // With only one of the two items answered, submitting first asks for confirmation; the
        // negative button cancels, so nothing is sent yet.
        assertEquals("没有答完整，确定提交吗？", shadowOf(confirm).getMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        clickRow(homework, 1);
        HomeworkDetailActivity second = next(homework, HomeworkDetailActivity.class);
        click(second, R.id.answerIV);
        supplyPicture(second);
        click(second, R.id.saveBtn);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(homework);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(homework);
        click(homework, R.id.submitBtn);
        waitToast("提交成功！");
        // ListView.getCount includes headers and footers, so equal counts show that the submit
        // added none.
        assertEquals(listView.getAdapter().getCount(), listView.getCount());
        waitFor(() -> text(homework, R.id.submitBtn).equals("已提交"));
        assertFalse(homework.findViewById(R.id.submitBtn).isEnabled());
        JsonObject answers = first("submissions").getAsJsonObject("answers");
        // The server's submission holds an answer under keys 1 and 2, one per item.
        assertEquals("[1, 2]", answers.keySet().toString());
        // The stored value for item 2 names the file that the detail screen downloads into its
        // cache folder below.
        String answerID = answers.get("2").getAsString();

        clickRow(homework, 1);
        HomeworkDetailActivity submitted = next(homework, HomeworkDetailActivity.class);
        // A submitted item opens read-only, with the save button invisible.
        assertEquals(View.INVISIBLE, submitted.findViewById(R.id.saveBtn).getVisibility());
        File downloaded = new File(submitted.getExternalFilesDir(null), "cache/" + answerID);
        // The download is complete once the file is as long as the sample picture that was
        // uploaded.
        waitFor(() -> downloaded.length() == new File("stubs/server/sample/files/picture.png").length());
    }

    @Test
    public void questionsListPostAndDetail() {
        CourseDetailActivity detail = detail(login());
        click(detail, R.id.quizLL);
        QuestionActivity questions = next(detail, QuestionActivity.class);
        ListView listView = questions.findViewById(R.id.listView);
        // The test data already holds one answered question for this student.
        waitFor(() -> listView.getAdapter().getCount() == 1);
        assertEquals("已回复", text(row(questions, 0), R.id.questionStatusTV));
        click(questions, R.id.addBtn);
        Activity ask = next(questions, NewQuestionActivity.class);
        click(ask, R.id.submitBtn);
        assertEquals("什么都还没输入哦！", ShadowToast.getTextOfLatestToast());
        // Builds 71 copies of one character, one over the 70-character limit; the toast reports
        // the count.
        type(ask, R.id.questionET, new String(new char[71]).replace('\0', '问'));
        click(ask, R.id.submitBtn);
        assertEquals("问题最多70字，当前字数：71", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.questionET, "链表和数组的区别？");
        click(ask, R.id.submitBtn);
        waitToast("提交成功！");
        // The form's result is handed back, so the list reloads and shows the new question second.
        deliver(questions, ask);
        waitFor(() -> listView.getAdapter().getCount() == 2);
        assertEquals("未回复", text(row(questions, 1), R.id.questionStatusTV));
        // Reusing the answered row for the new item must reset its status text rather than keep
        // the old one.
        assertEquals("未回复", text(listView.getAdapter().getView(1, row(questions, 0), listView), R.id.questionStatusTV));
        clickRow(questions, 1);
        View asked = next(questions, QuestionDetailActivity.class).getWindow().getDecorView();
        assertEquals("链表和数组的区别？", text(asked, R.id.questionTV));
        // An unanswered question hides the answer view instead of showing it empty.
        assertEquals(View.INVISIBLE, asked.findViewById(R.id.answerTV).getVisibility());
        clickRow(questions, 0);
        View answered = next(questions, QuestionDetailActivity.class).getWindow().getDecorView();
        assertEquals("a.", text(answered, R.id.answerTV));

        // back from the form while the server is away: the cleared list is shown empty
        server.stop();
        click(questions, R.id.addBtn);
        Activity left = next(questions, NewQuestionActivity.class);
        click(left, R.id.backBtn);
        deliver(questions, left);
        // The loading view is gone once the failed reload has been handled, the point at which the
        // list can be checked.
        waitFor(() -> questions.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(0, listView.getCount());
    }

    /** Plays the scanner: the Course tab's scan button, then a scanned text comes back. */
    private static void scan(TabActivity tabs, String contents) {
        CourseTest.courseList(tabs);
        click(tabs, R.id.scanBtn);
        Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        // Clearing the queue drops the scanner's intent, so next() afterwards sees only what the
        // scan result started.
        shadowOf(tabs).clearNextStartedActivities();
        shadowOf(tabs).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        waitFor(() -> true);
    }

    private InteractionActivity answer(InteractionActivity interaction, int option) {
        // The question text appears once the interaction has loaded from the server.
        waitFor(() -> text(interaction, R.id.questionTV).equals("栈的特点是？"));
        assertEquals(View.VISIBLE, interaction.findViewById(R.id.optionDBtn).getVisibility());
        click(interaction, option);
        // Waits until the server has recorded an answer, so later reads of interactionAnswers see
        // it.
        waitFor(() -> server.data().getAsJsonArray("interactionAnswers").size() > 0);
        return interaction;
    }

    @Test
    public void scannedInteractionIsAnsweredRightOrShowsRightOption() throws Exception {
        TabActivity tabs = login();
        // Encrypted with the app's DES3 like a real code; in these tests a 1 in the second field
        // leads to InteractionActivity, while the check-in tests below use 0 there.
        scan(tabs, DES3.encrypt("wuhuo%1%1%exampleuser"));
        InteractionActivity right = answer(next(tabs, InteractionActivity.class), R.id.optionBBtn);
        ImageView mark = right.findViewById(R.id.isRightIV);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The right-answer mark is told apart by the colour of pixel (24, 24), an opaque green
        // ARGB value.
        assertEquals(0xFF4CAF50, ((BitmapDrawable) mark.getDrawable()).getBitmap().getPixel(24, 24));
        assertEquals("Y", first("interactionAnswers").get("isRight").getAsString());
        // Once an answer is given, the options are disabled.
        assertFalse(right.findViewById(R.id.optionABtn).isEnabled());

        // Removing the recorded answer lets a directly built activity answer the same interaction
        // again.
        server.data().getAsJsonArray("interactionAnswers").remove(0);
        Intent intent = new Intent(tabs, InteractionActivity.class).putExtra("interactionID", "1");
        InteractionActivity wrong = answer(Robolectric.buildActivity(InteractionActivity.class, intent).setup().get(), R.id.optionABtn);
        // A wrong choice shows the right option instead of the mark.
        assertEquals("正确答案：B", text(wrong, R.id.rightOptionTV));
        assertEquals("N", first("interactionAnswers").get("isRight").getAsString());
    }

    @Test
    public void foreignCodesAreRefused() throws Exception {
        TabActivity tabs = login();
        // Three refused codes: plain text that is not encrypted, an encrypted code whose last
        // field differs, and one that lacks its last field.
        for (String code : new String[]{"hello", DES3.encrypt("wuhuo%1%1%someone"), DES3.encrypt("wuhuo%1%1")}) {
            // Resetting toasts means each pass checks only the toast from its own scan.
            ShadowToast.reset();
            scan(tabs, code);
            assertEquals("请扫描正确的无惑课堂二维码！", ShadowToast.getTextOfLatestToast());
            // Nothing was started, so the refusal happens before any screen opens.
            assertEquals(null, shadowOf(tabs).getNextStartedActivity());
        }
    }

    /** Plays the system's Bluetooth dialogs: switched on (if asked) and discoverable. */
    private static void bluetoothOnAndDiscoverable(TabActivity tabs) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        // When the first request asks to enable Bluetooth, the shadow adapter is switched on
        // before the result is returned, and the discoverable request follows.
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.getAction())) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(tabs).receiveResult(request, Activity.RESULT_OK, null);
            request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        }
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        // For the discoverable request, the system reports the discoverable duration in seconds as
        // the result code, not RESULT_OK.
        shadowOf(tabs).receiveResult(request, 300, null);
        waitFor(() -> true);
    }

    /** Delivers the server's queued push for the student, as the push service would. */
    private void deliverPush() {
        // The queued extras become a JPush notification broadcast sent only to the app's package.
        String extras = server.takePush("2018001");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .setPackage("cn.soltetro.smartclassroom").putExtra(JPushInterface.EXTRA_EXTRA, extras));
        waitFor(() -> true);
    }

    @Test
    public void scannedCheckInIsSentAndPushedResultCloses() throws Exception {
        TabActivity tabs = login();
        scan(tabs, DES3.encrypt("wuhuo%0%1,数据结构%exampleuser"));
        bluetoothOnAndDiscoverable(tabs);
        // The confirmation dialog shows the Bluetooth address stored at login.
        assertEquals("AA:BB:CC:DD:EE:01", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        CheckInActivity checkIn = next(tabs, CheckInActivity.class);
        View root = checkIn.getWindow().getDecorView();
        assertEquals("数据结构", text(root, R.id.courseNameTV));
        // The countdown text ending in 秒 shows that the timer is running.
        waitFor(() -> text(root, R.id.timeTV).endsWith("秒"));
        // The server has already recorded the student as present before any push arrives.
        assertTrue(first("checkinRecords").get("present").getAsBoolean());
        deliverPush();
        assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(checkIn.isFinishing());

        // another device's address: the server's push says it failed
        prefs().edit().putString("bluetoothMAC", "11:22:33:44:55:66").commit();
        // Built directly with the extras a scan would pass, so no second scan is needed.
        Intent intent = new Intent(tabs, CheckInActivity.class).putExtra("checkInID", "1").putExtra("courseName", "数据结构");
        CheckInActivity other = Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
        // A second record confirms that this check-in reached the server before its push is
        // delivered.
        waitFor(() -> server.data().getAsJsonArray("checkinRecords").size() == 2);
        deliverPush();
        assertEquals("签到失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }

    @Test
    public void checkInNeedsStoredAddress() throws Exception {
        TabActivity tabs = login();
        // An empty stored address stops the check-in after the Bluetooth dialogs, and no record
        // reaches the server.
        prefs().edit().putString("bluetoothMAC", "").commit();
        scan(tabs, DES3.encrypt("wuhuo%0%1,数据结构%exampleuser"));
        bluetoothOnAndDiscoverable(tabs);
        assertEquals("请先在<我的>蓝牙设置里上传蓝牙地址！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.data().getAsJsonArray("checkinRecords").size());
    }

    private static void assertStatistic(TabActivity tabs, int notDone, int done, String... courseRows) {
        waitFor(() -> tabs.findViewById(R.id.loading).getVisibility() == View.GONE
                && text(tabs, R.id.totalValue).equals(String.valueOf(notDone + done)));
        View nonComplete = tabs.findViewById(R.id.nonCompleteValue);
        View complete = tabs.findViewById(R.id.completeValue);
        assertEquals(notDone + " " + done, text(nonComplete, R.id.nonCompleteValue) + " " + text(complete, R.id.completeValue));
        // Max with 1 avoids dividing by zero when there is nothing to count; bars share a height
        // of 80, so 1 not done and 0 done gives heights 80 and 0.
        int all = Math.max(notDone + done, 1);
        assertEquals(80 * notDone / all, nonComplete.getLayoutParams().height);
        assertEquals(80 * done / all, complete.getLayoutParams().height);
        LinearLayout rows = tabs.findViewById(R.id.fromCourseLL);
        assertEquals(courseRows.length, rows.getChildCount());
        for (int i = 0; i < courseRows.length; i++) {
            View row = rows.getChildAt(i);
            // Each course row reads as name, counts, then the two bar widths, so "数据结构 1 0 300 0"
            // puts the whole width of 300 on the not-done bar.
            assertEquals(courseRows[i], text(row, R.id.courseNameTV) + " " + text(row, R.id.nonCompleteTV) + " " + text(row, R.id.completeTV)
                    + " " + row.findViewById(R.id.nonCompleteValue).getLayoutParams().width + " " + row.findViewById(R.id.completeValue).getLayoutParams().width);
        }
    }

    @Test
    public void statisticsCountWhatTheStudentDid() {
        TabActivity tabs = login();
        Intent intent = new Intent(tabs, InteractionActivity.class).putExtra("interactionID", "1");
        // One interaction is answered first, so the interaction view below counts it as done.
        answer(Robolectric.buildActivity(InteractionActivity.class, intent).setup().get(), R.id.optionCBtn);
        tab(tabs, R.id.tab2);
        // The tab opens showing one task not done; the interaction button then shows one done, and
        // the preview and homework buttons each show one not done.
        assertStatistic(tabs, 1, 0, "数据结构 1 0 300 0");
        click(tabs, R.id.interactionBtn);
        assertStatistic(tabs, 0, 1, "数据结构 0 1 0 300");
        click(tabs, R.id.previewBtn);
        assertStatistic(tabs, 1, 0, "数据结构 1 0 300 0");
        click(tabs, R.id.homeworkBtn);
        assertStatistic(tabs, 1, 0, "数据结构 1 0 300 0");
    }

    @Test
    public void statisticsWithNothingToCount() {
        // With the data's second student, the totals are 0 and no course rows are added.
        TabActivity tabs = login("13800000002", "12345678");
        tab(tabs, R.id.tab2);
        assertStatistic(tabs, 0, 0);
    }
}
