package com.polycab.employee;

import android.app.Activity;

import com.norbetix.polycab.employee.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, not a test (README: mvn -B test -Dtest=AppHost): launches the
 * launcher activity, lets the splash hand over and prints what the screen shows. -Dapp.server sets
 * the server address; -Dapp.user and -Dapp.password also sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() {
        String server = System.getProperty("app.server");
        if (server != null) AppDriver.useServer(server);
        Activity screen = AppDriver.launch();
        show(screen);
        String user = System.getProperty("app.user");
        if (user != null && screen instanceof LoginActivity) {
            screen = AppDriver.signIn((LoginActivity) screen, user, System.getProperty("app.password", ""));
            if (screen != null) {
                AppDriver.waitFor(() -> false);
                show(screen);
            }
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + (screen == null ? "no screen" : screen.getClass().getSimpleName()));
        if (screen != null) for (String text : AppDriver.screenTexts(screen)) System.out.println("   " + text);
    }
}
