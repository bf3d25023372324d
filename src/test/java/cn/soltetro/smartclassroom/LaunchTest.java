/*
 * Checks start-up and navigation: the package's launch intent resolves to LoginActivity, and after
 * login the bottom navigation shows four titled tabs. Selecting each tab yields its fragment class
 * and moves the navigation controller to that destination. A second test restarts the shared
 * server on the shipped sample data file, so login and the course list run against that data.
 */
package cn.soltetro.smartclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;

import classroomapi.ClassroomServer;

import cn.soltetro.smartclassroom.login.LoginActivity;
import cn.soltetro.smartclassroom.main.CourseActivity;
import cn.soltetro.smartclassroom.main.MineActivity;
import cn.soltetro.smartclassroom.main.SquareActivity;
import cn.soltetro.smartclassroom.main.StatisticActivity;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends ClassroomTest {

    @Test
    public void launcherIsLoginAndTabsSwitch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.soltetro.smartclassroom");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        TabActivity tabs = login();
        assertNotNull(tabs.findViewById(R.id.courseListLL));
        String[] titles = {"课程", "统计", "广场", "我的"};
        int[] items = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        for (int i = 0; i < items.length; i++) {
            View item = tabs.findViewById(R.id.nav_view).findViewById(items[i]);
            boolean shown = false;
            // A navigation item holds both a small and a large label and shows one of them
            // depending on selection, so a title counts as shown when either visible label has the
            // expected text.
            for (int label : new int[]{com.google.android.material.R.id.smallLabel, com.google.android.material.R.id.largeLabel}) {
                TextView title = item.findViewById(label);
                shown |= title.getVisibility() == View.VISIBLE && titles[i].equals(title.getText().toString());
            }
            assertTrue(titles[i] + " not shown", shown);
        }
        // tab1 comes last, so switching back to the Course tab from another tab is checked as well
        // as the other three tabs.
        Class<?>[] fragments = {StatisticActivity.class, SquareActivity.class, MineActivity.class, CourseActivity.class};
        int[] ids = {R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab1};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(fragments[i], tab(tabs, ids[i]).getClass());
            assertEquals(ids[i], Navigation.findNavController(tabs, R.id.nav_host_fragment).getCurrentDestination().getId());
        }
    }

    @Test
    public void sampleDataStudentLogsInAndSeesCourses() throws IOException {
        // The running server is stopped first so its port is free for the new one on the same
        // PORT.
        server.stop();
        server = new ClassroomServer(new File("stubs/server/sample/data.json"), PORT);
        server.start();
        LinearLayout list = CourseTest.courseList(login());
        assertEquals(1, list.getChildCount());
        assertEquals("数据结构", text(list.getChildAt(0), R.id.courseNameTV));
    }
}
