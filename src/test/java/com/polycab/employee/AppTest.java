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
        // Each test has its own external storage folder, while the file provider keeps the folders
        // it has read in a static cache.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
