/*
 * Tests the panel registration. An install referrer holding a valid code is stored and registered,
 * and a stored code and cached GUID are sent when the app starts. The GUID stays cached when
 * registration is refused or fails, and codes must pass a length and checksum rule. setUp starts a
 * local HTTP server from PanelApiServer and points the "p3rform.webapi.base" property at it;
 * tearDown clears the property and stops the server. Registration tasks run at once, but their
 * results go to the main looper, so each check follows an idle of that looper, and successful
 * registrations appear in PanelApiServer.REGISTRATIONS as "GUID code".
 */
package com.alvonia.insight.p3rform.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alvonia.insight.p3rform.AppSettings;
import com.alvonia.insight.p3rform.gui.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.umlaut.crowd.InsightCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Executor;

import panelapi.PanelApiServer;

/** The install referrer code and the GUID registration with the panel web API, and the code rules. */
@RunWith(RobolectricTestRunner.class)
public class PanelRegistrationManagerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Built over the same application the app under test runs in; the tests seed the code, the
     * cached GUID and the consent through it and read back what the app stored.
     */
    private final AppSettings mSettings = new AppSettings(mApp);

    private HttpServer mServer;

    @Before
    public void setUp() throws IOException {
        mServer = startPanelApi();
    }

    @After
    public void tearDown() {
        // Cleared so the address of this test's server does not carry over into a later test.
        System.clearProperty("p3rform.webapi.base");
        mServer.stop(0);
    }

    /** Starts the panel API stand-in for the app; registration tasks run at once, their results wait for the main looper. */
    public static HttpServer startPanelApi() throws IOException {
        // Port 0 lets the system pick a free port, so the actual port is read back from the
        // server's address on the next line.
        HttpServer server = PanelApiServer.start(0);
        System.setProperty("p3rform.webapi.base", "http://127.0.0.1:" + server.getAddress().getPort());
        // Runs each task body on the calling thread inside execute, so the HTTP request has
        // finished when the call that started the task returns; only the posted result still waits
        // for an idle.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        return server;
    }

    /** A code with a good checksum: SHA-1 hex characters 0 and 5 of the last 8 characters, then those. */
    public static String validCode(String last8) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(last8.getBytes(StandardCharsets.UTF_8));
        // %040x zero-pads to 40 hex digits. Without it, a digest whose leading bits are zero would
        // format shorter and shift characters 0 and 5.
        String hex = String.format("%040x", new BigInteger(1, digest));
        // Two check characters plus the eight given ones make the 10-character length the rule
        // test below requires.
        return "" + hex.charAt(0) + hex.charAt(5) + last8;
    }

    /** Hands the referrer broadcast to the receivers the manifest declares for it, as the system does. */
    private void deliverReferrer(String referrer) throws Exception {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
        // Resolves receivers from the manifest rather than naming a class, so the test breaks if
        // the declaration for this action is removed.
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match, so a missing or duplicate declaration fails here.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(mApp, intent);
        // Runs what onReceive posted, including the result of the registration it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedCodeAndGuidAreRegisteredAtStartAndGuidCleared() throws Exception {
        String code = validCode("12345678");
        mSettings.setPanelRegistrationCode(code);
        mSettings.setPanelRegistrationManagerCachedGuid(InsightCore.getGUID());
        mSettings.setAckPrivacy(true);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        // With consent and permissions granted, starting the activity is what sends the stored
        // code together with the cached GUID.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PanelApiServer.REGISTRATIONS.contains(InsightCore.getGUID() + " " + code));
        // A successful registration leaves an empty cached GUID.
        assertEquals("", mSettings.getPanelRegistrationManagerCachedGuid());
    }

    @Test
    public void validReferrerIsStoredAndRegisteredOtherReferrerIgnored() throws Exception {
        // After the consent the GUID waits for a code.
        mSettings.setPanelRegistrationManagerCachedGuid(InsightCore.getGUID());
        // A referrer that is not a valid code is neither stored nor registered, and the cached
        // GUID keeps waiting.
        deliverReferrer("utm_source=google");
        assertEquals("", mSettings.getPanelRegistrationCode());
        assertEquals(InsightCore.getGUID(), mSettings.getPanelRegistrationManagerCachedGuid());

        String code = validCode("campaign");
        // A referrer that is a valid code is stored as the code and sent with the cached GUID
        // right away.
        deliverReferrer(code);
        assertEquals(code, mSettings.getPanelRegistrationCode());
        assertTrue(PanelApiServer.REGISTRATIONS.contains(InsightCore.getGUID() + " " + code));
    }

    @Test
    public void guidStaysWhenServerSaysNoOrCannotBeReached() throws Exception {
        // Answers every path with HTTP 200 and success false, so a refusal by the server is
        // checked apart from a failed connection.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = "{\"success\":false}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        refusing.start();
        // Replaces the address set in setUp, so registration reaches the refusing server.
        System.setProperty("p3rform.webapi.base", "http://127.0.0.1:" + refusing.getAddress().getPort());
        mSettings.setPanelRegistrationCode(validCode("12345678"));

        PanelRegistrationManager.registerGuid("guid-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("guid-1", mSettings.getPanelRegistrationManagerCachedGuid());

        // With the server stopped, the next attempt cannot connect at all.
        refusing.stop(0);
        PanelRegistrationManager.registerCachedGuid();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("guid-1", mSettings.getPanelRegistrationManagerCachedGuid());
    }

    @Test
    public void codesNeedTenCharactersAndTheChecksumExceptTheSpecialCode() throws Exception {
        String code = validCode("abcd1234");
        assertTrue(PanelRegistrationManager.isValidCode(code));
        assertTrue(PanelRegistrationManager.isValidCode("7770007770"));
        // Swaps only the first check character between '0' and '1'. That always changes it and
        // keeps the length at 10, so only the checksum fails.
        String otherToken = (code.charAt(0) == '0' ? "1" : "0") + code.substring(1);
        assertFalse(PanelRegistrationManager.isValidCode(otherToken));
        // Nine characters, one short.
        assertFalse(PanelRegistrationManager.isValidCode(code.substring(0, 9)));
        // Eleven characters, one too many, even though the first ten are valid.
        assertFalse(PanelRegistrationManager.isValidCode(code + "0"));
    }
}
