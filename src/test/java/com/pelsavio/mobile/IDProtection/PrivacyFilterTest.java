/*
 * Drives the privacy filter through the script's "PrivacyFilter" module while MainActivity runs.
 * It covers the VPN consent dialog, the start and stop of ContentShieldService, the DNS, HTTP and
 * connection verdicts that PacketEngine's up-calls get from the running service, and the history
 * that the app's Room database keeps and reports. setUp starts the activity for every test, and
 * tearDown calls stopVPN so the next test begins with no tunnel. Tests that need verdicts first
 * call startWithConsentGiven, because PacketEngine looks up the live ContentShieldService
 * instance.
 */
package com.pelsavio.mobile.IDProtection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState;
import com.pelsavio.standin.StandInServer;
import com.pelsavio.tmmssuite.wtp.database.WtpDao;
import com.pelsavio.tmmssuite.wtp.database.WtpDataBase;
import com.pelsavio.tmmssuite.wtp.database.entity.WtpHistoryEntry;
import com.pelsavio.trendvpn.core.VpnUrlChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PrivacyFilterTest {
    /**
     * One hour in milliseconds (3,600,000): it opens the history query window, backdates an entry
     * eight days and moves the hit-feedback timestamp seven hours back.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.start(new Intent(host.app, MainActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        host.call("PrivacyFilter", "stopVPN");
        // runStarted then processes what stopVPN asked for; the stop test finds the service's own
        // stop in the same list.
        host.runStarted();
    }

    private boolean vpnOn() throws Exception {
        // The value is unboxed from Boolean, so a null answer from getIsVPNTurnedOn would fail
        // here rather than read as off.
        return (Boolean) host.call("PrivacyFilter", "getIsVPNTurnedOn").value;
    }

    private void startWithConsentGiven() throws Exception {
        // A null prepare result makes VpnService.prepare report consent as already given, so
        // startVPN goes straight to the service and no ConfirmDialog appears.
        ShadowVpnService.setPrepareResult(null);
        host.call("PrivacyFilter", "startVPN");
        host.runStarted();
    }

    @Test
    public void startVpnAsksConsentThenBuildsTheTunnel() throws Exception {
        host.call("PrivacyFilter", "startVPN");
        // Without consent the first start only opens the ConfirmDialog activity.
        assertTrue(host.runStarted().contains("started activity .ConfirmDialog"));
        // A cancelled dialog must start nothing named ContentShieldService and leave the VPN
        // reported off.
        host.answer(Activity.RESULT_CANCELED);
        assertFalse(String.join("\n", host.runStarted()).contains("ContentShieldService"));
        assertFalse(vpnOn());

        host.call("PrivacyFilter", "startVPN");
        host.runStarted();
        // Consent is recorded only after the second dialog opens and before RESULT_OK arrives, so
        // the answer's own check of consent passes.
        ShadowVpnService.setPrepareResult(null);
        host.answer(Activity.RESULT_OK);
        String started = host.runStarted().get(0);
        // The service start is the first entry, with extra_action=1 and an extra_apps list holding
        // just this app's package.
        assertTrue(started.startsWith("started service com.pelsavio.trendvpn.core.ContentShieldService extra_action=1"));
        assertTrue(started, started.contains(" extra_apps=[com.pelsavio.mobile.IDProtection] "));
        assertTrue(vpnOn());
        // The same protection preference the boot test sets before its reboot broadcasts.
        assertTrue(AppState.getProtectionPreference(host.app));
    }

    @Test
    public void urlCheckerTakesTheSystemsStickyRestart() {
        // The system recreates a killed sticky service and starts it with a null intent.
        assertEquals(Service.START_STICKY, Robolectric.buildService(VpnUrlChecker.class).create().get().onStartCommand(null, 0, 1));
    }

    @Test
    public void stopVpnStopsTheServiceAndTheWish() throws Exception {
        startWithConsentGiven();
        assertTrue(vpnOn());
        host.call("PrivacyFilter", "stopVPN");
        // The service stops itself, and the cleared preference keeps a later boot from starting it
        // again.
        assertTrue(host.runStarted().contains("stopped service com.pelsavio.trendvpn.core.ContentShieldService (itself)"));
        assertFalse(vpnOn());
        assertFalse(AppState.getProtectionPreference(host.app));
    }

    @Test
    public void trackerQueriesAreBlockedUnlessAllowedAndRecorded() throws Exception {
        startWithConsentGiven();
        // The window starts an hour back, so the history query below covers every entry this test
        // writes.
        long before = System.currentTimeMillis() - HOUR;
        // dns answers true when the query is blocked.
        assertTrue(PacketEngine.dns("tracker.example.com"));
        assertFalse(PacketEngine.dns("www.example.com"));
        // commit rather than apply, so the allow list is written before the next up-call reads
        // NETWORK_PREF.
        host.app.getSharedPreferences("NETWORK_PREF", Context.MODE_PRIVATE).edit()
                .putString("kTMBSAllowList", "[\"pixel.example.org\"]").commit();
        assertFalse(PacketEngine.dns("pixel.example.org"));
        assertTrue(PacketEngine.dns("metrics.example.net"));

        // Room refuses the main thread, so the query runs through onDiskThread; entries whose url
        // does not start with "Example " come from other domains and are dropped.
        List<WtpHistoryEntry> recorded = onDiskThread(dao -> dao.getHistoryIncludePurgedBetween(before, System.currentTimeMillis()));
        recorded.removeIf(entry -> !entry.getUrl().startsWith("Example "));
        assertEquals(2, recorded.size());
        // The two kept entries come in blocking order, with the owner name in the url field, the
        // category in pkgName and a numeric type.
        assertEquals("Example Ads Inc.", recorded.get(0).getUrl());
        assertEquals("Advertising", recorded.get(0).getPkgName());
        assertEquals(1001, recorded.get(0).getType());
        assertEquals("Example Analytics Ltd.", recorded.get(1).getUrl());
    }

    @Test
    public void httpGetsTheBlockPageAndEncryptedDnsIsRefused() throws Exception {
        startWithConsentGiven();
        // http returns the raw response that the engine answers instead of the server; for a
        // blocked host it is a 200 whose body is the BlockPage.html asset.
        String page = new String(PacketEngine.http("127.0.0.1", "http://wrs.example.com/page"), StandardCharsets.UTF_8);
        assertTrue(page.startsWith("HTTP/1.1 200 OK\r\n"));
        assertTrue(page.endsWith(new String(host.app.getAssets().open("BlockPage.html").readAllBytes(), StandardCharsets.UTF_8)));
        // null means the request goes on to the server unanswered.
        assertNull(PacketEngine.http("127.0.0.1", "http://www.example.com/"));

        // connect answers true when the connection is refused: two encrypted-DNS endpoints are
        // refused, and an ordinary host on 443 is not.
        assertTrue(PacketEngine.connect("8.8.8.8", 853, "dns.google"));
        assertTrue(PacketEngine.connect("1.1.1.1", 443, "cloudflare-dns.com"));
        assertFalse(PacketEngine.connect("127.0.0.1", 443, "www.example.com"));
    }

    @Test
    public void historySummarizesTheWeekAfterHitFeedbackAtMostEverySixHours() throws Exception {
        // now is the start of the current hour, and the third entry sits 8 × 24 hours before it,
        // outside the week that getHistory summarizes.
        long now = WtpHistoryEntry.getCurrentHourStartInMillis();
        // A random owner keeps this test's rows apart from any already in the database.
        String owner = "Owner " + UUID.randomUUID();
        onDiskThread(dao -> {
            dao.insert(new WtpHistoryEntry(owner, "Advertising", 7001, 0, 0));
            dao.insert(new WtpHistoryEntry(owner, "Advertising", 7002, 0, 0));
            dao.insert(new WtpHistoryEntry(UUID.randomUUID().toString(), "Old " + owner, "Social", 7003, 0, 0, now - 8 * 24 * HOUR, 0));
            return null;
        });
        // The server listens on the port of the TMCURL resource, where the hit feedback goes.
        StandInServer server = new StandInServer(Uri.parse(host.app.getString(R.string.TMCURL)).getPort());
        try {
            String history = host.call("PrivacyFilter", "getHistory").toString();
            // The two Advertising rows of this owner are summed into one item with count 2.
            assertTrue(history.contains("{\"tmbs_category\":\"Advertising\",\"owner\":\"" + owner + "\",\"count\":2}"));
            assertFalse(history.contains("Old " + owner));
            assertEquals(2, server.received.size());
            // The first request asks for an access token, and the second carries the week's hits:
            // 7001 is included, and the week-old 7003 is left out.
            assertEquals("POST /facade_api/v2/auth/access_token {\"username\":\"standin-username\",\"password\":\"standin-password\"}", server.received.get(0));
            assertTrue(server.received.get(1).contains("\"7001\":1") && !server.received.get(1).contains("7003"));

            host.call("PrivacyFilter", "getHistory");
            // A call within six hours of the last feedback sends nothing more.
            assertEquals(2, server.received.size());
            onDiskThread(dao -> {
                dao.insert(new WtpHistoryEntry(owner, "Advertising", 7004, 0, 0));
                return null;
            });
            host.app.getSharedPreferences("privay_filter_share_preference", Context.MODE_PRIVATE).edit()
                    .putLong("kLastExecutionTimeTMBSHitFeedback", System.currentTimeMillis() - 7 * HOUR).commit();
            host.call("PrivacyFilter", "getHistory");
            assertEquals(4, server.received.size());
            assertTrue(server.received.get(3).contains("\"7004\":1"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void bootRestartsTheVpnWithoutADialogOnlyWithConsentGiven() throws Exception {
        host.call("PrivacyFilter", "setProtectionPreference", true);
        // The preference is on but consent is not given, so the boot must neither start the
        // service nor report the VPN on.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idle();
        assertFalse(String.join("\n", host.runStarted()).contains("ContentShieldService"));
        assertFalse(vpnOn());

        ShadowVpnService.setPrepareResult(null);
        // With consent given, the same boot broadcast starts the service at once and never shows
        // the dialog.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idle();
        List<String> started = host.runStarted();
        assertTrue(started.get(0).startsWith("started service com.pelsavio.trendvpn.core.ContentShieldService extra_action=1"));
        assertFalse(String.join("\n", started).contains(".ConfirmDialog"));
        assertTrue(vpnOn());
    }

    /**
     * The shape of a piece of work run against the DAO that returns a value.
     */
    private interface DaoWork<T> {
        T run(WtpDao dao);
    }

    /** Room refuses the main thread: the app's own history database on a disk thread. */
    private <T> T onDiskThread(DaoWork<T> work) throws Exception {
        WtpDao dao = WtpDataBase.getInstance(host.app).getDao();
        // The DAO is fetched on the test thread and used on a new single-thread executor; get()
        // blocks until the work ends and rethrows its failure wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() -> work.run(dao)).get();
    }
}
