/*
 * Robolectric tests of the app's network side, each run against a local FileServer. The server
 * holds either the stubs/www tree or a temporary copy built by config and cutShortZip. A test
 * chooses what is served, starts an activity through AppHost or SharedClass, and lets the main
 * looper run until a dialog, toast or started activity shows the outcome. It then checks
 * preferences, SharedClass statics and files on the phone. setUp resets AppHost, and tearDown
 * stops any server started by serve, so each test begins with no server and an empty temporary
 * folder.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import com.drabetia.phrasebook.stubserver.FileServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Remote config and the update prompt, download of an extra language (from the language list or the home screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by serve, so it stays null in tests that run without a server; tearDown checks for
     * that.
     */
    private FileServer server;

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        AppHost.finish();
    }

    private void serve(File root) throws Exception {
        // Always the same local port, which the URLs in these tests' config lines also use.
        server = new FileServer(root, 18080);
        server.start();
    }

    // A copy of stubs/www with this config.txt.
    private File config(String... lines) throws Exception {
        // The temporary root is empty at the start of each test, so Files.copy without a replace
        // option succeeds once; a second config call in the same test would throw
        // FileAlreadyExistsException.
        Files.copy(new File("stubs/www/ads_config.txt").toPath(), new File(folder.getRoot(), "ads_config.txt").toPath());
        // The arguments are joined with \n, one key=value pair per line; for example
        // config("verify=x", "appUpdate=1") writes two lines.
        Files.write(new File(folder.getRoot(), "config.txt").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return folder.getRoot();
    }

    @Test
    public void startUpStoresServedConfigAndOffersTheNewerVersion() throws Exception {
        // The verify line names this app's package, which the next test shows is required. With
        // appUpdate=1 and version=3.2.0, the update dialog awaited below appears.
        serve(config("verify=com.drabetia.phrasebook", "homepage=http://127.0.0.1:18080/new.html", "sessionTimeout=3",
                "appUpdate=1", "version=3.2.0", "minOS=21"));
        Phrasebook home = AppHost.home("fr");
        AppHost.awaitDialog("Version 3.2.0 is available. Update now?");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals("http://127.0.0.1:18080/new.html", prefs.getString("homepage", null));
        assertEquals("http://127.0.0.1:18080/new.html", SharedClass.homePage);
        // The served sessionTimeout of 3 comes back as 3000 in SharedClass.session_timeout.
        assertEquals(3000, SharedClass.session_timeout);
    }

    @Test
    public void noServerOrUnverifiedConfigStoresNothingAndOffersNothing() throws Exception {
        Phrasebook home = AppHost.home("fr");
        SharedClass.getConfiguration(home.configHandler, home); // the start-up call, here on the test thread
        // Drains the main looper so that anything posted through configHandler is handled before
        // the checks.
        AppHost.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // With nothing listening, no config key is written and the home screen keeps running.
        assertFalse(prefs.contains("config"));
        assertFalse(home.isFinishing());

        // A config for another package is not taken, whatever it offers.
        serve(config("verify=com.other.app", "homepage=http://127.0.0.1:18080/new.html", "appUpdate=2", "version=9.0.0", "minOS=21"));
        SharedClass.getConfiguration(home.configHandler, home);
        AppHost.idle();
        assertFalse(prefs.contains("homepage"));
        assertNull(AppHost.dialogMessage());
    }

    @Test
    public void extraLanguageIsDownloadedUnpackedAndSelected() throws Exception {
        // Serves the full tree, including the complete Hindi archive under cloud, so the download
        // can run to the end.
        serve(new File("stubs/www"));
        LanguageSetting languages = chooseExtraLanguage();
        // The finished download shows as the language list starting another activity; waitFor
        // polls until that happens.
        assertTrue(AppHost.waitFor(() -> shadowOf(languages).peekNextStartedActivity() != null));

        assertEquals(Phrasebook.class.getName(), shadowOf(languages).getNextStartedActivity().getComponent().getClassName());
        assertEquals("hi", SharedClass.getLearnLanguageSetting(languages));
        String[] sounds = new File(SharedClass.getExtraSoundFilePath(languages, "hi")).list();
        assertTrue(Arrays.toString(sounds), Arrays.asList(sounds).contains("hi_male1001.mp3"));
        // Exactly nine files are unpacked, one of them hi_male1001.mp3. The listing goes into the
        // failure message.
        assertEquals(9, sounds.length);
    }

    @Test
    public void extraLanguageWithoutMirrorOrNetworkEndsInErrors() throws Exception {
        // No serve call here, so the confirmed download has nothing to reach. It ends in the
        // download error toast, with no activity started and the learn language still empty.
        LanguageSetting languages = chooseExtraLanguage();
        String error = languages.getString(R.string.msg_download_error);
        assertTrue(AppHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(languages).getNextStartedActivity());
        assertEquals("", SharedClass.getLearnLanguageSetting(languages));

        ConnectivityManager connectivity = (ConnectivityManager) languages.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            // Every network the shadow ConnectivityManager reports is replaced by a disconnected
            // one of the same type.
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Without a connection, the tap is answered right away with the internet error toast, and
        // no confirm dialog message appears.
        findTag(languages.getWindow().getDecorView(), "hi").performClick();
        assertEquals(languages.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.dialogMessage());
    }

    @Test
    public void extraLanguageCutShortEndsInError() throws Exception {
        // The served Hindi archive holds only the first 6000 bytes of the real one.
        serve(cutShortZip());
        LanguageSetting languages = chooseExtraLanguage();
        String error = languages.getString(R.string.msg_download_error);
        // One message at a time, so that a task stuck posting progress cannot hold the looper (and the test).
        for (long end = System.currentTimeMillis() + 10000; !error.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Checked again after the loop, so running out the 10 s deadline fails with both strings
        // in the message.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedClass.getLearnLanguageSetting(languages));
    }

    @Test
    public void homeDownloadCutShortEndsInLanguageList() throws Exception {
        serve(cutShortZip());
        // Hindi is the learn language, with room on the phone but nothing downloaded. Launching
        // therefore first asks to download it, with the $ in the message filled by 25 KB.
        SharedClass.setLearnLanguage(roomOnPhone(), "hi");
        Phrasebook home = (Phrasebook) AppHost.launch();
        AppHost.awaitDialog(home.getString(R.string.msg_download).replace("$", "25 KB"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String error = home.getString(R.string.msg_download_error);
        assertTrue(AppHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        // After the failed download, the home screen moves on to the language list.
        assertEquals(LanguageSetting.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeUnpackingFolderArchiveEndsInError() throws Exception {
        Context app = roomOnPhone();
        // A zip already on the phone, of the expected size (its comment pads it), whose sounds sit in a folder.
        char[] pad = new char[app.getResources().getInteger(R.integer.hi_size_zipped) - folderZip("").length];
        Arrays.fill(pad, ' ');
        // Written as hi_pic.jpg next to the app's files directory. The launch below goes straight
        // to unpacking it, with no download dialog to confirm.
        Files.write(new File(app.getExternalFilesDir(null).getPath().replace("/files", ""), "hi_pic.jpg").toPath(), folderZip(new String(pad)));
        SharedClass.setLearnLanguage(app, "hi");
        AppHost.launch();
        String error = app.getString(R.string.msg_download_error);
        assertTrue(AppHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Builds in memory an archive with a hi/ directory entry and two 1000-byte zero-filled sounds
     * inside it, so no sound sits at the top level. The comment is stored at the archive's end,
     * which lets callers set the total size.
     */
    private static byte[] folderZip(String comment) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("hi/"));
            for (String name : new String[] {"hi/hi_male1001.mp3", "hi/hi_male1002.mp3"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(new byte[1000]);
            }
            zip.setComment(comment);
        }
        return bytes.toByteArray();
    }

    // A copy of stubs/www whose Hindi zip stops short of the size the app expects.
    private File cutShortZip() throws Exception {
        // Starts from a config for this package, then adds a cloud folder next to ads_config.txt
        // and config.txt.
        File cloud = new File(config("verify=com.drabetia.phrasebook"), "cloud");
        cloud.mkdir();
        // Arrays.copyOf keeps the first 6000 bytes of the full stub archive.
        Files.write(new File(cloud, "hi_pic.jpg").toPath(), Arrays.copyOf(Files.readAllBytes(new File("stubs/www/cloud/hi_pic.jpg").toPath()), 6000));
        return folder.getRoot();
    }

    // A phone with external storage and room on it (Robolectric reports 0 free bytes by default).
    private static Context roomOnPhone() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 10000 blocks as total, free and available for the external files directory, so
        // the free space no longer reads as zero.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 10000, 10000, 10000);
        return app;
    }

    // Taps Hindi (array_language_extra) in LanguageSetting and confirms the download dialog.
    private LanguageSetting chooseExtraLanguage() throws Exception {
        Context app = roomOnPhone();
        LanguageSetting languages = (LanguageSetting) AppHost.start(new Intent(app, LanguageSetting.class));
        // The tag hi marks the Hindi row in the list's view tree.
        findTag(languages.getWindow().getDecorView(), "hi").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog must show the 25 KB size before its positive button starts the
        // download.
        assertEquals(languages.getString(R.string.msg_download).replace("$", "25 KB"), AppHost.dialogMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return languages;
    }

    /**
     * Depth-first search in child order that returns the first view whose tag equals the given
     * one, or null. Callers click the result directly, so a missing tag surfaces as a
     * NullPointerException.
     */
    private static View findTag(View view, Object tag) {
        if (tag.equals(view.getTag())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findTag(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) return found;
        }
        return null;
    }
}
