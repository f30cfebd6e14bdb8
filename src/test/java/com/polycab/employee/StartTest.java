/*
 * Robolectric test that launches the app through AppDriver and checks that the screen it returns
 * is LoginActivity, with the registry-id and password fields visible and both "Login" and "Forgot
 * Password?" among the texts AppDriver reads from that screen.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norbetix.polycab.employee.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherHandsOverToTheLoginScreen() {
        Activity screen = AppDriver.launch();
        assertNotNull("the splash screen started nothing", screen);
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_registry_id).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_password).getVisibility());
        List<String> texts = AppDriver.screenTexts(screen);
        // The whole text list is the failure message, so a failing run shows what the screen did
        // contain.
        assertTrue(texts.toString(), texts.contains("Login") && texts.contains("Forgot Password?"));
    }
}
