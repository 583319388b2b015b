/*
 * Drives the SDK end to end in a JVM. A local PlatformServer answers the SDK's requests,
 * Robolectric builds the activities the SDK would start, and the main looper is idled by hand so
 * posted callbacks run. Each async call is wrapped by done, which prints and stores the result,
 * and by await, which runs the looper until that result arrives. The account part runs the
 * Facebook restriction screen against two data sets. The ad part loads and shows three ads, then
 * prints the logs the server received.
 */
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.galvano.platform.account.ui.JoypleFacebookRestrictionActivity;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.iaa.JoypleIAA;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.joyple.internal.JoypleAdActivity;
import com.galvano.platform.iaa.joyple.internal.JoypleAdResultActivity;
import com.galvano.platform.iaa.model.JoypleRewardItem;
import com.galvano.platform.user.JoypleGameCharacter;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import platformserver.PlatformServer;

/**
 * The game's part: it starts the platform server stand-in, points the SDK at it and runs the
 * SDK's screens under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void main() throws Exception {
        // Routes the SDK's Log output to stdout beside the test's own prints.
        ShadowLog.stream = System.out;
        account();
        runAds();
    }

    /** The Facebook restriction screen, for an account linked elsewhere and for an unknown one. */
    static void account() throws Exception {
        // A data file with only a guest account, the second case the screen is run against.
        File unknown = File.createTempFile("platform", ".json");
        unknown.deleteOnExit();
        Files.writeString(unknown.toPath(), "{\"accounts\":[{\"services\":[\"guest\"]}]}");

        for (File data : new File[]{PlatformServer.DEFAULT_DATA, unknown}) {
            PlatformServer server = PlatformServer.start(data);
            JoypleServer.getInstance().setAccountServerUrl(server.url());
            System.out.println("== account server " + server.url() + " with " + data);

            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            // Robolectric records the started activity but does not launch it, so the screen is
            // built from the recorded intent.
            game.startActivityForResult(new Intent(game, JoypleFacebookRestrictionActivity.class), 1);
            Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
            JoypleFacebookRestrictionActivity screen =
                    Robolectric.buildActivity(JoypleFacebookRestrictionActivity.class, started).setup().get();
            System.out.println("screen: " + text(screen, "joyple_restriction_account_title") + " / "
                    + text(screen, "joyple_restriction_account_message") + " / ["
                    + text(screen, "joyple_sign_in_facebook") + "]");

            screen.findViewById(JR.id("joyple_login_facebook_layout")).performClick();
            // Waits while the progress dialog is still the latest one and showing. Each pass
            // sleeps so the server can answer, then runs the main looper.
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            while (ShadowAlertDialog.getLatestAlertDialog() == progress && progress.isShowing()) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A new dialog means the screen answered with a message; otherwise a toast may carry
            // it.
            if (dialog != progress) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            } else if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }

            // A finishing screen has produced its result for the game.
            if (screen.isFinishing()) {
                System.out.println("the game gets result " + shadowOf(screen).getResultCode());
            } else {
                System.out.println("the screen stays open: no result yet");
            }
            server.stop();
        }
    }

    private static String text(Activity activity, String id) {
        // Looks a view up by resource name through JR.id; the named view must be a TextView.
        return ((TextView) activity.findViewById(JR.id(id))).getText().toString();
    }

    /** In-app ads: init, then load and show a MAX rewarded ad, an AdMob interstitial and the SDK's own video ad. */
    public static void runAds() throws Exception {
        PlatformServer server = PlatformServer.start(PlatformServer.DEFAULT_DATA);
        try {
            // All IAA requests go to the local server. The user key and character fill in what the
            // SDK sends with them, e.g. the header value character_id=hero-7;.
            JoypleServer.getInstance().setIAAServerUrl(server.url());
            JoypleGameInfoManager.GetInstance().setIAAUserKey("user-1");
            JoypleGameInfoManager.GetInstance().setIAAGameCharacterInfo(new JoypleGameCharacter("hero-7"));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();

            GameExample.<Void>await("init", cb -> JoypleIAA.INSTANCE.init(game, cb));

            JoypleRewardedAd max = GameExample.<JoypleRewardedAd>await("load max-rewarded", cb -> JoypleIAA.INSTANCE.loadRewardedAd(game, "max-rewarded", cb)).getContent();
            // rewardDone only follows a successful show.
            if (GameExample.<JoypleRewardItem>await("show max-rewarded", cb -> max.show(game, "shop", cb)).isSuccess()) max.rewardDone();
            max.release();

            JoypleInterstitialAd admob = GameExample.<JoypleInterstitialAd>await("load admob-interstitial", cb -> JoypleIAA.INSTANCE.loadInterstitialAd(game, "admob-interstitial", cb)).getContent();
            GameExample.<Void>await("show admob-interstitial", cb -> admob.show(game, "stage_clear", cb));
            admob.release();

            // Robolectric's MediaPlayer plays the campaign's video for 30 s.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/iaa/joyple-ad.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
            JoypleRewardedAd video = GameExample.<JoypleRewardedAd>await("load joyple-video", cb -> JoypleIAA.INSTANCE.loadRewardedAd(game, "joyple-video", cb)).getContent();
            AtomicReference<JoypleResult<JoypleRewardItem>> shown = new AtomicReference<>();
            // Not awaited: the callback fires only after playJoypleAd drives the ad and result
            // activities, so the show is started now and its result is waited for afterwards.
            video.show(game, "daily_bonus", done("show joyple-video", shown));
            // Plays 12 s of the 30 s video, then sends the page's Reward and Close events.
            playJoypleAd(game, 12000, "Reward", "Close");
            if (await(shown).isSuccess()) video.rewardDone();
            video.release();

            // A real-time pause before reading server.logs(), so that requests sent during the ads
            // can arrive.
            Thread.sleep(500);
            System.out.println("Logs the server received:");
            for (String log : server.logs()) System.out.println("  " + log);
        } finally {
            server.stop();
        }
    }

    /** The SDK's ad page: it loads, the video plays for the given time, then the page sends the events. */
    static void playJoypleAd(Activity game, long playMs, String... pageEvents) throws Exception {
        // The show started JoypleAdResultActivity from the game. It is built here from that
        // recorded intent, and its onCreate starts JoypleAdActivity for result.
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<JoypleAdResultActivity> host = Robolectric.buildActivity(JoypleAdResultActivity.class, intent).setup();
        Intent adIntent = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        // The ad activity's onCreate picks up the rendered view that show put in
        // JoypleAdActivity.listener.
        ActivityController<JoypleAdActivity> ad = Robolectric.buildActivity(JoypleAdActivity.class, adIntent).setup();
        // Takes the WebView as the second child of the content's first child, the layout the ad
        // view builds.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ShadowWebView shadowPage = shadowOf(page);
        // Robolectric's WebView loads nothing, so the page-finished event is fired by hand.
        shadowPage.getWebViewClient().onPageFinished(page, null);
        // Advances the looper clock by playMs, so whatever the page and video posted for that span
        // runs, e.g. 12000 ms for the joyple video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playMs));
        Object bridge = shadowPage.getJavascriptInterface("JoypleData");
        // joypleResponse is called by reflection, as the page's script would call it;
        // setAccessible lets it be reached when the bridge class is not public.
        Method joypleResponse = bridge.getClass().getMethod("joypleResponse", String.class);
        joypleResponse.setAccessible(true);
        for (String event : pageEvents) {
            joypleResponse.invoke(bridge, event);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Hands the ad activity's result code and intent to the host's onActivityResult, which
        // passes them to the show's callback.
        shadowOf(host.get()).receiveResult(adIntent, shadowOf(ad.get()).getResultCode(), shadowOf(ad.get()).getResultIntent());
        // Tears down the ad activity, which passes onDestroy to the view.
        ad.pause().stop().destroy();
    }

    /**
     * Prints the result and stores it; await polls the reference for it.
     */
    static <T> Function1<JoypleResult<T>, Unit> done(String what, AtomicReference<JoypleResult<T>> out) {
        return result -> {
            System.out.println(what + ": " + (result.isSuccess() ? "success " + result.getContent() : "error " + result.getErrorCode() + " " + result.getErrorMessage()));
            out.set(result);
            return Unit.INSTANCE;
        };
    }

    static <T> JoypleResult<T> await(String what, java.util.function.Consumer<Function1<JoypleResult<T>, Unit>> call) throws Exception {
        AtomicReference<JoypleResult<T>> out = new AtomicReference<>();
        call.accept(done(what, out));
        return await(out);
    }

    /** Runs the main looper (its clock going on 100 ms a turn) until the callback has answered. */
    static <T> JoypleResult<T> await(AtomicReference<JoypleResult<T>> out) throws Exception {
        // Runs at most 2000 turns, 200 s of looper time; if nothing answers, null is returned.
        for (int i = 0; i < 2000 && out.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets threads outside the looper, such as the server's, make progress.
            Thread.sleep(5);
        }
        return out.get();
    }
}
