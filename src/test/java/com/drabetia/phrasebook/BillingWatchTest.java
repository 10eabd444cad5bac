/*
 * Robolectric tests for purchase results and restore from the home screen, and for the watch
 * message service. Every test starts with AppHost.reset and ends with AppHost.finish, so no static
 * app state, owned purchase or sent watch message leaks into other tests. The billing tests drive
 * the UI: they tap a locked phrase, run the InAppDialog2 it starts, feed its result back to the
 * home activity, and read the outcome from the shown dialog message and from unlock state in the
 * beans and DataHelper. The watch test calls WearListenerService.onMessageReceived directly with
 * built MessageEvents and reads the replies from Wearable.sentMessages.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Billing from the upgrade screen and restore, the watch messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BillingWatchTest {

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        AppHost.finish();
    }

    /**
     * Looks the scenario up again on every call, so each assertion sees the current beans; it
     * fails when the data holds no scenario with sid "shopping".
     */
    private static ScenarioBean shopping() {
        for (CategoryBean category : SharedClass.phrasebean.getCategoryBeanArray()) {
            for (ScenarioBean scenario : category.getScenarioBeanArray()) {
                if (scenario.getSid().equals("shopping")) return scenario;
            }
        }
        throw new AssertionError("no shopping scenario");
    }

    @Test
    public void upgradeChoicesOfLockedPhraseEndCancelledAndScenarioStaysLocked() throws Exception {
        Phrasebook home = AppHost.home("fr");
        // "Shopping" is the locked scenario; its tile opens the phrase list in place of the menu.
        AppHost.row((ViewGroup) home.findViewById(R.id.scenario_list), "Shopping").performClick();
        AppHost.idle();
        // Action 3 (this language: purchase2) and action 2 (all languages: purchase).
        for (int button : new int[] {R.id.btn_upgrade_single, R.id.btn_upgrade_all}) {
            // The same locked phrase is tapped again on each pass, because it stays locked after a
            // cancel and each tap starts a new upgrade screen.
            AppHost.row((ViewGroup) home.findViewById(R.id.learner_list), "C'est combien ?").findViewById(R.id.term_card).performClick();
            // Taking the started intent removes it, so the next pass sees only the intent of the
            // new tap.
            ShadowActivity.IntentForResult upgrade = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(InAppDialog2.class.getName(), upgrade.intent.getComponent().getClassName());
            Activity dialog = AppHost.start(upgrade.intent);
            dialog.findViewById(button).performClick();
            // The result of the separately built dialog is handed to the host by hand with its
            // code and intent.
            shadowOf(home).receiveResult(upgrade.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
            // No purchase completes here, so both choices end in the cancel message; the dialog is
            // dismissed so the next await waits for a new one.
            AppHost.awaitDialog(home.getString(R.string.purchase_cancel));
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertFalse(shopping().getUnlock("fr"));
        assertFalse(shopping().isPending());
        assertFalse(SharedClass.helper.isPaid("shopping", "fr"));
        assertFalse(SharedClass.pro);
    }

    @Test
    public void restoreFailsWithoutPurchaseAndUnlocksWithTheLanguageAndAllLanguagesProducts() throws Exception {
        Phrasebook home = AppHost.home("fr");
        // Restore is tried only once the billing client reports ready.
        assertTrue(AppHost.waitFor(() -> SharedClass.biller.isReady()));
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns true when the menu item is handled.
        assertTrue(menu.performIdentifierAction(R.id.menu_restore, 0));
        AppHost.awaitDialog(home.getString(R.string.purchase_result_fail_restore));
        assertFalse(shopping().getUnlock("fr"));

        // The owned product is named by the pro_name_fr string, the French product; Purchase takes
        // the product, a time and a token.
        BillingClient.addOwnedPurchaseForTest(new Purchase(home.getString(R.string.pro_name_fr), System.currentTimeMillis(), "token"));
        menu.performIdentifierAction(R.id.menu_restore, 0);
        AppHost.awaitDialog(home.getString(R.string.purchase_result_success));
        assertTrue(shopping().getUnlock("fr"));
        assertTrue(SharedClass.helper.isPaid("shopping", "fr"));
        // German stays locked: the language product unlocks French only.
        assertFalse(shopping().getUnlock("de"));
        assertTrue(SharedClass.pro);

        // The all-languages product unlocks every language and reports success once.
        ShadowDialog.getLatestDialog().dismiss();
        BillingClient.clearOwnedPurchasesForTest();
        BillingClient.addOwnedPurchaseForTest(new Purchase(home.getString(R.string.pro_name), System.currentTimeMillis(), "token"));
        // Counts the shown dialogs so that exactly one new success dialog can be checked; the idle
        // after the await gives a second report time to appear.
        int shown = ShadowDialog.getShownDialogs().size();
        menu.performIdentifierAction(R.id.menu_restore, 0);
        AppHost.awaitDialog(home.getString(R.string.purchase_result_success));
        AppHost.idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(shopping().getUnlock("de"));
        assertTrue(SharedClass.helper.isPaid("shopping", "de"));
    }

    @Test
    public void watchIsAnsweredWithLanguagesScenariosFavouritesSoundAndOpen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedClass.setLearnLanguage(app, "fr");
        String pkg = app.getPackageName();
        // The node id matches the source node of every built message, so replies have a connected
        // target.
        Wearable.connectNodeForTest("watch-1");
        WearListenerService service = Robolectric.buildService(WearListenerService.class).create().get();

        // Each path is the package name, a colon and a command; the reply uses the same path.
        service.onMessageReceived(message(pkg + ":init", ""));
        // With the reset state the reply is a pipe-separated line holding the languages and two
        // scenario ids.
        assertEquals("en|fr|true|false|main_greeting|main_direction", reply(pkg + ":init"));

        // The addfav payload is a term id; the fav reply lists the favourites of the learn
        // language.
        service.onMessageReceived(message(pkg + ":addfav", "1001"));
        service.onMessageReceived(message(pkg + ":fav", ""));
        assertEquals("1001", reply(pkg + ":fav"));

        // Every data source gets 500 ms of media info, so whichever sound the service picks can
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        service.onMessageReceived(message(pkg + ":play", "fr1001"));
        // The service keeps its player in mp, so the state of the started sound can be read.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mp).getState());

        service.onMessageReceived(message(pkg + ":open", ""));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Phrasebook.class.getName(), open.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Only path, data and source node are implemented; the data is the UTF-8 bytes of the string,
     * and the source is always "watch-1".
     */
    private static MessageEvent message(final String path, final String data) {
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getSourceNodeId() {
                return "watch-1";
            }
        };
    }

    // The reply sent (by a MessageRunnable thread) to the watch on this path.
    private static String reply(String path) throws InterruptedException {
        // Replies are sent on another thread, so this polls. findFirst returns the earliest reply
        // on the path, so a command sent twice returns the first reply.
        AppHost.waitFor(() -> Wearable.sentMessages.stream().anyMatch(m -> m.path.equals(path)));
        Wearable.SentMessage sent = Wearable.sentMessages.stream().filter(m -> m.path.equals(path)).findFirst()
                .orElseThrow(() -> new AssertionError("no reply on " + path));
        assertEquals("watch-1", sent.nodeId);
        return new String(sent.data, StandardCharsets.UTF_8);
    }
}
