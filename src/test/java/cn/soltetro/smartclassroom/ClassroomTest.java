/*
 * Base class for the Robolectric tests. It picks a free port once, publishes the host through a
 * system property, and before each test starts a ClassroomServer over the JSON test data, stopping
 * it afterwards. The helpers type, click, read text, log in, switch tabs, hand results back and
 * play the camera, album and dialogs. Because replies come from other threads, helpers that expect
 * a change go through waitFor, which idles the main looper until a condition holds.
 */
package cn.soltetro.smartclassroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import classroomapi.ClassroomServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Runs each test against a fresh classroom API stand-in on this machine, with the test data. */
@RunWith(RobolectricTestRunner.class)
public abstract class ClassroomTest {
    /**
     * Static fields and static blocks run in text order, so this field must stay above the block
     * that reads it.
     */
    static final int PORT = freePort();

    static {
        // Set as soon as the class loads, so the value is in place before the first activity is
        // built.
        System.setProperty("classroom.host", "http://127.0.0.1:" + PORT);
    }

    protected ClassroomServer server;

    @Before
    public void startServer() throws IOException {
        // Robolectric's Toast.makeText refuses the null text that the app's shared toast is made with
        for (Class<?> base : new Class<?>[]{BaseActivity.class, BaseFragment.class}) {
            // Set again for each test, because Robolectric gives every test a new application.
            ReflectionHelpers.setStaticField(base, "toast", Toast.makeText(RuntimeEnvironment.getApplication(), "", Toast.LENGTH_SHORT));
        }
        // Each test builds a new server from the data file, so what one test writes into
        // server.data() does not reach the next.
        server = new ClassroomServer(new File("src/test/resources/data.json"), PORT);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static int freePort() {
        // Binding port 0 makes the OS choose an unused port; try-with-resources releases it so the
        // server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds: replies arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of wall time; the sleep below gives the other threads time
        // to deliver replies between idles.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes first, so a condition that is met after pending main-thread work
            // returns without sleeping; waitFor(() -> true) is therefore a single idle pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for a toast with this text. */
    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the activity that this one (or its fragments) started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also removes the intent from Robolectric's queue, so each started
        // activity can be taken only once.
        assertTrue("no activity started", intent != null && intent.getComponent() != null);
        assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
        // The new activity is built with the very intent that was started, so its extras reach it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Logs in as the test data's first student through the launcher and opens the main tabs. */
    protected TabActivity login() {
        return login("13800000001", "12345678");
    }

    protected TabActivity login(String phone, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Activity login = Robolectric.buildActivity(cn.soltetro.smartclassroom.login.LoginActivity.class).setup().get();
        type(login, R.id.phoneET, phone);
        type(login, R.id.passwordET, password);
        click(login, R.id.loginBtn);
        // The login screen finishes only after the server accepts the credentials, so this waits
        // for the reply.
        waitFor(login::isFinishing);
        return next(login, TabActivity.class);
    }

    /** Opens a bottom tab and returns its fragment. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T tab(TabActivity tabs, int id) {
        ((BottomNavigationView) tabs.findViewById(R.id.nav_view)).setSelectedItemId(id);
        // One idle pass lets the navigation's fragment transaction run before the fragment is
        // looked up.
        waitFor(() -> true);
        Fragment host = tabs.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The tab fragment is the primary navigation fragment of the nav host's child manager, not
        // of the activity's manager.
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Hands a finished activity's result back to the activity (or fragment) that started it. */
    protected static void deliver(Activity host, Activity child) {
        assertTrue(child.isFinishing());
        // Robolectric does not send results back on finish, so the child's result code and intent
        // are delivered by hand against the intent that started it.
        shadowOf(host).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true);
    }

    /** Plays the camera or the album that the activity asked for: a picture comes back. */
    protected static void supplyPicture(Activity host) throws IOException {
        waitFor(() -> true);
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        Intent result = null;
        File picture = new File("stubs/server/sample/files/picture.png");
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // For the camera, the picture is written to the Uri passed in EXTRA_OUTPUT and the
            // result intent stays null; without REPLACE_EXISTING this copy throws if that file
            // already exists.
            Files.copy(picture.toPath(), new File(output.getPath()).toPath());
        } else {
            File album = new File(host.getCacheDir(), "album.png");
            Files.copy(picture.toPath(), album.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // For the album, the picture comes back as a file-scheme Uri, the kind
            // getRealPathFromUri returns directly without a media store query.
            result = new Intent().setData(Uri.fromFile(album));
        }
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, result);
        waitFor(() -> true);
    }

    protected static void clickDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Uses the latest dialog shown; which is one of the DialogInterface.BUTTON_* constants.
        dialog.getButton(which).performClick();
        waitFor(() -> true);
    }

    protected static SharedPreferences prefs() {
        // The preferences file named "app", where the tests read and write the token and profile
        // fields.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE);
    }
}
