/*
 * Exercises the Mine tab and the screens it opens against the shared test server. Each test logs
 * in, usually opens tab4, acts through the views, and then checks toasts, stored preferences and
 * the server's JSON. student() reads that JSON back to check what reached the server. Toasts for
 * input rejected before any request are read at once with ShadowToast, while answers that come
 * from the server are awaited with waitToast.
 */
package cn.soltetro.smartclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import cn.soltetro.smartclassroom.mine.AboutActivity;
import cn.soltetro.smartclassroom.mine.AboutPrivacyActivity;
import cn.soltetro.smartclassroom.mine.BluetoothAddressActivity;
import cn.soltetro.smartclassroom.mine.FeedbackActivity;
import cn.soltetro.smartclassroom.mine.ModifyPasswordActivity;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** J17, J18, J21 to J24: the Mine tab's profile, avatar, Bluetooth address, password, feedback and about. */
public class MineTest extends ClassroomTest {

    /**
     * The first student in the server's data is the account the tests log in as, whose profile,
     * avatar and Bluetooth address they compare.
     */
    private JsonObject student() {
        return server.data().getAsJsonArray("students").get(0).getAsJsonObject();
    }

    @Test
    public void profileShowsStoredStudent() {
        TabActivity tabs = login();
        tab(tabs, R.id.tab4);
        assertEquals("李明", text(tabs, R.id.nameTV));
        assertEquals("2018级软件工程1班", text(tabs, R.id.majorTV));
        assertEquals("学号：2018001", text(tabs, R.id.studentIDTV));
    }

    @Test
    public void avatarFromAlbumAndCameraIsUploadedAndShownNextTime() throws Exception {
        TabActivity tabs = login();
        // Choosing from the album and taking a photo both end in an upload; supplyPicture answers
        // the picker or the camera.
        for (int item : new int[]{R.id.fromAlbum, R.id.fromCamera}) {
            tab(tabs, R.id.tab4);
            // The avatar ID is read before each round so the wait detects a new upload rather than
            // the previous one.
            String before = student().get("avatar").getAsString();
            click(tabs, R.id.avatarIV);
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
            supplyPicture(tabs);
            waitFor(() -> !student().get("avatar").getAsString().equals(before));
            // The avatar preference must end up equal to the ID the server stored.
            waitFor(() -> student().get("avatar").getAsString().equals(prefs().getString("avatar", null)));
            assertNotNull(((ImageView) tabs.findViewById(R.id.avatarIV)).getDrawable());
        }
        // the next profile downloads the new avatar
        TabActivity again = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab(again, R.id.tab4);
        File cached = new File(again.getExternalFilesDir(null), "cache/" + prefs().getString("avatar", null));
        waitFor(cached::exists);
        assertEquals(new File("stubs/server/sample/files/picture.png").length(), cached.length());
    }

    @Test
    public void bluetoothAddressIsPrefilledClearedAndSubmittedUpperCase() {
        TabActivity tabs = login();
        tab(tabs, R.id.tab4);
        tabs.findViewById(R.id.bluetoothMACMenu).performClick();
        Activity screen = next(tabs, BluetoothAddressActivity.class);
        int[] boxes = {R.id.address1ET, R.id.address2ET, R.id.address3ET, R.id.address4ET, R.id.address5ET, R.id.address6ET};
        String[] parts = {"AA", "BB", "CC", "DD", "EE", "01"};
        // The stored address AA:BB:CC:DD:EE:01 is split into one pair per box.
        for (int i = 0; i < 6; i++) assertEquals(parts[i], text(screen, boxes[i]));
        click(screen, R.id.cleanBtn);
        for (int box : boxes) assertEquals("", text(screen, box));
        String[] typed = {"a1", "b2", "c3", "d4", "e5", "f6"};
        // Lower-case pairs are typed so the submit's upper-casing and colon joining can be seen in
        // the stored value.
        for (int i = 0; i < 6; i++) type(screen, boxes[i], typed[i]);
        click(screen, R.id.submitBtn);
        waitToast("提交成功！");
        assertEquals("A1:B2:C3:D4:E5:F6", prefs().getString("bluetoothMAC", null));
        assertEquals("A1:B2:C3:D4:E5:F6", student().get("bluetoothMAC").getAsString());
    }

    @Test
    public void bluetoothAddressRules() {
        login();
        // A stored address of only three parts cannot fill six boxes, so the screen warns and
        // leaves every box empty.
        prefs().edit().putString("bluetoothMAC", "AA:BB:CC").commit();
        Activity screen = Robolectric.buildActivity(BluetoothAddressActivity.class).setup().get();
        assertEquals("原有提交的地址有误，请重新提交！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.address1ET));
        int[] boxes = {R.id.address1ET, R.id.address2ET, R.id.address3ET, R.id.address4ET, R.id.address5ET};
        for (int box : boxes) type(screen, box, "AB");
        // The sixth box holds one character, so the address is incomplete; the loading indicator
        // staying hidden shows no request was sent.
        type(screen, R.id.address6ET, "A");
        click(screen, R.id.submitBtn);
        assertEquals("蓝牙地址没有输入完整！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }

    private static void passwords(Activity screen, String old, String new1, String new2) {
        type(screen, R.id.oldPasswordET, old);
        type(screen, R.id.newPassword1ET, new1);
        type(screen, R.id.newPassword2ET, new2);
        click(screen, R.id.submitBtn);
    }

    @Test
    public void changePasswordChecksInOrderThenNewPasswordLogsIn() {
        TabActivity tabs = login();
        tab(tabs, R.id.tab4);
        tabs.findViewById(R.id.modifyPasswordMenu).performClick();
        Activity screen = next(tabs, ModifyPasswordActivity.class);
        // Checked in order: a missing field, a new password under 8 characters ("abc" has 3), then
        // two new passwords that differ; each row breaks only its own rule.
        String[][] rules = {{"", "abcdefgh", "abcdefgh", "请输入完整信息！"}, {"12345678", "abc", "abc", "新密码最少8位！"},
                {"12345678", "abcdefgh", "abcdefgX", "两次密码不一致！"}};
        for (String[] rule : rules) {
            passwords(screen, rule[0], rule[1], rule[2]);
            assertEquals(rule[3], ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password passes the local checks and is refused by the server.
        passwords(screen, "wrongold", "abcdefgh", "abcdefgh");
        waitToast("原密码错误！");
        passwords(screen, "12345678", "abcdefgh", "abcdefgh");
        waitToast("修改成功！");
        // All three fields are cleared after a successful change.
        assertEquals("", text(screen, R.id.oldPasswordET) + text(screen, R.id.newPassword1ET) + text(screen, R.id.newPassword2ET));
        // Clearing the preferences drops the token, so the next login must succeed with the new
        // password.
        prefs().edit().clear().commit();
        login("13800000001", "abcdefgh");
        assertNotNull(prefs().getString("token", null));
    }

    @Test
    public void feedbackLimitsThenSendsAndClears() {
        TabActivity tabs = login();
        tab(tabs, R.id.tab4);
        tabs.findViewById(R.id.feedbackMenu).performClick();
        Activity screen = next(tabs, FeedbackActivity.class);
        click(screen, R.id.submitBtn);
        assertEquals("还未输入任何内容哦！", ShadowToast.getTextOfLatestToast());
        // 71 copies of one character, one over the 70-character limit; the toast reports the count
        // 71.
        type(screen, R.id.feedbackET, new String(new char[71]).replace('\0', '好'));
        click(screen, R.id.submitBtn);
        assertEquals("70字内哦！当前字数：71", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.feedbackET, "希望增加夜间模式");
        type(screen, R.id.contactET, "qq 123");
        click(screen, R.id.submitBtn);
        waitToast("提交成功！");
        // The server's first feedback entry holds the sent text and contact.
        JsonObject sent = server.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("希望增加夜间模式", sent.get("feedback").getAsString());
        assertEquals("qq 123", sent.get("contact").getAsString());
        assertEquals("", text(screen, R.id.feedbackET) + text(screen, R.id.contactET));
    }

    @Test
    public void aboutChecksVersionAndOpensPrivacy() {
        TabActivity tabs = login();
        tab(tabs, R.id.tab4);
        tabs.findViewById(R.id.aboutMenu).performClick();
        Activity about = next(tabs, AboutActivity.class);
        click(about, R.id.checkVersionMenu);
        // The server reports 1.0.2, which the app treats as newer than its own version.
        waitToast("发现新版本：1.0.2，请及时上官网下载更新！");
        server.data().addProperty("version", "1.0.0");
        click(about, R.id.checkVersionMenu);
        waitToast("当前已是最新版！");
        // Resetting the toasts keeps the earlier identical toast from satisfying the next wait, so
        // an older server version 0.9.8 must also produce it.
        ShadowToast.reset();
        server.data().addProperty("version", "0.9.8");
        click(about, R.id.checkVersionMenu);
        waitToast("当前已是最新版！");
        click(about, R.id.privacyMenu);
        assertNotNull(next(about, AboutPrivacyActivity.class).findViewById(R.id.webView));
    }
}
