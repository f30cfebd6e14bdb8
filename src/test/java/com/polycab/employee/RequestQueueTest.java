/*
 * Sends one JSON POST through the app's shared request queue to a stub server started for the
 * test, and checks that the reply handed to the success listener has status SUCCESS. The app is
 * pointed at the server's base URL before the request is queued. The server is stopped in the
 * finally block even when an assertion fails.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.volley.Request;
import com.norbetix.xmw.constants.XmwcsConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    @Test
    public void jsonRequestReachesTheServerAndItsReplyComesBack() throws Exception {
        StubServer server = AppDriver.startServer();
        try {
            AppDriver.useServer(server.baseUrl());
            JSONObject body = new JSONObject("{\"opcode\":\"userexist\",\"authToken\":\"\",\"data\":{\"registry_id\":\"E100\"}}");
            // A one-element array lets the listener lambda store the reply, since a lambda can
            // only capture effectively final locals.
            final JSONObject[] reply = new JSONObject[1];
            RequestQueueHolder.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(
                    new JsonRequest(Request.Method.POST, XmwcsConstant.URL_GET_OTP, body, r -> reply[0] = r, e -> { }));
            AppDriver.waitFor(() -> reply[0] != null);
            assertNotNull("no reply reached the listener", reply[0]);
            assertEquals("SUCCESS", reply[0].getString("status"));
        } finally {
            server.stop();
        }
    }
}
