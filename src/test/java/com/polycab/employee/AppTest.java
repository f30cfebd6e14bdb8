package com.polycab.employee;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** A test from the app's start: the stand-in server runs for each test, and the app's server setting points at it. */
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.useServer(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
