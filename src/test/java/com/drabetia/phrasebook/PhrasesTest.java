/*
 * UI tests that start from the launcher and drive the scenario menu, the phrase list, the upgrade
 * screen, favourites, recording and search. Each test resets statics with AppHost.reset, and
 * home() also waits until the suggestion is drawn, so startup work is done before any tap. page,
 * list, row and column find fragments by container id and rows by shown text, so assertions follow
 * what the user sees. The SpeedPlayer shadow, named in @Config, takes the place of the MediaPlayer
 * shadow so the playback speed the app sets can be checked.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Scenario menu, learning, locked content, favourites, recording and search, driven from the launcher with French to learn and English as the app language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PhrasesTest.SpeedPlayer.class)
public class PhrasesTest {

    /** ShadowMediaPlayer keeps no playback params: this one keeps the last set. */
    @Implements(MediaPlayer.class)
    public static class SpeedPlayer extends ShadowMediaPlayer {
        /**
         * Null until the app sets playback params; then the last value set.
         */
        PlaybackParams params;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Only stored: the base shadow is not called.
            this.params = params;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppHost.reset();
    }

    @Test
    public void scenarioMenuListsScenariosAndOpensOneInThePhrasesTab() throws Exception {
        Phrasebook home = home();
        Fragment menu = page(home, R.id.page1_fragment);
        assertTrue(menu instanceof MenuScenarioFragment);
        // The lock icon is hidden on the free scenarios and shown on Shopping.
        assertEquals(View.GONE, row(menu, "Greetings").findViewById(R.id.scenario_lock).getVisibility());
        assertEquals(View.GONE, row(menu, "Directions").findViewById(R.id.scenario_lock).getVisibility());
        assertEquals(View.VISIBLE, row(menu, "Shopping").findViewById(R.id.scenario_lock).getVisibility());

        row(menu, "Greetings").performClick();
        AppHost.idle();
        // Opening a scenario puts a LearnerFragment in the same first-tab container, in place of
        // the menu.
        Fragment learner = page(home, R.id.page1_fragment);
        assertTrue(learner instanceof LearnerFragment);
        assertTrue(AppHost.texts(learner.getView()).containsAll(Arrays.asList("Basics", "Bonjour", "Courtesy", "Merci")));
        // Only the chosen scenario's phrases are listed; the Directions phrase is absent.
        assertFalse(AppHost.texts(learner.getView()).contains("Où est la gare ?"));
        assertEquals("Greetings", tab(home));

        home.onBackPressed();
        AppHost.idle();
        // Back brings back the same menu instance, not a new one, shown again, and the tab title
        // returns to "Phrases".
        assertSame(menu, page(home, R.id.page1_fragment));
        assertEquals(View.VISIBLE, menu.getView().getVisibility());
        assertEquals("Phrases", tab(home));

        // clearBackStack empties a back stack of three entries.
        for (int i = 0; i < 3; i++) home.getSupportFragmentManager().beginTransaction().addToBackStack(null).commit();
        home.getSupportFragmentManager().executePendingTransactions();
        SharedClass.clearBackStack(home.getSupportFragmentManager());
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        // The MenuScenario activity records the device locale, shows the same menu and opens a
        // scenario in Learner.
        SharedClass.get_default_lang = false;
        SharedClass.default_country = null;
        MenuScenario activity = Robolectric.buildActivity(MenuScenario.class, new Intent(app, MenuScenario.class)).setup().get();
        AppHost.idle();
        assertEquals(Locale.getDefault().getCountry(), SharedClass.default_country);
        Fragment menu2 = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals(View.VISIBLE, row(menu2, "Shopping").findViewById(R.id.scenario_lock).getVisibility());
        row(menu2, "Directions").performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Learner.class.getName(), next.intent.getComponent().getClassName());
        // The extras carry the scenario's index, 1 for Directions, and its title.
        assertEquals(1, next.intent.getIntExtra("id", -1));
        assertEquals("Directions", next.intent.getStringExtra("name"));

        // A permission request that is interrupted delivers empty results: the recorder is denied.
        Learner learner2 = Robolectric.buildActivity(Learner.class, next.intent).setup().get();
        // 500 is the request code of the record request; empty arrays stand for an interrupted
        // request, which must be treated as denied.
        learner2.onRequestPermissionsResult(500, new String[0], new int[0]);
        AppHost.idle();
        assertTrue(AppHost.texts(learner2.getWindow().getDecorView()).contains(app.getString(R.string.record_deny)));
    }

    @Test
    public void learnerRowsShowBothLanguagesAndATapPlaysTheSoundAtTheChosenSpeed() throws Exception {
        Phrasebook home = home();
        SharedClass.setSoundSpeedPreference(home, 4); // +20%
        LearnerFragment learner = open(home, "Greetings");
        View bonjour = row(learner, "Bonjour");
        // A row shows the group title, the French phrase and the English translation, in that
        // order.
        assertEquals(Arrays.asList("Basics", "Bonjour", "Hello"), AppHost.texts(bonjour));

        // Only the assets the app should pick have media info; any other source fails to play.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        DataSource hello = addSound("sound/fr_male1001.mp3");
        DataSource goodbye = addSound("sound/fr_male1002.mp3");
        bonjour.findViewById(R.id.term_card).performClick();
        AppHost.idle();
        MediaPlayer first = learner.player;
        assertNotNull("no sound played", first);
        assertEquals(hello, shadowOf(first).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        // Speed index 4 gives a speed of 1.2.
        assertEquals(1.2f, ((SpeedPlayer) Shadow.extract(first)).params.getSpeed(), 0.001f);
        // The tap also opens the row, which shows its actions.
        assertEquals(View.VISIBLE, row(learner, "Bonjour").findViewById(R.id.term_actions).getVisibility());

        // With auto play off, a tap only opens the phrase; a tap on the opened phrase plays it.
        SharedClass.setAutoPlay(home, false);
        row(learner, "Au revoir").findViewById(R.id.term_card).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, row(learner, "Au revoir").findViewById(R.id.term_actions).getVisibility());
        // The same player as before: opening without auto play starts no sound.
        assertSame(first, learner.player);
        row(learner, "Au revoir").findViewById(R.id.term_card).performClick();
        // The tap on an opened row plays at once, without an idle.
        assertEquals(goodbye, shadowOf(learner.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(learner.player).getState());
    }

    @Test
    public void lockedPhraseOpensTheUpgradeScreenAndAnAdGivesNoReward() throws Exception {
        Phrasebook home = home();
        LearnerFragment learner = open(home, "Shopping");
        row(learner, "C'est combien ?").findViewById(R.id.term_card).performClick();
        ShadowActivity.IntentForResult upgrade = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InAppDialog2.class.getName(), upgrade.intent.getComponent().getClassName());
        // The first ask uses request code 400.
        assertEquals(400, upgrade.requestCode);
        // A locked phrase does not open.
        assertEquals(View.GONE, row(learner, "C'est combien ?").findViewById(R.id.term_actions).getVisibility());

        // Pairs of button id and expected action number; a new dialog is built from the same
        // intent for each pair, because each click finishes the dialog.
        int[][] buttons = {{R.id.btn_watch_ad, 1}, {R.id.btn_upgrade_all, 2}, {R.id.btn_upgrade_single, 3}};
        Intent result = null;
        for (int[] button : buttons) {
            InAppDialog2 dialog = Robolectric.buildActivity(InAppDialog2.class, upgrade.intent).setup().get();
            dialog.findViewById(button[0]).performClick();
            assertTrue(dialog.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
            assertEquals(button[1], shadowOf(dialog).getResultIntent().getIntExtra("action", -1));
            // Only the first result, action 1, is kept for the host.
            if (result == null) result = shadowOf(dialog).getResultIntent();
        }

        // Action 1 (watch an ad) back in the host: no ad, so no reward and the phrase stays locked.
        shadowOf(home).receiveResult(upgrade.intent, Activity.RESULT_OK, result);
        AppHost.idle();
        // No ad is loaded in the test, so the error toast is shown and REWARDED stays false.
        assertEquals(app.getString(R.string.error_ads), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SharedClass.REWARDED, false));
        // Tapped again it asks again, now through the new purchase model's request 1000 (iap_type 1,
        // the default while the config sets no threshold, skips its own screen on the first tap).
        row(learner, "C'est combien ?").findViewById(R.id.term_card).performClick();
        upgrade = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InAppDialog2.class.getName(), upgrade.intent.getComponent().getClassName());
        assertEquals(1000, upgrade.requestCode);
        // The phrase is still not open after the second tap.
        assertFalse(learner.isOpen());
    }

    @Test
    public void starAddsThePhraseToTheFavouritesTabAndRemovesIt() throws Exception {
        Phrasebook home = home();
        LearnerFragment learner = open(home, "Greetings");
        // The first tap opens the row so its star can be clicked.
        row(learner, "Merci").findViewById(R.id.term_card).performClick();
        AppHost.idle();
        row(learner, "Merci").findViewById(R.id.term_fav).performClick();
        AppHost.idle();
        // The favourites of French now hold term id 1003 only.
        assertEquals("1003", SharedClass.helper.getFavouriteList("fr"));
        Fragment fav = page(home, R.id.page2_fragment);
        // A favourites row shows phrase and translation, without the group title.
        assertEquals(Arrays.asList("Merci", "Thank you"), AppHost.texts(row(fav, "Merci")));

        row(learner, "Merci").findViewById(R.id.term_fav).performClick();
        AppHost.idle();
        assertEquals("", SharedClass.helper.getFavouriteList("fr"));
        // After the removal the list is empty and the empty view is shown.
        assertEquals(0, ((RecyclerView) fav.getView().findViewById(R.id.learner_list)).getChildCount());
        assertEquals(View.VISIBLE, fav.getView().findViewById(R.id.learner_empty).getVisibility());
    }

    @Test
    public void recordAsksForTheMicrophoneAndRecordsOnlyWhenAllowed() throws Exception {
        Phrasebook home = home();
        LearnerFragment learner = open(home, "Greetings");
        row(learner, "Bonjour").findViewById(R.id.term_card).performClick();
        AppHost.idle();
        row(learner, "Bonjour").findViewById(R.id.term_record).performClick();
        // Takes the permission request the star-free record button made, to check its code and
        // permission.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(500, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        home.onRequestPermissionsResult(500, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AppHost.idle();
        // A denial shows the record_deny text and creates no recorder.
        assertTrue(AppHost.texts(home.getWindow().getDecorView()).contains(app.getString(R.string.record_deny)));
        assertNull(learner.recorder);

        // Granted before the result is delivered, so a check of the permission state also passes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.onRequestPermissionsResult(500, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The recorder is made and started inside the result callback, with no idle needed.
        assertNotNull(learner.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(learner.recorder).getState());
    }

    @Test
    public void searchListsThePhrasesHoldingTheWordInEitherLanguage() throws Exception {
        Phrasebook home = home();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menu_search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(" OU ", true);
        AppHost.idle();
        Fragment found = page(home, R.id.page1_fragment);
        assertTrue(found instanceof LearnerFragment);
        assertEquals("OU", tab(home));
        // "ou" is in the French "Bonjour" and "vous", and in the English "Thank you"; the last is
        // in the locked scenario.
        assertEquals(Arrays.asList("Bonjour", "Merci", "Une bière, s'il vous plaît"), column(found, R.id.term_text));
    }

    // Closing an AssetFileDescriptor (here and in LearnerFragment.playSound) needs the JVM option
    // --add-opens java.base/java.io=ALL-UNNAMED, which Robolectric uses to move the descriptor.
    private DataSource addSound(String asset) throws Exception {
        // The descriptor is closed by try-with-resources; the source is keyed by descriptor,
        // offset and length and given 60 s of media info.
        try (AssetFileDescriptor afd = app.getAssets().openFd(asset)) {
            DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
            return source;
        }
    }

    /** The home screen with French to learn, once the suggestion is drawn. */
    private static Phrasebook home() throws Exception {
        Phrasebook home = AppHost.home("fr");
        // The suggestion is drawn last at startup, so waiting for it means the first tab is ready.
        AppHost.waitFor(() -> ((MenuScenarioFragment) page(home, R.id.page1_fragment)).getSuggestTerm() != null);
        return home;
    }

    private static LearnerFragment open(Phrasebook home, String scenario) throws Exception {
        row(page(home, R.id.page1_fragment), scenario).performClick();
        AppHost.idle();
        return (LearnerFragment) page(home, R.id.page1_fragment);
    }

    private static Fragment page(Phrasebook home, int id) {
        return home.getSupportFragmentManager().findFragmentById(id);
    }

    private static String tab(Phrasebook home) {
        // Tab 0 is the first tab, whose title follows the page shown in it.
        return String.valueOf(((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabAt(0).getText());
    }

    private static RecyclerView list(Fragment fragment) {
        // A LearnerFragment lists phrases in learner_list; any other fragment here is taken as the
        // scenario menu.
        return fragment.getView().findViewById(fragment instanceof LearnerFragment ? R.id.learner_list : R.id.scenario_list);
    }

    /** The list row of the fragment that shows this text. */
    private static View row(Fragment fragment, String text) {
        return AppHost.row(list(fragment), text);
    }

    /** The texts of one view id in every row. */
    private static List<String> column(Fragment fragment, int id) {
        RecyclerView list = list(fragment);
        List<String> out = new ArrayList<>();
        // Every row must hold a TextView with this id; otherwise findViewById returns null and
        // this throws.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

}
