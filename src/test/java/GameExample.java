import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galvano.platform.account.ui.JoypleFacebookRestrictionActivity;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.server.JoypleServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import platformserver.PlatformServer;

/**
 * The game's part: it starts the platform server stand-in, points the SDK at it and runs the
 * SDK's screens under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void main() throws Exception {
        ShadowLog.stream = System.out;
        account();
    }

    /** The Facebook restriction screen, for an account linked elsewhere and for an unknown one. */
    static void account() throws Exception {
        File unknown = File.createTempFile("platform", ".json");
        unknown.deleteOnExit();
        Files.writeString(unknown.toPath(), "{\"accounts\":[{\"services\":[\"guest\"]}]}");

        for (File data : new File[]{PlatformServer.DEFAULT_DATA, unknown}) {
            PlatformServer server = PlatformServer.start(data);
            JoypleServer.getInstance().setAccountServerUrl(server.url());
            System.out.println("== account server " + server.url() + " with " + data);

            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            game.startActivityForResult(new Intent(game, JoypleFacebookRestrictionActivity.class), 1);
            Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
            JoypleFacebookRestrictionActivity screen =
                    Robolectric.buildActivity(JoypleFacebookRestrictionActivity.class, started).setup().get();
            System.out.println("screen: " + text(screen, "joyple_restriction_account_title") + " / "
                    + text(screen, "joyple_restriction_account_message") + " / ["
                    + text(screen, "joyple_sign_in_facebook") + "]");

            screen.findViewById(JR.id("joyple_login_facebook_layout")).performClick();
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            while (ShadowAlertDialog.getLatestAlertDialog() == progress && progress.isShowing()) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != progress) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            } else if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }

            if (screen.isFinishing()) {
                System.out.println("the game gets result " + shadowOf(screen).getResultCode());
            } else {
                System.out.println("the screen stays open: no result yet");
            }
            server.stop();
        }
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(JR.id(id))).getText().toString();
    }
}
