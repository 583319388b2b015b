/*
 * Robolectric tests for the restriction screen activity, run against a local PlatformServer whose
 * account data each test can replace. open hands the given JSON (or the default data) to serve,
 * which starts the server and points the account server URL at it; open then sets up the activity.
 * tap clicks the sign-in layout and awaitAnswer turns the main looper until the progress dialog
 * goes away. The tests cover the screen texts, the result code and finish after a confirmed
 * dialog, the link fragment for certain linked services, server error dialogs and toasts, closing
 * when no layout is found, and the activity's fragment back stack. The server is stopped after
 * each test.
 */
package com.galvano.platform.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.galvano.platform.account.ui.JoypleFacebookRestrictionActivity;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.fragment.JoypleFacebookRestrictionFragment;
import com.galvano.platform.account.ui.fragment.JoypleFacebookRestrictionLinkFragment;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.server.JoypleServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RestrictionScreenTest {
    /**
     * Holds the latest server started by serve. serverErrors replaces it mid-test, so stop only
     * stops the last one.
     */
    private PlatformServer server;
    /**
     * Built once per test instance. open sets it up, and tests recreate or tear down the activity
     * through this same controller.
     */
    private final ActivityController<JoypleFacebookRestrictionActivity> controller =
            Robolectric.buildActivity(JoypleFacebookRestrictionActivity.class);

    private JoypleFacebookRestrictionActivity open(String data) throws Exception {
        serve(data);
        return controller.setup().get();
    }

    /**
     * null selects the server's default data file. Any other string is written to a temp file
     * deleted when the JVM exits. The account server URL is reset on each call, so a second serve
     * moves the client to the new server.
     */
    private void serve(String data) throws Exception {
        File file = PlatformServer.DEFAULT_DATA;
        if (data != null) {
            file = File.createTempFile("platform", ".json");
            file.deleteOnExit();
            Files.writeString(file.toPath(), data);
        }
        server = PlatformServer.start(file);
        JoypleServer.getInstance().setAccountServerUrl(server.url());
    }

    private static String text(JoypleFacebookRestrictionActivity a, String id) {
        // Ids are looked up by resource name through JR, not by R constants.
        return ((TextView) a.findViewById(JR.id(id))).getText().toString();
    }

    /**
     * All clicks are made before waiting, so tests can count the dialogs that repeated taps
     * produce.
     */
    private static void tap(JoypleFacebookRestrictionActivity a, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            a.findViewById(JR.id("joyple_login_facebook_layout")).performClick();
        }
        awaitAnswer();
    }

    /** Runs the main looper until the sign-in's answer has taken the spinner down. */
    private static void awaitAnswer() throws Exception {
        // The latest dialog at this point is taken as the progress spinner. The loop ends when it
        // hides, when another dialog replaces it, or after 500 turns of 10 ms (about 5 s). The
        // sleep lets work off the main thread go on between looper turns.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == progress && progress.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Checks the latest alert dialog's title and presses its positive button. It then runs the
     * looper so the click handler completes before the caller checks the activity.
     */
    private static AlertDialog confirm(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void linkedElsewhereClosesWith15011() throws Exception {
        open(null);
        // The activity is recreated before checking, so the texts must survive a configuration
        // change.
        JoypleFacebookRestrictionActivity a = controller.recreate().get();
        assertEquals("Facebook sign-in is ending", text(a, "joyple_restriction_account_title"));
        assertEquals("Sign in with Facebook", text(a, "joyple_sign_in_facebook"));
        assertTrue(text(a, "joyple_restriction_account_message").startsWith("Sign in with Facebook once more"));

        // Two taps are expected to show only two dialogs, the spinner and the confirmation, so the
        // second tap adds no dialog of its own.
        tap(a, 2);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        confirm("Already linked");
        // Confirming the dialog is expected to close the screen with result code 15011.
        assertEquals(15011, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingDuringSignInClearsTheSpinner() throws Exception {
        JoypleFacebookRestrictionActivity a = open(null);
        // The server is stopped so the sign-in cannot succeed. The activity is torn down while the
        // spinner shows, and the spinner must end up hidden, not left over the destroyed activity.
        server.stop();
        a.findViewById(JR.id("joyple_login_facebook_layout")).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        awaitAnswer();
        assertFalse(progress.isShowing());
    }

    @Test
    public void onlyFacebookOrGuestOpensTheLinkScreen() throws Exception {
        // Here the only account is linked with guest and facebook.
        JoypleFacebookRestrictionActivity a = open("{\"accounts\":[{\"services\":[\"guest\",\"facebook\"]}]}");
        tap(a, 1);
        // The extra idle lets the fragment transaction run before the back stack is read.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = a.getSupportFragmentManager();
        assertEquals(1, fm.getBackStackEntryCount());
        assertEquals("JOYPLE_FACEBOOK_RESTRICTION_LINK", fm.getBackStackEntryAt(0).getName());
        assertTrue(text(a, "joyple_restriction_link_message").startsWith("Link another sign-in"));
        // The link fragment takes the place of the restriction view, so its scroll view is absent.
        // No toast is shown on this path.
        assertNull(a.findViewById(JR.id("joyple_restriction_scroll")));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void serverErrors() throws Exception {
        // An empty account list brings a Not connected dialog. Confirming it dismisses the dialog
        // but leaves the screen open.
        JoypleFacebookRestrictionActivity a = open("{\"accounts\":[]}");
        tap(a, 1);
        assertFalse(confirm("Not connected").isShowing());
        assertFalse(a.isFinishing());

        server.stop();
        // Empty JSON from a new server ends in a toast ending with (-2). Three dialogs in all (two
        // spinners and Not connected) means this error adds no dialog.
        serve("{}");
        tap(a, 1);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("later. (-2)"));
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutLayoutTheScreenCloses() throws Exception {
        JoypleFacebookRestrictionActivity a = open(null);
        // The fragment is constructed while JR resolves names in the android package, and JR is
        // restored before the fragment is added; the screen is then expected to finish.
        // getApplicationContext returns the wrapper, so the overridden package name is what JR
        // sees even if it asks for the application context.
        JR.init(new android.content.ContextWrapper(a.getApplication()) {
            @Override
            public android.content.Context getApplicationContext() {
                return this;
            }

            @Override
            public String getPackageName() {
                return "android";
            }
        });
        JoypleFacebookRestrictionFragment fragment = new JoypleFacebookRestrictionFragment();
        JR.init(a);
        a.addFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void hostBackStack() throws Exception {
        JoypleFacebookRestrictionActivity a = open(null);
        FragmentManager fm = a.getSupportFragmentManager();
        assertEquals(0, fm.getBackStackEntryCount());
        // Each switch pushes one entry named for the fragment type, so three switches give three
        // entries once the looper runs.
        for (int i = 0; i < 3; i++) a.switchFragment(new JoypleFacebookRestrictionFragment());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, fm.getBackStackEntryCount());
        assertEquals("JOYPLE_FACEBOOK_RESTRICTION", fm.getBackStackEntryAt(2).getName());

        // Both pops report true. The first shows in the count at once, but the second only after
        // the looper runs.
        assertTrue(a.popFragment());
        assertEquals(2, fm.getBackStackEntryCount());
        assertTrue(a.popFragment());
        assertEquals(2, fm.getBackStackEntryCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fm.getBackStackEntryCount());

        // The link fragment's back type is PASS. popFragment then returns false, and after idle
        // the stack is empty, leaving the restriction view and its scroll view on screen.
        JoypleFacebookRestrictionLinkFragment link = new JoypleFacebookRestrictionLinkFragment();
        a.switchFragment(link);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FragmentType.BackType.PASS, link.getFragmentType().getBackType());
        assertFalse(a.popFragment());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fm.getBackStackEntryCount());
        assertNotNull(a.findViewById(JR.id("joyple_restriction_scroll")));
    }
}
