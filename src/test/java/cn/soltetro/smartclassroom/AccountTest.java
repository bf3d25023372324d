/*
 * Robolectric tests of account flows against the local classroom server that ClassroomTest starts.
 * They cover a login that stores the profile and token, input checks and the server's refusal, the
 * privacy page, logging out, an expired token sending the user back to the login screen, and two
 * small screens. Each test drives activities by view ID and waits on toasts or preferences,
 * because server replies arrive on other threads.
 */
package cn.soltetro.smartclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import cn.soltetro.smartclassroom.login.ForgetPasswordActivity;
import cn.soltetro.smartclassroom.login.LoginActivity;
import cn.soltetro.smartclassroom.mine.AboutActivity;
import cn.soltetro.smartclassroom.mine.AboutPrivacyActivity;
import cn.soltetro.smartclassroom.mine.ModifyPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J1, J2, J19, J20, J25: logging in and out, the privacy policy, an expired token, the phone screens. */
public class AccountTest extends ClassroomTest {

    @Test
    public void logInStoresProfileAndToken() {
        login();
        assertEquals("2018001", prefs().getString("studentID", null));
        assertEquals("李明", prefs().getString("name", null));
        assertEquals("AA:BB:CC:DD:EE:01", prefs().getString("bluetoothMAC", null));
        // Only the token's length is fixed here, not its value.
        assertEquals(36, prefs().getString("token", "").length());
    }

    @Test
    public void logInRejectsBadInputWithoutRequestAndShowsServerMessage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A ten-digit phone number and an empty password are both refused on the client: the toast
        // appears and the loading view stays hidden, showing that no request went out.
        String[][] bad = {{"1380000000", "12345678"}, {"13800000001", ""}};
        for (String[] input : bad) {
            type(login, R.id.phoneET, input[0]);
            type(login, R.id.passwordET, input[1]);
            click(login, R.id.loginBtn);
            assertEquals("请正确输入信息！", ShadowToast.getTextOfLatestToast());
            assertFalse(login.findViewById(R.id.loading).isShown());
        }
        type(login, R.id.phoneET, "13800000001");
        type(login, R.id.passwordET, "wrong");
        click(login, R.id.loginBtn);
        // The wrong password does reach the server, so its message is awaited; the screen stays
        // open and no token is stored.
        waitToast("手机号或密码错误！");
        assertFalse(login.isFinishing());
        assertNull(prefs().getString("token", null));
    }

    @Test
    public void privacyButtonOpensPolicyPage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.privacyBtn);
        Activity privacy = next(login, AboutPrivacyActivity.class);
        WebView webView = privacy.findViewById(R.id.webView);
        assertEquals("https://www.classroom-app.example/privacy.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void logOutDropsTokenEverywhere() {
        TabActivity tabs = login();
        String token = prefs().getString("token", null);
        tab(tabs, R.id.tab4);
        click(tabs, R.id.logoutBtn);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Both flags together start the login screen in a new task with the tab screens cleared
        // from the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertNull(prefs().getString("token", null));
        // the old token no longer works on the server
        prefs().edit().putString("token", token).commit();
        expiredTokenOpensLogin();
    }

    @Test
    public void expiredTokenOpensLoginWithServerMessage() {
        login();
        prefs().edit().putString("token", "expired").commit();
        expiredTokenOpensLogin();
        // the fragments handle it the same way
        prefs().edit().putString("token", "expired").commit();
        // A fresh TabActivity sends its own request with the expired token, and its fragments must
        // clear the token and start the login screen just as AboutActivity does.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        waitFor(() -> prefs().getString("token", null) == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    private void expiredTokenOpensLogin() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Checking the version serves here as a request that carries the token; the reply for a
        // bad token clears it.
        click(about, R.id.checkVersionMenu);
        waitFor(() -> prefs().getString("token", null) == null);
        // peek leaves the intent queued, so next() below can still take it and start the login
        // screen.
        Intent intent = shadowOf(about).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        next(about, LoginActivity.class);
        assertEquals("登录已失效，请重新登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgetPasswordBackClosesAndModifyPhoneSwitchesHint() {
        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        click(forget, R.id.backBtn);
        assertTrue(forget.isFinishing());
        Activity phone = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
        click(phone, R.id.submitBtn);
        // A submit with nothing entered switches the old-phone field's hint to the new-phone hint.
        assertEquals(phone.getString(R.string.new_phone_hint), ((EditText) phone.findViewById(R.id.oldPhoneET)).getHint().toString());
    }
}
