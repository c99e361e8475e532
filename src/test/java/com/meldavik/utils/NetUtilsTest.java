/*
 * Tests NetUtils' report: the JSON that getSendData builds, and the post that authByHttpPost sends
 * to the URL held in the NetUtils.AUTH_URL_PROPERTY system property. AuthServer answers the post
 * on the loopback address. tearDown clears the property so later tests fall back to whatever
 * NetUtils uses without it.
 */
package com.meldavik.utils;

import static org.junit.Assert.assertEquals;

import com.meldavik.stubs.AuthServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @After
    public void tearDown() {
        System.clearProperty(NetUtils.AUTH_URL_PROPERTY);
    }

    private static void pointAt(int port) {
        System.setProperty(NetUtils.AUTH_URL_PROPERTY, "http://127.0.0.1:" + port + AuthServer.PATH);
    }

    @Test
    public void reportIsPostedAndRefused() throws Exception {
        NetUtils netUtils = new NetUtils();
        // The five arguments map in order to the keys appId, type, code, version and deviceName.
        String param = netUtils.getSendData("app-1", 2, "-19", "1.0.0.1", "robolectric");
        JSONObject json = new JSONObject(param);
        assertEquals("app-1", json.getString("appId"));
        assertEquals(2, json.getInt("type"));
        assertEquals("-19", json.getString("code"));
        assertEquals("1.0.0.1", json.getString("version"));
        assertEquals("robolectric", json.getString("deviceName"));

        // Port 0 lets the server take any free port.
        HttpServer server = AuthServer.start(0);
        try {
            pointAt(server.getAddress().getPort());
            netUtils.authByHttpPost(param);
            // AuthServer answers 400 unless reqJson is present and holds valid Base64, so 200
            // shows that NetUtils sent it that way. The body comes URL-encoded, yet it matches
            // REFUSAL in plain text.
            assertEquals(200, netUtils.getHttpStatus());
            assertEquals(AuthServer.REFUSAL, netUtils.getResponse().trim());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerGivesMinusOne() throws Exception {
        // Binding a free port and then closing it leaves a port that nothing listens on, so the
        // post fails and the status is -1.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        pointAt(port);
        NetUtils netUtils = new NetUtils();
        netUtils.authByHttpPost("{}");
        assertEquals(-1, netUtils.getHttpStatus());
    }
}
