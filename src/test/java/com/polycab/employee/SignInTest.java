package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.useServer(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInOpensTheDashboard() {
        LoginActivity login = (LoginActivity) AppDriver.launch();
        Activity next = AppDriver.signIn(login, "E100", "Pass@100");
        assertNotNull("nothing opened after sign-in", next);
        assertEquals(DashBoardActivity.class, next.getClass());
        System.out.println(AppDriver.screenTexts(next));
    }
}
