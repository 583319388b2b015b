/*
 * Robolectric tests for the in-app ad layer, run against a local PlatformServer that serves the ad
 * config and records the logs posted to it. setUp points the ad server URL at a new server and
 * resets the shared game info and GDPR consent, which some tests change. tearDown stops the server
 * and clears the URL. Asynchronous APIs are driven through call: it hands in a callback that
 * writes to an AtomicReference, and await turns the main looper until that reference is set.
 * logged and logs poll the server's received logs the same way. Page builds the SDK's own video ad
 * as shown on screen: host activity, ad activity, web view and its JavaScript bridge.
 */
package com.galvano.platform.iaa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.admob.AdmobMediationImpl;
import com.galvano.platform.iaa.gdpr.GDPRManager;
import com.galvano.platform.iaa.joyple.JoypleAdImpl;
import com.galvano.platform.iaa.joyple.internal.JoypleAdActivity;
import com.galvano.platform.iaa.joyple.internal.JoypleAdResultActivity;
import com.galvano.platform.iaa.joyple.internal.RewardedAdView;
import com.galvano.platform.iaa.max.MaxMediationImpl;
import com.galvano.platform.iaa.model.JoypleIAAData;
import com.galvano.platform.iaa.model.JoypleIAAJoypleData;
import com.galvano.platform.iaa.model.JoypleIAAMediationData;
import com.galvano.platform.iaa.model.JoypleRewardItem;
import com.galvano.platform.iaa.net.JoypleIAAServerApi;
import com.galvano.platform.user.JoypleGameCharacter;
import com.google.android.gms.ads.FullScreenAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JoypleIAATest {
    /**
     * The same URL is registered with ShadowMediaPlayer and placed in the ad data, so the player
     * finds media info for it.
     */
    private static final String VIDEO = "https://cdn.example/v.mp4";
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(PlatformServer.DEFAULT_DATA);
        JoypleServer.getInstance().setIAAServerUrl(server.url());
        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        // admob switches this to true. It is reset here before every test.
        info.setLiveServer(false);
        info.setIAAUserKey("u1");
        // With no character set, logs carry an empty character_id until serverApi sets one.
        info.setIAAGameCharacterInfo(null);
        // Consent is reset because max sets it missing during its run.
        GDPRManager.setConsentMissing(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the URL stops a later test from reaching a stopped server.
        JoypleServer.getInstance().setIAAServerUrl("");
    }

    // Job 1: the server API's answers, errors, header and logs; GDPR data is never logged.
    @Test
    public void serverApi() throws Exception {
        JoypleResult<JSONObject> init = call(JoypleIAAServerApi.INSTANCE::init);
        // The default data offers three ad networks.
        assertEquals(3, init.getContent().getJSONArray("ad_networks").length());

        // Starting and at once stopping a server gives a URL that no longer answers. The load
        // fails with -1 and an error message, then the working URL is put back.
        PlatformServer gone = PlatformServer.start(PlatformServer.DEFAULT_DATA);
        gone.stop();
        JoypleServer.getInstance().setIAAServerUrl(gone.url());
        JoypleResult<JSONObject> noServer = call(cb -> JoypleIAAServerApi.INSTANCE.loadJoypleAd("max-rewarded", cb));
        assertFail(-1, noServer);
        assertNotNull(noServer.getErrorMessage());
        JoypleServer.getInstance().setIAAServerUrl(server.url());

        JoypleIAAServerApi.INSTANCE.logAdSkipEvent(AdSkipEventType.NO_FILL, "shop");
        // Both events on GDPR-flagged data are expected to send no log. Only the skip event and
        // the two failures below are counted.
        JoypleIAAData gdpr = maxData("{\"is_gdpr_data\":true,\"log_id\":\"gdpr\"}");
        JoypleIAAServerApi.INSTANCE.logEvent(gdpr, AdEventType.SHOWED);
        JoypleIAAServerApi.INSTANCE.logEventWithShowFailed(gdpr, JoypleResult.GetFailResult(-1, "x"));
        // The character is set after the skip event, so c9 appears in the later logs while the
        // skip log has an empty character_id.
        JoypleGameInfoManager.GetInstance().setIAAGameCharacterInfo(new JoypleGameCharacter("c9"));
        JoypleIAAData data = maxData("{\"log_id\":\"L\"}");
        JoypleIAAServerApi.INSTANCE.logEventWithLoadFailed(data, JoypleResult.GetFailResult(-7, "load"));
        JoypleIAAServerApi.INSTANCE.logEventWithShowFailed(data, JoypleResult.GetFailResult(-8, "show"));
        // Each log is the path, the character_id header and the JSON body. remove both checks for
        // the skip log and takes it out of the list.
        List<String> logs = logs(3);
        assertTrue(logs.remove("/v2/logs/unmonetized-ad character_id=; {\"userkey\":\"u1\",\"ad_skip_reason_type\":\"NO_FILL\",\"placement\":\"shop\"}"));
        // The prefix shared by both MAX failures: type 2 and unit max-1 come from maxData, and the
        // placement is empty since none was set.
        String max = "/v2/logs/ad-network-types/MAX character_id=c9; {\"log_id\":\"L\",\"ad_network_type\":2,\"ad_type\":2,"
                + "\"ad_format_type\":\"REWARDED\",\"placement\":\"\",\"ad_network_ad_unit_id\":\"max-1\",";
        // A load failure logs LOAD_FAILED and a show failure logs STOPPED, each with its code and
        // message as strings.
        logged(max + "\"ad_event_type\":\"LOAD_FAILED\"", "\"error_code\":\"-7\"", "\"error_message\":\"load\"");
        logged(max + "\"ad_event_type\":\"STOPPED\"", "\"error_code\":\"-8\"", "\"error_message\":\"show\"");
        // The pause lets any late log arrive, so the count of three also shows that nothing was
        // sent for the GDPR data.
        Thread.sleep(300);
        assertEquals(3, server.logs().size());
    }

    // Job 2: the ad data read from JSON: the SDK's own ad's log info, the network an ad shows on.
    @Test
    public void adData() throws Exception {
        // The log body is built from these JSON fields, the user key u1 from setUp and the
        // placement p. video_url is read but not logged, and the network and ad types come out as
        // 0.
        JoypleIAAJoypleData joyple = new JoypleIAAJoypleData(new JSONObject("{\"ad_unit_id\":\"j\",\"log_id\":\"L\",\"campaign_id\":\"c\","
                + "\"campaign_ad_id\":\"ca\",\"video_url\":\"v\"}"));
        joyple.setPlacement("p");
        assertEquals("{\"campaign_id\":\"c\",\"campaign_ad_id\":\"ca\",\"userkey\":\"u1\",\"log_id\":\"L\",\"ad_network_type\":0,"
                + "\"ad_type\":0,\"ad_format_type\":\"REWARDED\",\"placement\":\"p\"}", joyple.getLogEventInfo().toString());

        // The default-video flag makes the ad show on JOYPLE though its network type is 1. An
        // unlisted network type, 9, reads as NONE.
        JoypleIAAMediationData admob = new JoypleIAAMediationData(new JSONObject("{\"is_default_video\":true}"),
                new JSONObject("{\"ad_network_type\":1}"));
        assertEquals(AdNetworkType.JOYPLE, admob.getShowAdType());
        assertEquals(AdNetworkType.NONE, new JoypleIAAMediationData(new JSONObject(), new JSONObject("{\"ad_network_type\":9}")).getAdNetworkType());
    }

    // Job 3: MAX init, rewarded load, show and its outcomes.
    @Test
    public void max() throws Exception {
        MaxMediationImpl max = new MaxMediationImpl();
        // With consent missing, init fails with -5200. Once consent is cleared, init succeeds.
        GDPRManager.setConsentMissing(true);
        assertFail(-5200, max.init(activity));
        GDPRManager.setConsentMissing(false);
        assertTrue(max.init(activity).isSuccess());
        JoypleIAAData data = maxData("{\"ad_unit_id\":\"m\",\"log_id\":\"L\"}");
        // This data has no ad_network_ad_unit_id, and its load fails with 204.
        JoypleIAAData noFill = new JoypleIAAMediationData(new JSONObject("{\"ad_unit_id\":\"e\"}"), new JSONObject("{\"ad_network_type\":2}"));
        assertFail(204, this.<JoypleRewardedAd>call(cb -> max.loadRewardedAd(activity, noFill, cb)));
        JoypleRewardedAd ad = this.<JoypleRewardedAd>call(cb -> max.loadRewardedAd(activity, data, cb)).getContent();
        // A second load of the same data, while the first ad is held and not released, fails with
        // -5018. After release at 424, the load at 427 succeeds.
        assertFail(-5018, this.<JoypleRewardedAd>call(cb -> max.loadRewardedAd(activity, data, cb)));
        // A completed show answers with the reward item and logs SHOWED and AD_VALUE_RECEIVED with
        // value_micros 12500.
        assertEquals(new JoypleRewardItem("coin", 10), this.<JoypleRewardItem>call(cb -> ad.show(activity, "shop", cb)).getContent());
        logged("\"SHOWED\"");
        logged("\"AD_VALUE_RECEIVED\"", "\"value_micros\":12500");
        ad.release();
        assertFail(-5005, this.<JoypleRewardItem>call(cb -> ad.show(activity, "shop", cb)));

        JoypleRewardedAd again = this.<JoypleRewardedAd>call(cb -> max.loadRewardedAd(activity, data, cb)).getContent();
        AtomicReference<JoypleResult<JoypleRewardItem>> shown = new AtomicReference<>();
        // show is started without waiting so the ad can be closed while open. A close before any
        // reward ends the show with -5006.
        again.show(activity, "shop", into(shown));
        shadowOf(Looper.getMainLooper()).idle();
        MaxRewardedAd.getInstance("max-1", activity).closeAd();
        assertFail(-5006, await(shown));
        again.release();

        // Two loads waiting at once: each answer ends its own load's timer.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        AtomicReference<JoypleResult<JoypleRewardedAd>> first = new AtomicReference<>(), second = new AtomicReference<>();
        max.loadRewardedAd(activity, data, into(first));
        Thread firstTimer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !threads.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        // The second load uses unit max-2 so it is not refused like a repeat of the held ad. The
        // first timer thread must then end, showing the second answer did not leave it running.
        max.loadRewardedAd(activity, maxData("{\"ad_unit_id\":\"m2\"}", "max-2"), into(second));
        assertTrue(await(first).isSuccess() && await(second).isSuccess());
        firstTimer.join(2000);
        assertFalse(firstTimer.isAlive());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void maxTestInitFail() throws Exception {
        // Under the mcc999 resource qualifier, both init and a load on a fresh instance fail with
        // -5016.
        assertFail(-5016, new MaxMediationImpl().init(activity));
        JoypleIAAData data = maxData("{}");
        assertFail(-5016, this.<JoypleRewardedAd>call(cb -> new MaxMediationImpl().loadRewardedAd(activity, data, cb)));
    }

    // Job 4: AdMob ads from its adapter: show, paid events, reward only once earned, -5005 after release.
    @Test
    public void admob() throws Exception {
        // Live server mode is set for this test only; setUp resets it.
        JoypleGameInfoManager.GetInstance().setLiveServer(true);
        AdmobMediationImpl admob = new AdmobMediationImpl();
        assertTrue(admob.init(activity).isSuccess());
        JoypleIAAData noFill = new JoypleIAAMediationData(new JSONObject("{\"log_id\":\"A\"}"), new JSONObject("{\"ad_network_type\":1}"));
        // Without ad_network_ad_unit_id the AdMob load fails with 3.
        assertFail(3, this.<JoypleRewardedAd>call(cb -> admob.loadRewardedAd(activity, noFill, cb)));
        JoypleIAAData data = new JoypleIAAMediationData(new JSONObject("{\"log_id\":\"A\"}"),
                new JSONObject("{\"ad_network_type\":1,\"ad_network_ad_unit_id\":\"a1\"}"));
        JoypleRewardedAd ad = this.<JoypleRewardedAd>call(cb -> admob.loadRewardedAd(activity, data, cb)).getContent();
        AtomicReference<JoypleResult<JoypleRewardItem>> shown = new AtomicReference<>();
        // show is started without waiting. After SHOWED and the paid event, the result must still
        // be null; it only arrives once the reward is earned while await turns the looper.
        ad.show(activity, "shop", into(shown));
        shadowOf(Looper.getMainLooper()).idle();
        logged("\"SHOWED\"");
        logged("\"AD_VALUE_RECEIVED\"", "\"value_micros\":12500");
        // The paid value also goes to Firebase Analytics: 12500 micros is 0.0125.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("value=0.0125"));
        assertNull(shown.get());
        assertEquals(new JoypleRewardItem("coin", 10), await(shown).getContent());
        logged("MEDIATION_REWARD");
        ad.release();
        // The looper runs after release so work it posted to the main thread is done before the
        // next show.
        shadowOf(Looper.getMainLooper()).idle();
        assertFail(-5005, this.<JoypleRewardItem>call(cb -> ad.show(activity, "shop", cb)));

        JoypleRewardedAd closed = this.<JoypleRewardedAd>call(cb -> admob.loadRewardedAd(activity, data, cb)).getContent();
        shown.set(null);
        closed.show(activity, "shop", into(shown));
        shadowOf(Looper.getMainLooper()).idle();
        // Closing before the reward ends the show with -5006.
        FullScreenAd.closeAd();
        assertFail(-5006, await(shown));
        // The same data loads an interstitial, whose show answers success with no content.
        JoypleInterstitialAd interstitial = this.<JoypleInterstitialAd>call(cb -> admob.loadInterstitialAd(activity, data, cb)).getContent();
        assertTrue(this.<Void>call(cb -> interstitial.show(activity, "stage", cb)).isSuccess());
    }

    // Job 5: the SDK's own video: shown in its activity, the page's events and the show's outcome.
    @Test
    public void joypleVideo() throws Exception {
        // The URL gets 30 s of media so the player can prepare. The create listener keeps the
        // shadow of the player the ad makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(30000, 0));
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
        // The reward item and time_to_reward 10 come from this data. ad_template_html T is what
        // the web view must load.
        JoypleIAAData data = new JoypleIAAJoypleData(new JSONObject("{\"log_id\":\"J\",\"video_url\":\"" + VIDEO + "\",\"landing_url\":"
                + "\"https://store.example\",\"time_to_reward\":10,\"ad_template_html\":\"T\",\"reward\":{\"item_id\":\"gem\",\"count\":5}}"));
        JoypleRewardedAd ad = this.<JoypleRewardedAd>call(cb -> new JoypleAdImpl().loadRewardedAd(activity, data, cb)).getContent();
        AtomicReference<JoypleResult<JoypleRewardItem>> shown = new AtomicReference<>();
        // show starts the host activity; Page picks it up as the test activity's next started
        // intent.
        ad.show(activity, "shop", into(shown));
        Page page = new Page();
        assertEquals("T", page.web.getLastLoadDataWithBaseURL().data);
        // Back is ignored while the video plays, so the ad activity keeps running.
        page.ad.get().onBackPressed();
        assertFalse(page.ad.get().isFinishing());
        // Mute sets the player's left volume to 0.
        page.send("Mute");
        assertEquals(0f, player.get().getLeftVolume(), 0);
        // Two StoreView events, then pause and resume: the landing URL is opened as the next
        // started activity. The two-log count below allows one CLICKED.
        page.send("StoreView");
        page.send("StoreView");
        page.ad.pause().resume();
        assertEquals("https://store.example", shadowOf(page.ad.get()).getNextStartedActivity().getDataString());
        // Advancing 31 s, past the 30 s video, makes the page receive setPlayTime with the time to
        // reward, 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("javascript:setPlayTime('10')", page.web.getLastLoadedUrl());
        // After Reward, back is accepted and the activity finishes. close hands its result to the
        // host, which answers the show with 5 of gem.
        page.send("Reward");
        page.ad.get().onBackPressed();
        page.close();
        assertEquals(new JoypleRewardItem("gem", 5), shown.get().getContent());
        // Exactly two logs are expected for this show: SHOWED and CLICKED.
        logs(2);
        logged("\"SHOWED\"");
        logged("\"CLICKED\"");
        // The shown ad is used up, so a second show fails with -5005.
        assertFail(-5005, this.<JoypleRewardItem>call(cb -> ad.show(activity, "shop", cb)));

        // The default video in place of the campaign's; closed without reward.
        JoypleIAAData fallback = new JoypleIAAMediationData(new JSONObject("{\"is_default_video\":true,\"default_ad_video_file_path\":\""
                + VIDEO + "\",\"default_ad_template_html\":\"D\"}"), new JSONObject("{\"ad_network_type\":2}"));
        // is_default_video makes the ad use default_ad_video_file_path and the default template D.
        // Close without Reward ends with -5006 and a STOPPED log carrying that code.
        JoypleRewardedAd ad2 = this.<JoypleRewardedAd>call(cb -> new JoypleAdImpl().loadRewardedAd(activity, fallback, cb)).getContent();
        ad2.show(activity, "shop", into(shown));
        page = new Page();
        assertEquals("D", page.web.getLastLoadDataWithBaseURL().data);
        page.send("Close");
        page.close();
        assertFail(-5006, shown.get());
        logged("\"ad_event_type\":\"STOPPED\"", "\"error_code\":\"-5006\"");
    }

    // Job 5: the video's load: its unit id when ready, the player's error, or -5011 after 15 s.
    @Test
    public void joypleVideoLoad() throws Exception {
        // Three sources are registered. VIDEO prepares, bad throws an IOException, and slow has a
        // negative preparation delay so it never becomes ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("bad"), new IOException("bad"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("slow"), new ShadowMediaPlayer.MediaInfo(30000, -1));
        // A ready video answers with RewardedAdView's unit id u, and the IOException answers with
        // 2000.
        assertEquals("u", render(VIDEO).getContent());
        assertFail(2000, render("bad"));
        long start = System.currentTimeMillis();
        assertFail(-5011, render("slow"));
        // At least 15 s of wall time must pass, so the timeout counts real time, not the looper's
        // clock. await's 4000 turns of at least 5 ms allow for it.
        assertTrue(System.currentTimeMillis() - start >= 15000);
    }

    // Job 6: the game's entry loads whichever network the server names; errors and LOAD_FAILED;
    // the networks' debugger.
    @Test
    public void entry() throws Exception {
        // init succeeds against the default data. max-rewarded loads as rewarded and
        // admob-interstitial as interstitial.
        assertTrue(this.<Void>call(cb -> JoypleIAA.INSTANCE.init(activity, cb)).isSuccess());
        JoypleRewardedAd max = this.<JoypleRewardedAd>call(cb -> JoypleIAA.INSTANCE.loadRewardedAd(activity, "max-rewarded", cb)).getContent();
        assertNotNull(max);
        max.release();
        assertTrue(this.<JoypleInterstitialAd>call(cb -> JoypleIAA.INSTANCE.loadInterstitialAd(activity, "admob-interstitial", cb)).isSuccess());
        // An unknown name fails with -5001. Asking max-rewarded for an interstitial fails with
        // -5004, which is also logged as LOAD_FAILED.
        assertFail(-5001, this.<JoypleRewardedAd>call(cb -> JoypleIAA.INSTANCE.loadRewardedAd(activity, "nope", cb)));
        assertFail(-5004, this.<JoypleInterstitialAd>call(cb -> JoypleIAA.INSTANCE.loadInterstitialAd(activity, "max-rewarded", cb)));
        logged("\"ad_event_type\":\"LOAD_FAILED\"", "\"error_code\":\"-5004\"");
        JoypleIAA.INSTANCE.showMediationDebugger(activity);
        // The debugger call is expected to write exactly one AppLovinSdk log.
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinSdk").size());
    }

    private JoypleResult<String> render(String video) throws Exception {
        // Builds SDK ad data holding only video_url and renders it under unit id u, returning
        // whatever the view's callback answers.
        JoypleIAAData data = new JoypleIAAJoypleData(new JSONObject().put("video_url", video));
        return call(cb -> new RewardedAdView("u", data).render(activity, cb));
    }

    private static JoypleIAAData maxData(String json) throws Exception {
        return maxData(json, "max-1");
    }

    private static JoypleIAAData maxData(String json, String maxUnit) throws Exception {
        // Mediation data for network type 2 and the given unit. The default max-1 is the unit that
        // closeAd and the log prefix in serverApi refer to.
        return new JoypleIAAMediationData(new JSONObject(json), new JSONObject().put("ad_network_type", 2).put("ad_network_ad_unit_id", maxUnit));
    }

    /** The SDK's ad activity as shown: started for result by its host, the page loaded. */
    private class Page {
        /**
         * Field order matters. The host is built from the intent the test activity started, the ad
         * activity from the intent the host started for result, and the web view is the second
         * child of the content view's first child.
         */
        final ActivityController<JoypleAdResultActivity> host = Robolectric.buildActivity(JoypleAdResultActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        final Intent adIntent = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        final ActivityController<JoypleAdActivity> ad = Robolectric.buildActivity(JoypleAdActivity.class, adIntent).setup();
        final WebView view = (WebView) ((ViewGroup) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        final ShadowWebView web = shadowOf(view);

        Page() {
            // ShadowWebView does not load pages, so the finish is signalled by hand before any
            // event is sent.
            web.getWebViewClient().onPageFinished(view, null);
        }

        void send(String event) throws Exception {
            // joypleResponse is called by reflection on the object registered as JoypleData, as
            // the page's script would call it. The idle then runs the main-thread work it posts.
            Object bridge = web.getJavascriptInterface("JoypleData");
            Method method = bridge.getClass().getMethod("joypleResponse", String.class);
            method.setAccessible(true);
            method.invoke(bridge, event);
            shadowOf(Looper.getMainLooper()).idle();
        }

        void close() {
            // The ad activity must already be finishing. Its result code and intent are delivered
            // to the host as the result for adIntent, then the ad activity is torn down.
            assertTrue(ad.get().isFinishing());
            shadowOf(host.get()).receiveResult(adIntent, shadowOf(ad.get()).getResultCode(), shadowOf(ad.get()).getResultIntent());
            ad.pause().stop().destroy();
        }
    }

    private static void assertFail(int code, JoypleResult<?> result) {
        assertFalse(result.isSuccess());
        // The cast unboxes the returned error code for comparison with code.
        assertEquals(code, (int) result.getErrorCode());
    }

    /**
     * Adapts an AtomicReference to the Kotlin callback type the SDK takes; Function1 needs
     * Unit.INSTANCE as its return.
     */
    private static <T> Function1<JoypleResult<T>, Unit> into(AtomicReference<JoypleResult<T>> out) {
        return result -> {
            out.set(result);
            return Unit.INSTANCE;
        };
    }

    private <T> JoypleResult<T> call(Consumer<Function1<JoypleResult<T>, Unit>> call) throws Exception {
        // The callback writes into a fresh reference, and await waits for it, so the API may
        // answer on the spot or later.
        AtomicReference<JoypleResult<T>> out = new AtomicReference<>();
        call.accept(into(out));
        return await(out);
    }

    /** Runs the main looper, its clock going on 100 ms a turn, until the callback has answered. */
    private static <T> JoypleResult<T> await(AtomicReference<JoypleResult<T>> out) throws Exception {
        // Up to 4000 turns, each moving the looper clock 100 ms and sleeping 5 ms for work off the
        // main thread. It returns null if no answer came.
        for (int i = 0; i < 4000 && out.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        return out.get();
    }

    /** Waits for a log that holds all the parts. */
    private void logged(String... parts) throws Exception {
        // Checks every received log against all parts, up to 400 times with an idle and a 5 ms
        // sleep between rounds. If none matches, it fails, listing the logs seen.
        for (int i = 0; i < 400; i++) {
            for (String log : server.logs()) {
                if (java.util.Arrays.stream(parts).allMatch(log::contains)) return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        fail("no log with " + String.join(" ", parts) + " in " + server.logs());
    }

    /** The logs the server has received, once there are n. */
    private List<String> logs(int n) throws Exception {
        // Waits up to 400 turns for n logs, then asserts exactly n, so an extra log also fails.
        for (int i = 0; i < 400 && server.logs().size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(n, server.logs().size());
        return server.logs();
    }
}
