/*
 * Launches the login screen, signs in as E100 and checks that the dashboard is what opens,
 * printing its texts to standard output. It then checks that every request thread started during
 * sign-in and dashboard loading has ended.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
    @Test
    public void signInOpensTheDashboard() {
        // Threads alive before launch are recorded so only threads started by this test are
        // checked; all whose class name matches the app.login RequestThread pattern must be gone.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        LoginActivity login = (LoginActivity) AppDriver.launch();
        Activity next = AppDriver.signIn(login, "E100", "Pass@100");
        assertNotNull("nothing opened after sign-in", next);
        assertEquals(DashBoardActivity.class, next.getClass());
        System.out.println(AppDriver.screenTexts(next));
        // the thread of each sign-in and dashboard request ends once its reply has come
        assertTrue(AppDriver.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getClass().getName().matches("app\\.login\\..*RequestThread"))));
    }
}
