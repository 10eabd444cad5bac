package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import java.io.File;
import java.util.HashMap;

/**
 * Static helpers for locating and allocating per-language sound directories, opening companion
 * apps or store pages, and showing update prompts.
 */
public class SharedClass {
    public static String appLink;
    public static String homePage;

    /**
     * Returns true when the declared size is 0, when the external files match that size exactly,
     * or when any .mp3 exists internally.
     */
    public static boolean hasExtraSoundFile(Context context, String key)
    {
        // The key is cut at its first "_", or failing that at its first "-", so "pt-br" and
        // "pt_sound" both map to "pt". An underscore wins over a dash when both occur.
        if (key.contains("_"))
            key = key.substring(0, key.indexOf("_"));
        else if (key.contains("-"))
            key = key.substring(0, key.indexOf("-"));
        int soundSize = context.getResources().getInteger(SharedClass.getResource(context, "" + key + "_size", "integer"));

        String state = Environment.getExternalStorageState();
        appendLog(state + " hasExtraSoundFile " + ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"));
        long foundSpace = 0;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/sound/" + key + "/";
                if (Build.VERSION.SDK_INT >= 8)
                    path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/" + key + "/";
                File soundPath = new File(path);
                if (soundPath.exists()) {
                    for (File a : soundPath.listFiles()) {
                        if (a.isFile() && a.exists() && a.getName().endsWith(".mp3"))
                        {
                            foundSpace += a.length();
                        }
                    }
                }
            }
            catch (Exception e) {

            }
        }

        appendLog(foundSpace + " hasExtraSoundFile " + soundSize);
        // External files count only if their .mp3 sizes add up to exactly the declared size, so a
        // partial download fails this test.
        boolean checkFile = foundSpace == soundSize;
        if (!checkFile) {
            String path = "/data/data/" + context.getPackageName() + "/sound/" + key + "/";
            File soundPath = new File(path);
            // The internal location is looser: any single .mp3 file there is enough.
            if (soundPath.exists()) {
                for (File a : soundPath.listFiles())
                    if (a.isFile() && a.exists() && a.getName().endsWith(".mp3"))
                        checkFile = true;
            }
        }
        appendLog("0 hasExtraSoundFile " + soundSize);
        // a declared size of 0 always counts as present
        return soundSize == 0 || checkFile;
    }

    /**
     * Lookup order matters: an existing external directory, then an existing internal one, then
     * setSoundPath2, which creates a directory.
     */
    public static String getExtraSoundFilePath(Context context, String key)
    {
        if (key.contains("_"))
            key = key.substring(0, key.indexOf("_"));
        else if (key.contains("-"))
            key = key.substring(0, key.indexOf("-"));
        String state = Environment.getExternalStorageState();
        appendLog(state + " getExtraSoundFilePath " + ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"));

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/sound/" + key + "/";
                if (Build.VERSION.SDK_INT >= 8)
                    path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/" + key + "/";
                File soundPath = new File(path);
                if (soundPath.exists())
                    return path;
            }
            catch (Exception e) {

            }
        }
        String path = "/data/data/" + context.getPackageName() + "/sound/" + key + "/";
        File soundPath = new File(path);
        if (soundPath.exists())
            return path;

        return setSoundPath2(context, key);
    }

    /**
     * Creates the target directory without checking free space, falling back to internal storage
     * when external storage is not mounted or throws.
     */
    public static String setSoundPath2(Context context, String key)
    {
        if (key.contains("_"))
            key = key.substring(0, key.indexOf("_"));
        else if (key.contains("-"))
            key = key.substring(0, key.indexOf("-"));

        String state = Environment.getExternalStorageState();
        appendLog(state + " setSoundPath " + ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"));
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/sound/" + key + "/";
                if (Build.VERSION.SDK_INT >= 8)
                    path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/" + key + "/";
                File soundPath = new File(path);
                if (!soundPath.exists())
                    soundPath.mkdirs();

                return path + key + "/";
            } catch (Exception e) {

            }
        }

        // Here only "sound/" is created, not the key's own directory.
        String path = "/data/data/" + context.getPackageName() + "/sound/";
        File soundPath = new File(path);
        if (!soundPath.exists())
            soundPath.mkdirs();
        return path + key + "/";
    }

    /**
     * Chooses where a key's sounds go from free space, preferring external storage. The caller may
     * get "" when neither location has room.
     */
    public static String setSoundPath(Context context, String key)
    {
        if (key.contains("_"))
            key = key.substring(0, key.indexOf("_"));
        else if (key.contains("-"))
            key = key.substring(0, key.indexOf("-"));

        String state = Environment.getExternalStorageState();
        appendLog(state + " setSoundPath " + ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"));
        boolean isExternalStorage = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/sound/" + key + "/";
                if (Build.VERSION.SDK_INT >= 8)
                    path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/" + key + "/";
                // Set only if computing the external path did not throw, so external space is used
                // only when that directory is reachable.
                isExternalStorage = true;
            } catch (Exception e) {

            }
        }
        int soundFileSize = context.getResources().getInteger(SharedClass.getResource(context, "" + key + "_size", "integer"));
        double totalSpaceInternal = AvailableSpaceHandler.getInternalAvailableSpaceInBytes() * 1.0;
        double totalSpace = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context) * 1.0;


        // Requires 10% headroom over the declared size. A size of 2,000,000 bytes needs more than
        // 2,200,000 bytes free.
        if (isExternalStorage && totalSpace > ((double) soundFileSize * 1.1))
        {
            try
            {
                String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/sound/";
                if (Build.VERSION.SDK_INT >= 8)
                    path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/";
                File soundPath = new File(path);
                if (!soundPath.exists())
                    soundPath.mkdirs();
                // Only the shared "sound/" directory is created here, so the per-key subdirectory
                // must be created by the caller.
                return path + key + "/";
            }
            catch (Exception e)
            {

            }
        }

        // Internal storage is tried only after external storage was unavailable, too small, or
        // threw while creating the directory.
        if (totalSpaceInternal > ((double)soundFileSize * 1.1))
        {
            String path = "/data/data/" + context.getPackageName() + "/sound/";
            File soundPath = new File(path);
            if (!soundPath.exists())
                soundPath.mkdirs();
            // As on external storage, only "sound/" exists afterwards and the key's own directory
            // does not.
            return path + key + "/";
        }
        else
        {
            // The "%" placeholder in the message is replaced with the required byte count as a
            // double.
            Toast.makeText(context, context.getString(R.string.msg_no_space).replace("%", "" + ((double)soundFileSize * 1.1)), Toast.LENGTH_SHORT).show();
        }
        // An empty string means neither location had room, and callers must treat it as failure.
        return "";
    }

    /**
     * The caller's path is used as given, so it must end with a separator: "/x/" yields
     * "/x/sound/de/". No free-space check is made.
     */
    public static String setSoundPath(Context context, String key, String path) {
        if (key.contains("_"))
            key = key.substring(0, key.indexOf("_"));
        else if (key.contains("-"))
            key = key.substring(0, key.indexOf("-"));
        // Only the parent "sound/" directory is created, and the key directory is not.
        File soundPath = new File(path + "sound/");
        if (!soundPath.exists())
            soundPath.mkdirs();

        return path + "sound/" + key + "/";
    }

    public static boolean isExtraLang(Context context, String languageCode)
    {
        String[] list = context.getResources().getStringArray(R.array.array_language_extra);
        for (String s : list)
        {
            // The match ignores case, so "DE" and "de" are treated the same.
            if (s.equalsIgnoreCase(languageCode))
                return true;
        }
        return false;
    }

    /**
     * The client is only built. The caller must connect it before using the Wearable API.
     */
    public static GoogleApiClient getGoogleApiClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
    }

    /**
     * Launches the app when isExist reports it, and otherwise asks before opening its store page.
     * Every exception is swallowed, so a failure shows nothing.
     */
    public static void openDict(final Activity activity, final String packageDict)
    {
        try
        {
            if (isExist(packageDict, activity))
            {
                sendTrackerEvent(activity, "App Corner action", "Launch Dictionary App", "" + Build.VERSION.RELEASE, 1);
                Intent LaunchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageDict);
                // A launch intent can be missing even for an installed package, and in that case
                // nothing opens.
                if (LaunchIntent != null) {
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(LaunchIntent);
                }
            }
            else
            {
                sendTrackerEvent(activity, "App Corner action", "Go to App Store", "" + Build.VERSION.RELEASE, 1);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        SharedClass.openNewApp(activity, packageDict);
                    }
                };
                DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                };
                builder.setMessage(R.string.dict_msg);
                builder.setPositiveButton(activity.getString(R.string.dict_option_ok), updateClickListener);
                builder.setNeutralButton(activity.getString(R.string.dict_option_later), cancelClickListener);
                AlertDialog updateDialog = builder.create();
                updateDialog.setCancelable(true);
                updateDialog.show();
            }
        }
        catch (Exception e)
        {

        }
    }

    public static void openNewApp(Activity activity, String appPackage) {
        try {
            sendTrackerEvent(activity, "Track rating", "Go to App Store New App", "", 1);
            // If no activity can handle the market link, the browser opens homePage instead.
            // homePage must already be set.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_link) + appPackage)));
        } catch (Exception anfe) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(homePage));
            // Bundle.putBinder needs API 18, which is why the Custom Tabs extras are guarded.
            if (Build.VERSION.SDK_INT >= 18) {
                Bundle extras = new Bundle();
                int color = activity.getResources().getColor(R.color.theme_color);
                IBinder mSession = null;
                // A session extra must be present, even as null, for the intent to be taken as a
                // Custom Tabs request that honours the toolbar colour.
                extras.putBinder("android.support.customtabs.extra.SESSION", mSession);
                i.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", color);
                i.putExtras(extras);
            }
            // This second launch is outside the try, so its exceptions reach the caller.
            activity.startActivity(i);
        }
    }

    public static boolean checkUpdateInformation(final Activity activity, HashMap<String, String> hash, boolean isMenu)
    {
        int forceUpdate = -1;
        int newUpdate = -1;
        int minOS = 0;
        String link = "";
        boolean checkVersion = true;
        // set once an update dialog has been brought up; suppresses the "latest version" dialog
        boolean updateHandled = false;
        // Integer.parseInt throws NumberFormatException on a non-numeric value, and nothing here
        // catches it.
        if (hash.containsKey("appUpdate"))
            forceUpdate = Integer.parseInt(hash.get("appUpdate"));
        if (hash.containsKey("newAppUpdate"))
            newUpdate = Integer.parseInt(hash.get("newAppUpdate"));
        if (hash.containsKey("minOS"))
            minOS = Integer.parseInt(hash.get("minOS"));
        if (hash.containsKey("appLink"))
            link = hash.get("appLink");

        // Nothing is offered unless minOS is positive and no higher than the running SDK. A
        // missing minOS key keeps it at 0, so only the menu dialog can appear.
        if (Build.VERSION.SDK_INT >= minOS && minOS > 0) {
            // The new-app prompt takes precedence, and the version update is only considered when
            // this branch is not taken. It needs a non-empty appLink for which isExist is false.
            if (newUpdate > 0 && link.length() > 0 && !isExist(link, activity)) {
                String update = hash.get("newAppMessage");
                final String link2 = hash.get("appLink");
                // A server-supplied newAppMessage overrides the default text. Otherwise level 1
                // gets the soft text and any other level gets the forced text.
                if (update == null) {
                    if (newUpdate == 1)
                        update = activity.getString(R.string.upgrade_alert);
                    else
                        update = activity.getString(R.string.upgrade_alert_force);
                }
                try {
                    AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
                    msgDialog.setTitle(R.string.upgrade_title);
                    // Level 2 is forced: there is a single button, the dialog is not cancelable,
                    // and tapping finishes the calling activity.
                    if (newUpdate == 2) {
                        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                sendTrackerEvent(activity, "Track rating", "Tap Download New App", "2", 1);
                                openNewApp(activity, link2);
                                Intent intent = new Intent();
                                activity.setResult(Activity.RESULT_OK, intent);
                                final Bundle extras = new Bundle();
                                extras.putBoolean("close", true);
                                intent.putExtras(extras);
                                activity.finish();
                            }
                        };
                        msgDialog.setMessage(update);
                        msgDialog.setNeutralButton(activity.getString(R.string.ok), okClick);
                        checkVersion = false;
                    } else {
                        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                sendTrackerEvent(activity, "Track rating", "Tap Download New App", "1", 1);
                                openNewApp(activity, link2);
                            }
                        };
                        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendTrackerEvent(activity, "Track rating", "Cancel Download New App", "1", 1);
                                dialog.cancel();
                            }
                        };
                        msgDialog.setMessage(update);
                        msgDialog.setPositiveButton(activity.getString(R.string.ok), okClick);
                        msgDialog.setNeutralButton(activity.getString(R.string.download_later), cancelClick);
                        checkVersion = true;
                    }
                    AlertDialog dialog = msgDialog.create();
                    if (newUpdate == 2)
                        dialog.setCancelable(false);
                    else {
                        // An optional dialog records a cancel event on every dismissal, including
                        // after a button tap.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sendTrackerEvent(activity, "Track rating", "Cancel Download New App", "1", 1);
                            }
                        });
                    }
                    // counts as handled even if show() fails
                    updateHandled = true;
                    dialog.show();
                } catch (Exception e) {
                    appendLog(e);
                }
            } else if (forceUpdate > 0 && hash.containsKey("appUpdate")) {
                String currentVersion = "";
                try {
                    currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    appendLog(e);
                }
                if (!currentVersion.equals(hash.get("version"))) {
                    if (forceUpdate > 0 || isMenu) {
                        boolean isCurrent = false;
                        // When the installed versionName could not be read, isCurrent stays false
                        // and the update dialog is shown.
                        if (!currentVersion.equals("")) {
                            // Parts are split on literal dots, so "2.10" reads as [2, 10] and
                            // compares as ten, not as a decimal fraction.
                            String[] newVersion = hash.get("version").split("\\.");
                            String[] oldVersion = currentVersion.split("\\.");
                            // With different part counts, parts are compared left to right and a
                            // missing part counts as 0. For example, "2.1" against an installed
                            // "2.0.5" gives 2=2, then 1>0, so an update is offered.
                            if (newVersion.length != oldVersion.length) {
                                isCurrent = true;
                                for (int i = 0; i < Math.max(newVersion.length, oldVersion.length); i++) {
                                    int num1 = (i < newVersion.length) ? Integer.parseInt(newVersion[i]) : 0;
                                    int num2 = (i < oldVersion.length) ? Integer.parseInt(oldVersion[i]) : 0;
                                    if (num1 > num2) {
                                        isCurrent = false;
                                        break;
                                    } else if (num1 < num2) {
                                        break;
                                    }
                                }
                            } else if (Integer.parseInt(newVersion[0]) > Integer.parseInt(oldVersion[0])) {
                                isCurrent = false;
                            } else if (Integer.parseInt(newVersion[0]) == Integer.parseInt(oldVersion[0])) {
                                if (Integer.parseInt(newVersion[1]) > Integer.parseInt(oldVersion[1])) {
                                    isCurrent = false;
                                } else if (Integer.parseInt(newVersion[1]) == Integer.parseInt(oldVersion[1])) {
                                    if (Integer.parseInt(newVersion[2]) > Integer.parseInt(oldVersion[2])) {
                                        isCurrent = false;
                                    } else
                                        isCurrent = true;
                                } else
                                    isCurrent = true;
                            } else
                                isCurrent = true;
                        }
                        if (!isCurrent) {
                            // The "$" placeholder in the alert text is replaced with the server's
                            // version string.
                            String update2 = activity.getString(R.string.update_alert).replace("$", hash.get("version"));
                            try {
                                AlertDialog.Builder msgDialog2 = new AlertDialog.Builder(activity);
                                msgDialog2.setTitle(R.string.update_title);
                                // Same forced/optional split as the new-app dialog. Level 2 opens
                                // the store and finishes the activity, and any other level can be
                                // postponed.
                                if (forceUpdate == 2) {
                                    checkVersion = false;
                                    DialogInterface.OnClickListener okClick2 = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            sendTrackerEvent(activity, "Track rating", "Tap Update App", "2", 1);
                                            routeToAppStore2(activity);
                                            Intent intent = new Intent();
                                            activity.setResult(Activity.RESULT_OK, intent);
                                            final Bundle extras = new Bundle();
                                            extras.putBoolean("close", true);
                                            intent.putExtras(extras);
                                            activity.finish();
                                        }
                                    };
                                    msgDialog2.setMessage(update2);
                                    msgDialog2.setNeutralButton(activity.getString(R.string.ok), okClick2);
                                } else {

                                    DialogInterface.OnClickListener okClick2 = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            sendTrackerEvent(activity, "Track rating", "Tap Update App", "1", 1);
                                            routeToAppStore2(activity);
                                        }
                                    };
                                    DialogInterface.OnClickListener cancelClick2 = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            sendTrackerEvent(activity, "Track rating", "Cancel Update App", "1", 1);
                                            dialog.cancel();
                                        }
                                    };
                                    msgDialog2.setMessage(update2);
                                    msgDialog2.setPositiveButton(activity.getString(R.string.ok), okClick2);
                                    msgDialog2.setNeutralButton(activity.getString(R.string.remind_later), cancelClick2);
                                    checkVersion = true;
                                }
                                AlertDialog dialog2 = msgDialog2.create();
                                if (forceUpdate == 2)
                                    dialog2.setCancelable(false);
                                else {
                                    dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            sendTrackerEvent(activity, "Track rating", "Cancel Update App", "1", 1);
                                        }
                                    });
                                }
                                dialog2.show();
                                // Unlike the new-app path, this is set only after show() returns.
                                // If show() throws, the "latest version" dialog can still appear
                                // for a menu call.
                                updateHandled = true;
                            } catch (Exception e) {
                                appendLog(e);
                            }
                        }
                    }
                }
            }
        }
        if (!updateHandled) {
            if (isMenu) {
                try {
                    AlertDialog.Builder msgDialog3 = new AlertDialog.Builder(activity);
                    // The "%" in the title is replaced with the installed versionName.
                    msgDialog3.setTitle(activity.getString(R.string.version).replace("%", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName));
                    DialogInterface.OnClickListener okClick3 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    };
                    msgDialog3.setMessage(R.string.version_latest);
                    msgDialog3.setNeutralButton(activity.getString(R.string.ok), okClick3);
                    AlertDialog dialog3 = msgDialog3.create();
                    dialog3.show();
                } catch (Exception e) {
                    appendLog(e);
                }
            }

        }
        // This is false only when a forced (level 2) dialog was set up. Every other outcome,
        // including no dialog at all, returns true.
        return checkVersion;
    }

}
