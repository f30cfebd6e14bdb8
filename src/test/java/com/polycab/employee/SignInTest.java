package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
    @Test
    public void signInOpensTheDashboard() {
        LoginActivity login = (LoginActivity) AppDriver.launch();
        Activity next = AppDriver.signIn(login, "E100", "Pass@100");
        assertNotNull("nothing opened after sign-in", next);
        assertEquals(DashBoardActivity.class, next.getClass());
        System.out.println(AppDriver.screenTexts(next));
    }
}
