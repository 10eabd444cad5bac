/*
 * Robolectric tests of the settings screen and the Info web pages, each started through AppHost
 * from the state reset in setUp and closed in tearDown. The first test follows the round trip from
 * the home menu into Setting, through the default SharedPreferences, and back to home as a result.
 * Parental control then changes the Shopping list there. The other tests tap Setting's rows and
 * check the dialogs, the share chooser and the Info pages they open. The last one drives the Info
 * toolbar menu against a ShadowWebView.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import androidx.appcompat.widget.Toolbar;
import com.google.common.io.ByteStreams;
import java.io.InputStream;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Settings and the Info web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingTest {

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        AppHost.finish();
    }

    @Test
    public void settingsFromHomeMenuAreStoredShownAgainAndHideRestrictedPhrases() throws Exception {
        Phrasebook home = AppHost.home("fr");
        // performIdentifierAction returns true only when the toolbar menu handled the settings
        // item. The recorded intent and the request code 700 are then read back.
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_settings, 0));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Setting.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(700, started.requestCode);

        // Robolectric only records started intents, so the recorded one is built into a real
        // Setting here.
        Activity setting = AppHost.start(started.intent);
        ((Spinner) setting.findViewById(R.id.setting_speed)).setSelection(4);
        ((Spinner) setting.findViewById(R.id.setting_text_size)).setSelection(3);
        // After one click each, the checks below expect auto_play off and parent_control on.
        setting.findViewById(R.id.setting_auto_play).performClick();
        setting.findViewById(R.id.setting_parent_control).performClick();
        // Runs what the main looper has queued, so the widget changes are settled before the
        // preferences are read.
        AppHost.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals(4, prefs.getInt("speed", -1));
        assertEquals(3, prefs.getInt("font_size", -1));
        assertFalse(prefs.getBoolean("auto_play", true));
        assertTrue(prefs.getBoolean("parent_control", false));
        setting.finish();
        // Setting's result code and intent are delivered to home as through onActivityResult,
        // before the Shopping row is opened.
        shadowOf(home).receiveResult(started.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());

        // A second Setting built from the same intent must read the stored values back into its
        // widgets.
        Activity again = AppHost.start(started.intent);
        assertEquals(4, ((Spinner) again.findViewById(R.id.setting_speed)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) again.findViewById(R.id.setting_text_size)).getSelectedItemPosition());
        assertFalse(((CompoundButton) again.findViewById(R.id.setting_auto_play)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.setting_parent_control)).isChecked());

        // Parental control leaves the restricted ("R") phrase of Shopping out of its list.
        AppHost.row((ViewGroup) home.findViewById(R.id.scenario_list), "Shopping").performClick();
        AppHost.idle();
        // The French phrase list must keep an unrestricted phrase and drop the restricted one.
        List<String> shown = AppHost.texts(home.findViewById(R.id.learner_list));
        assertTrue(shown.toString(), shown.contains("C'est combien ?"));
        assertFalse(shown.toString(), shown.contains("Une bière, s'il vous plaît"));
    }

    @Test
    public void entriesOpenRateAndFeedbackDialogsAndTheFourInfoPages() throws Exception {
        Activity setting = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Setting.class));
        SharedClass.loadConfig(setting); // as at the app's start: no config stored, the links are the built-in ones
        // Each of these two rows is checked against the message of the dialog it opens.
        setting.findViewById(R.id.setting_rate).performClick();
        assertEquals(setting.getString(R.string.rate_dialog_msg), AppHost.dialogMessage());
        setting.findViewById(R.id.setting_feedback).performClick();
        assertEquals(setting.getString(R.string.feedback_dialog_msg), AppHost.dialogMessage());

        // Share sends the text with the logo, handed out by the app's FileProvider.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setting.findViewById(R.id.setting_share).performClick();
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT. Its text only has to
        // start with the share text, so anything appended after it passes.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(setting.getString(R.string.setting_share_text)));
        Uri logo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", logo.getScheme());
        // Reading the content Uri through the resolver and comparing it byte for byte with the
        // logo.png asset checks that the provider serves that image.
        try (InputStream shared = setting.getContentResolver().openInputStream(logo); InputStream asset = setting.getAssets().open("logo.png")) {
            assertArrayEquals(ByteStreams.toByteArray(asset), ByteStreams.toByteArray(shared));
        }

        // The three arrays are read by the same index: the n-th entry must open an Info page that
        // loads the n-th link under the n-th title.
        int[] entries = {R.id.setting_homepage, R.id.setting_facebook, R.id.setting_twitter, R.id.setting_instagram};
        String[] urls = {setting.getString(R.string.bravolol_link), setting.getString(R.string.fb_link),
                setting.getString(R.string.twit_link), setting.getString(R.string.instagram_link)};
        String[] titles = {setting.getString(R.string.app_name), "Facebook", "Twitter", "Instagram"};
        for (int i = 0; i < entries.length; i++) {
            setting.findViewById(entries[i]).performClick();
            // The intent the row started is built into a real Info activity.
            Activity info = AppHost.start(shadowOf(setting).getNextStartedActivity());
            assertEquals(urls[i], shadowOf((WebView) info.findViewById(R.id.web_content)).getLastLoadedUrl());
            assertEquals(titles[i], info.getTitle().toString());
        }
    }

    @Test
    public void infoMenuEnablesBackWithHistoryAndGoesBackAndReloads() throws Exception {
        // Info is opened with its target extra. Back and forward start disabled, as the fresh
        // shadow WebView reports no history.
        Activity info = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Info.class).putExtra("target", "twitter"));
        WebView web = info.findViewById(R.id.web_content);
        Menu menu = ((Toolbar) info.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.goback).isEnabled());
        assertFalse(menu.findItem(R.id.goforward).isEnabled());

        ShadowWebView shadowWeb = shadowOf(web);
        shadowWeb.setCanGoBack(true);
        // Invalidating the menu and idling makes it be prepared again, so goback now follows
        // canGoBack being true.
        info.invalidateOptionsMenu();
        AppHost.idle();
        assertTrue(menu.findItem(R.id.goback).isEnabled());
        // Each action must be handled and must reach the WebView exactly once, as counted by the
        // shadow.
        assertTrue(menu.performIdentifierAction(R.id.goback, 0));
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertTrue(menu.performIdentifierAction(R.id.reload, 0));
        assertEquals(1, shadowWeb.getReloadInvocations());
    }
}
