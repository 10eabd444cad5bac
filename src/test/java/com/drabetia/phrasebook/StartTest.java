/*
 * Robolectric tests of the start path and the SharedClass language helpers. The launcher test
 * follows each activity the app starts, to compare a first run with a run where a learn language
 * is set. The others build single activities, tap rows, menu items and dialog buttons, then read
 * what SharedClass stored in the default SharedPreferences or which intent was started next. setUp
 * gives every test the same start: English as app language, no pro flag and no tracked hits.
 * tearDown restores the device locale, which loadLangSetting changes.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.gms.analytics.Tracker;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

/** Start, choosing the learn and the app language, application start-up and the SharedClass language/dialog helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    /**
     * Captured when the test instance is built, before the test runs, so tearDown can put it back.
     */
    private final Locale deviceLocale = Locale.getDefault();
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHost.reset();
        // pro is static, so a value left by another test would carry over.
        SharedClass.pro = false;
        // sentHits is a static list, so it is cleared to let the tracker test count exactly two
        // hits.
        Tracker.sentHits.clear();
        SharedClass.setPreferredLanguage(app, "en_US"); // the app's own language, unless a test sets another
    }

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void launcherOpensLanguageListOnFirstRunAndHomeScreenOnceALanguageIsSet() throws Exception {
        // With no learn language, the chain is home, the list with start=true, home with
        // start=false, then the list again without a start extra, showing its flag rows.
        List<Activity> chain = follow(launcherIntent());
        assertEquals(Arrays.asList(Phrasebook.class, LanguageSetting.class, Phrasebook.class, LanguageSetting.class), classesOf(chain));
        assertTrue(chain.get(1).getIntent().getBooleanExtra("start", false));
        assertFalse(chain.get(2).getIntent().getBooleanExtra("start", true));
        assertFalse(chain.get(3).getIntent().hasExtra("start"));
        assertFalse(flagRows((LanguageSetting) chain.get(3)).isEmpty());

        SharedClass.setLearnLanguage(app, "fr");
        chain = follow(launcherIntent());
        // With fr set, the list in the middle passes straight on to home, which starts nothing
        // more.
        assertEquals(Arrays.asList(Phrasebook.class, LanguageSetting.class, Phrasebook.class), classesOf(chain));
        Phrasebook home = (Phrasebook) chain.get(2);
        View splash = home.findViewById(R.id.splash);
        // The result of waitFor is not used; the assertion below reports a splash that is still
        // shown.
        AppHost.waitFor(() -> splash.getVisibility() == View.GONE);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.appbar).getVisibility());
        assertEquals("French", home.getTitle().toString());
        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Phrases", tabs.getTabAt(0).getText().toString());
        assertEquals("Favourites", tabs.getTabAt(1).getText().toString());
    }

    // A learn language of the preferred language's own family is no language to learn: back to the list
    @Test
    public void startWithLearnLanguageOfThePreferredFamilyReturnsToLanguageList() {
        SharedClass.setPreferredLanguage(app, "zh_Hant");
        SharedClass.setLearnLanguage(app, "zh_Hans");
        Phrasebook phrasebook = Robolectric.buildActivity(Phrasebook.class,
                new Intent(app, Phrasebook.class).putExtra("start", false)).setup().get();
        // Phrasebook asks for the list with request code 900 and finishes itself.
        ShadowActivity.IntentForResult next = shadowOf(phrasebook).getNextStartedActivityForResult();
        assertEquals(LanguageSetting.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(900, next.requestCode);
        assertTrue(phrasebook.isFinishing());
    }

    @Test
    public void languageListLeavesOutPreferredFamilyAndTapSavesLearnLanguage() {
        SharedClass.setPreferredLanguage(app, "es_LA");
        // With es_LA preferred, the Spanish row is left out and en_US leads the five rows. With
        // en_US preferred, es_ES takes its place.
        assertEquals(Arrays.asList("en_US", "fr", "de", "ja", "hi"), flagRows(startLanguageList()));

        SharedClass.setPreferredLanguage(app, "en_US");
        LanguageSetting list = startLanguageList();
        assertEquals(Arrays.asList("es_ES", "fr", "de", "ja", "hi"), flagRows(list));
        // row only searches rows already laid out, which flagRows has just done.
        row(list, "fr").performClick();
        assertEquals("fr", SharedClass.getLearnLanguageSetting(app));
        // The tapped key becomes the learn language and the first entry of the learn list. The
        // list then opens the home screen and finishes.
        assertEquals("fr", SharedClass.getLearnLanguagelist(app).get(0));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(Phrasebook.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void wheelDialogDoneSavesPreferredLanguageFirstAndCancelKeepsIt() {
        LanguageSetting list = startLanguageList();
        assertTrue(shadowOf(list).clickMenuItem(R.id.language_option));
        // The language option menu item opens WheelDialog for a result.
        ShadowActivity.IntentForResult wheel = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(WheelDialog.class.getName(), wheel.intent.getComponent().getClassName());

        chooseInWheel(wheel.intent, "de", DialogInterface.BUTTON_POSITIVE);
        assertEquals("de", SharedClass.getPreferredLanguageSetting(app));
        List<String> langs = SharedClass.getPreferredLanguageList(app);
        // Done with de saves it as preferred and moves it to the front (de, en_US, fr), and the
        // list still holds 32 distinct keys.
        assertEquals(Arrays.asList("de", "en_US", "fr"), langs.subList(0, 3));
        assertEquals(32, new HashSet<>(langs).size());
        shadowOf(list).receiveResult(wheel.intent, Activity.RESULT_OK, null);
        // Once the result arrives, de leaves the flag rows and en_US comes back first.
        assertEquals(Arrays.asList("en_US", "es_ES", "fr", "ja", "hi"), flagRows(list));

        // Cancel after picking fr changes neither the preferred key nor the list order.
        chooseInWheel(wheel.intent, "fr", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("de", SharedClass.getPreferredLanguageSetting(app));
        assertEquals(langs, SharedClass.getPreferredLanguageList(app));
    }

    @Test
    public void applicationStartsAndActivityEventsReachTheTracker() {
        assertTrue(app instanceof PhrasebookApplication);
        LanguageSetting activity = startLanguageList();
        // One event goes through the activity and one through SharedClass with a numeric value;
        // the hits keep the order they were sent in.
        activity.sendTrackerEvent("Track rating", "Like this app", "3");
        SharedClass.sendTrackerEvent(activity, "Unlock", "Go upgrade for fr", "main1", 7);
        List<Map<String, String>> hits = Tracker.sentHits;
        assertEquals(2, hits.size());
        // The hit maps use analytics parameter keys: &t for the hit type, &ec, &ea and &el for
        // category, action and label, and &ev for the value, where 7 arrives as the string "7".
        assertEquals("event", hits.get(0).get("&t"));
        assertEquals(Arrays.asList("Track rating", "Like this app", "3"),
                Arrays.asList(hits.get(0).get("&ec"), hits.get(0).get("&ea"), hits.get(0).get("&el")));
        assertEquals(Arrays.asList("Unlock", "Go upgrade for fr", "main1", "7"),
                Arrays.asList(hits.get(1).get("&ec"), hits.get(1).get("&ea"), hits.get(1).get("&el"), hits.get(1).get("&ev")));
    }

    // openRateDialog, reached from Setting's rate row
    @Test
    public void rateDialogYesLeadsToLikeDialogAndNoToFeedbackDialog() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.setting_rate).performClick();
        // Yes sets the static like_app to 1 and opens the like dialog.
        assertEquals(app.getString(R.string.rate_dialog_msg), clickLatestDialog(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, SharedClass.like_app);
        assertEquals(app.getString(R.string.like_dialog_msg), messageOf(latestDialog()));

        setting.findViewById(R.id.setting_rate).performClick();
        assertEquals(app.getString(R.string.rate_dialog_msg), clickLatestDialog(DialogInterface.BUTTON_NEGATIVE));
        // No stores like_app as -1 and feedback_send as true in the preferences, then opens the
        // feedback dialog.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("like_app", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("feedback_send", false));
        assertEquals(app.getString(R.string.feedback_dialog_msg), messageOf(latestDialog()));
    }

    // getPreferredLanguageList, the list WheelDialog shows and reorders
    @Test
    public void preferredLanguageListPutsPreferredFirstAndTopsUpOlderSavedLists() {
        SharedClass.setPreferredLanguage(app, "de");
        List<String> fresh = SharedClass.getPreferredLanguageList(app);
        // With no saved list, de goes first and the rest keep their default order (fr, zh_Hant,
        // zh_Hans, it, and so on), 32 keys in all.
        assertEquals(Arrays.asList("de", "fr", "zh_Hant", "zh_Hans", "it"), fresh.subList(0, 5));
        assertEquals(32, new HashSet<>(fresh).size());

        // A saved list outranks the preferred key. ja|en|fr keeps its order with en read as en_US,
        // and the missing keys follow in default order, so de only comes sixth.
        savePreferredList("ja|en|fr");
        List<String> old = SharedClass.getPreferredLanguageList(app);
        assertEquals(Arrays.asList("ja", "en_US", "fr", "zh_Hant", "zh_Hans", "de"), old.subList(0, 6));
        assertEquals(old.size(), new HashSet<>(old).size());

        // A saved list that lacks only bn comes back unchanged, with bn added at the end.
        List<String> all = new ArrayList<>(Arrays.asList(app.getResources().getStringArray(R.array.array_preferred_language_32)));
        all.remove("bn");
        savePreferredList(String.join("|", all));
        all.add("bn");
        assertEquals(all, SharedClass.getPreferredLanguageList(app));
    }

    // The preferred language key sets the locale, and a device in that locale maps back to the same key
    @Test
    public void preferredLanguageKeysMapToLocalesAndBack() {
        // Each pair is a preferred key and its locale: zh_Hant to zh_TW, zh_Hans to zh_CN, es_LA
        // to es_419, while en_GB and fr stay as they are.
        String[][] cases = {{"zh_Hant", "zh_TW"}, {"zh_Hans", "zh_CN"}, {"es_LA", "es_419"}, {"en_GB", "en_GB"}, {"fr", "fr"}};
        for (String[] c : cases) {
            SharedClass.setPreferredLanguage(app, c[0]);
            SharedClass.loadLangSetting(app);
            // loadLangSetting must set both the resources' first locale and the JVM default
            // locale. The first argument of each assertion is its failure message.
            assertEquals(c[0], c[1], app.getResources().getConfiguration().getLocales().get(0).toString());
            assertEquals(c[0], c[1], Locale.getDefault().toString());
            // With the stored key removed, getPreferredLanguageSetting must derive the same key
            // from the locale just set.
            PreferenceManager.getDefaultSharedPreferences(app).edit().remove("preferred_lang").commit();
            assertEquals(c[1], c[0], SharedClass.getPreferredLanguageSetting(app));
        }
    }

    // ---- helpers ----

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.drabetia.phrasebook", Phrasebook.class.getName());
    }

    /** Starts the intent, then each activity the app starts in turn, as Android would. */
    private static List<Activity> follow(Intent intent) {
        List<Activity> chain = new ArrayList<>();
        try {
            // Stops when no activity is started or after six, so a start loop cannot run forever.
            while (intent != null && chain.size() < 6) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                chain.add(activity);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } catch (ClassNotFoundException e) {
            // A component whose class cannot be found fails the test.
            throw new AssertionError(e);
        }
        return chain;
    }

    private static List<Class<?>> classesOf(List<Activity> chain) {
        List<Class<?>> classes = new ArrayList<>();
        for (Activity a : chain) classes.add(a.getClass());
        return classes;
    }

    private LanguageSetting startLanguageList() {
        return Robolectric.buildActivity(LanguageSetting.class, new Intent(app, LanguageSetting.class)).setup().get();
    }

    /** The language keys of the flag rows on screen, in order. */
    private static List<String> flagRows(LanguageSetting list) {
        // Idles the main looper so pending list updates land, then measures and lays out the list
        // at 1080 by 4000 px so every row becomes a child. The count check fails a list whose rows
        // do not all fit.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.container);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        List<String> keys = new ArrayList<>();
        // Each row's tag is its language key.
        for (int i = 0; i < rows.getChildCount(); i++) keys.add((String) rows.getChildAt(i).getTag());
        assertEquals(rows.getAdapter().getItemCount(), keys.size());
        return keys;
    }

    private static View row(LanguageSetting list, String key) {
        RecyclerView rows = list.findViewById(R.id.container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (key.equals(rows.getChildAt(i).getTag())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + key);
    }

    /** Starts WheelDialog, taps the row of lang, then the given button. */
    private void chooseInWheel(Intent intent, String lang, int button) {
        WheelDialog wheel = Robolectric.buildActivity(WheelDialog.class, intent).setup().get();
        AlertDialog dialog = latestDialog();
        ListView rows = dialog.findViewById(R.id.choice_container);
        // The row index is looked up in the current preferred list, which the dialog's rows are
        // expected to follow. performItemClick needs no view for that.
        int index = SharedClass.getPreferredLanguageList(app).indexOf(lang);
        rows.performItemClick(null, index, index);
        dialog.getButton(button).performClick();
        // Runs the posted work from the button before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wheel.isFinishing());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the dialog on screen and returns that dialog's message. */
    private static String clickLatestDialog(int button) {
        AlertDialog dialog = latestDialog();
        // The message is read before the click, since the click may close this dialog and open the
        // next one.
        String message = messageOf(dialog);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private void savePreferredList(String list) {
        // commit writes synchronously, so the next getPreferredLanguageList sees this |-joined
        // list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preferred_lang_list", list).commit();
    }
}
