/*
 * Static helpers shared by the Robolectric tests. reset must run before each test, because
 * SharedClass statics and the static watch and purchase state survive from one test to the next in
 * the sandbox, and finish clears that watch and purchase state again afterwards. launch and start
 * create activities and idle the main looper; waitFor polls a condition while it advances the
 * looper and sleeps in real time, so that work on other threads can finish. texts and row read the
 * visible text of a view tree, so tests find rows by what the screen shows.
 */
package com.drabetia.phrasebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.wearable.Wearable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host's part for the tests: start the app and its activities, wait for the looper and threads, read screens and dialogs. */
final class AppHost {

    private AppHost() {
    }

    /** Statics outlive a test in Robolectric's sandbox; the app starts with these values. */
    static void reset() {
        SharedClass.phrasebean = null;
        SharedClass.helper = null;
        SharedClass.biller = null;
        // pro starts true; data initialization sets it from the stored paid state, as
        // PhraseDataTest checks when nothing is paid.
        SharedClass.pro = true;
        SharedClass.pending = false;
        SharedClass.app_opening = false;
        SharedClass.search_scenario = "";
        SharedClass.suggestionList = null;
        SharedClass.suggest_term = null;
        SharedClass.sound_speed_index = 2;
        SharedClass.font_size_index = 1;
        SharedClass.auto_play = true;
        SharedClass.parent_control = false;
        SharedClass.voice_type = SharedClass.default_voice;
        SharedClass.homePage = null;
        SharedClass.session_timeout = SharedClass.default_session_timeout;
        SharedClass.socket_timeout = SharedClass.default_socket_timeout;
        // Clears the connected watch nodes, the sent messages and the owned purchases, which are
        // held statically as well.
        Wearable.resetForTest();
        BillingClient.clearOwnedPurchasesForTest();
    }

    /** Leaves no watch or purchase behind for other test classes. */
    static void finish() {
        Wearable.resetForTest();
        BillingClient.clearOwnedPurchasesForTest();
    }

    /** Runs the main looper (and real time for background threads) until done, at most 10 s. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round. A round advances looper time by 100 ms and
        // sleeps 20 ms of real time, so 500 rounds give about 10 s of real sleep and up to 50 s of
        // looper time. The result is the final check, so callers can assert it or ignore it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    static void idle() throws InterruptedException {
        // A fixed settle of 10 rounds, with no condition: 1 s of looper time and about 100 ms of
        // real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Starts the launcher activity, then each activity the app starts in turn; returns the last. */
    static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Phrasebook.class.getName());
        Activity activity = null;
        // Follows each activity the last one started, for at most 5 hops, and stops early when
        // nothing more was started (null), so a loop of redirects cannot hang the test.
        for (int i = 0; i < 5 && intent != null; i++) {
            activity = start(intent);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's explicit component; it throws when that class is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views exist before
        // idle runs posted work.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The home screen for this learn language, once its data is shown and the splash is gone. */
    static Phrasebook home(String learn) throws Exception {
        SharedClass.setLearnLanguage(RuntimeEnvironment.getApplication(), learn);
        final Phrasebook home = (Phrasebook) launch();
        // Needs both the splash hidden and at least one scenario tile. The result of waitFor is
        // ignored here, so a timeout shows up later as a failed lookup.
        waitFor(() -> home.findViewById(R.id.splash).getVisibility() == View.GONE
                && ((ViewGroup) home.findViewById(R.id.scenario_list)).getChildCount() > 0);
        return home;
    }

    /** Waits for a dialog with this message to be the one shown. */
    static void awaitDialog(String message) throws InterruptedException {
        waitFor(() -> message.equals(dialogMessage()));
        // Repeated after the wait so that a timeout fails with the expected and the actual
        // message.
        org.junit.Assert.assertEquals(message, dialogMessage());
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is closed; the dialog must hold a
        // TextView with android.R.id.message, as an AlertDialog does.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The non-empty texts of the shown TextViews under view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The scenario tile or phrase row showing this text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares whole texts, not substrings, and returns the first row that matches.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The failure lists every text of the list, so the missing row can be seen.
        throw new AssertionError("no row '" + text + "' in " + texts(list));
    }
}
