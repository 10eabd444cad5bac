package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class SharedClass {

    public static String dictLink = null;
    public static int native_ad_limit = SharedClass.defaultNativeAdLimit;
    public static int reward_ad_limit = 0;
    public static int tap_count = 0;

    public static Context mContext = null;

    public static String getDictionaryPackage(String learn_lang, String pref_lang, Context ct) {

        String result = "";

        // A non-empty dictLink overrides the language mapping. getDictionaryPackageLink returns
        // this same value, so both the package and the link become dictLink.
        if (dictLink != null && dictLink.length() > 0) {
            result = dictLink;
            return result;
        }

        // The branches use prefix matching, so "en_US" or "zh-Hant" fall into their base language.
        // A language with no branch returns "". A null learn_lang or pref_lang throws.
        if (learn_lang.startsWith("it")) {
            String d_lang = ct.getString(R.string.ei_dict);
            result = d_lang;
        }else if (learn_lang.startsWith("ja")) {
            String d_lang = ct.getString(R.string.ej_dict);
            result = d_lang;
        }else if (learn_lang.startsWith("ko")) {
            String d_lang = ct.getString(R.string.ek_dict);
            result = d_lang;
        }else if (learn_lang.startsWith("es")) {
            String d_lang = ct.getString(R.string.es_dict);
            result = d_lang;
        } else if (learn_lang.startsWith("en")) {
            String d_lang = ct.getString(R.string.eng_dict);
            if (pref_lang.startsWith("zh")) {
                d_lang = ct.getString(R.string.ec_dict);
            }else if (pref_lang.startsWith("de")) {
                d_lang = ct.getString(R.string.eg_dict);
            }else if (pref_lang.startsWith("fr")) {
                d_lang = ct.getString(R.string.ef_dict);
            }else if (pref_lang.startsWith("el")) {
                d_lang = ct.getString(R.string.ee_dict);
            }else if (pref_lang.startsWith("nl")) {
                d_lang = ct.getString(R.string.en_dict);
            }else if (pref_lang.startsWith("tr")) {
                d_lang = ct.getString(R.string.et_dict);
            }else if (pref_lang.startsWith("ru")) {
                d_lang = ct.getString(R.string.er_dict);
            }else if (pref_lang.startsWith("pt")) {
                d_lang = ct.getString(R.string.ep_dict);
            }else if (pref_lang.startsWith("ja")) {
                d_lang = ct.getString(R.string.ej_dict);
            }else if (pref_lang.startsWith("ko")) {
                d_lang = ct.getString(R.string.ek_dict);
            }else if (pref_lang.startsWith("es")) {
                d_lang = ct.getString(R.string.es_dict);
            }else if (pref_lang.startsWith("it")) {
                d_lang = ct.getString(R.string.ei_dict);
            }else if (pref_lang.startsWith("ar")) {
                d_lang = ct.getString(R.string.ea_dict);
            }
            result = d_lang;
        } else if (learn_lang.startsWith("de")) {
            String d_lang = ct.getString(R.string.eg_dict);
            if (pref_lang.startsWith("zh")) {
                d_lang = ct.getString(R.string.gc_dict);
            }
            result = d_lang;
        } else if (learn_lang.startsWith("fr")) {
            String d_lang = ct.getString(R.string.ef_dict);
            if (pref_lang.startsWith("zh")) {
                d_lang = ct.getString(R.string.fc_dict);
            }
            result = d_lang;
        } else if (learn_lang.startsWith("zh")) {
            String d_lang = ct.getString(R.string.ec_dict);
            if (pref_lang.startsWith("en")) {
                d_lang = ct.getString(R.string.ec_dict);
            } else if (pref_lang.startsWith("fr")) {
                d_lang = ct.getString(R.string.fc_dict);
            } else if (pref_lang.startsWith("de")) {
                d_lang = ct.getString(R.string.gc_dict);
            }
            result = d_lang;
        } else if (learn_lang.startsWith("nl")) {
            String d_lang = ct.getString(R.string.en_dict);
            result = d_lang;
        } else if (learn_lang.startsWith("ru")) {
            String d_lang = ct.getString(R.string.er_dict);
            result = d_lang;
        } else if (learn_lang.startsWith("tr")) {
            String d_lang = ct.getString(R.string.et_dict);
            result = d_lang;
        } else if (learn_lang.startsWith("pt")) {
            String d_lang = ct.getString(R.string.ep_dict);
            result = d_lang;
        } else if (learn_lang.startsWith("el")) {
            String d_lang = ct.getString(R.string.ee_dict);
            result = d_lang;
        } else if (learn_lang.startsWith("ar")) {
            String d_lang = ct.getString(R.string.ea_dict);
            result = d_lang;
        } else if (learn_lang.startsWith("hi")) {
            String d_lang = ct.getString(R.string.ehi_dict);
            result = d_lang;
        } else if (learn_lang.startsWith("id")) {
            String d_lang = ct.getString(R.string.eid_dict);
            result = d_lang;
        } else if (learn_lang.startsWith("vi")) {
            String d_lang = ct.getString(R.string.evi_dict);
            result = d_lang;
        } else if (learn_lang.startsWith("th")) {
            String d_lang = ct.getString(R.string.eth_dict);
            result = d_lang;
        }

        return result;
    }

    public static String getDictionaryPackageLink(String learn_lang, String pref_lang, Context ct) {

        String result = "";

        if (dictLink != null && dictLink.length() > 0) {
            result = dictLink;
            return result;
        }

        // This mapping must stay in step with getDictionaryPackage, using the _link resource for
        // each pair.
        if (learn_lang.startsWith("it")) {
            String d_lang = ct.getString(R.string.ei_dict_link);
            result = d_lang;
        }else if (learn_lang.startsWith("ja")) {
            String d_lang = ct.getString(R.string.ej_dict_link);
            result = d_lang;
        }else if (learn_lang.startsWith("ko")) {
            String d_lang = ct.getString(R.string.ek_dict_link);
            result = d_lang;
        }else if (learn_lang.startsWith("es")) {
            String d_lang = ct.getString(R.string.es_dict_link);
            result = d_lang;
        } else if (learn_lang.startsWith("en")) {
            String d_lang = ct.getString(R.string.eng_dict_link);
            if (pref_lang.startsWith("zh")) {
                d_lang = ct.getString(R.string.ec_dict_link);
            }else if (pref_lang.startsWith("de")) {
                d_lang = ct.getString(R.string.eg_dict_link);
            }else if (pref_lang.startsWith("fr")) {
                d_lang = ct.getString(R.string.ef_dict_link);
            }else if (pref_lang.startsWith("el")) {
                d_lang = ct.getString(R.string.ee_dict_link);
            }else if (pref_lang.startsWith("nl")) {
                d_lang = ct.getString(R.string.en_dict_link);
            }else if (pref_lang.startsWith("tr")) {
                d_lang = ct.getString(R.string.et_dict_link);
            }else if (pref_lang.startsWith("ru")) {
                d_lang = ct.getString(R.string.er_dict_link);
            }else if (pref_lang.startsWith("pt")) {
                d_lang = ct.getString(R.string.ep_dict_link);
            }else if (pref_lang.startsWith("ja")) {
                d_lang = ct.getString(R.string.ej_dict_link);
            }else if (pref_lang.startsWith("ko")) {
                d_lang = ct.getString(R.string.ek_dict_link);
            }else if (pref_lang.startsWith("es")) {
                d_lang = ct.getString(R.string.es_dict_link);
            }else if (pref_lang.startsWith("it")) {
                d_lang = ct.getString(R.string.ei_dict_link);
            }else if (pref_lang.startsWith("ar")) {
                d_lang = ct.getString(R.string.ea_dict_link);
            }
            result = d_lang;
        } else if (learn_lang.startsWith("de")) {
            String d_lang = ct.getString(R.string.eg_dict_link);
            if (pref_lang.startsWith("zh")) {
                d_lang = ct.getString(R.string.gc_dict_link);
            }
            result = d_lang;
        } else if (learn_lang.startsWith("fr")) {
            String d_lang = ct.getString(R.string.ef_dict_link);
            if (pref_lang.startsWith("zh")) {
                d_lang = ct.getString(R.string.fc_dict_link);
            }
            result = d_lang;
        } else if (learn_lang.startsWith("zh")) {
            String d_lang = ct.getString(R.string.ec_dict_link);
            if (pref_lang.startsWith("en")) {
                d_lang = ct.getString(R.string.ec_dict_link);
            } else if (pref_lang.startsWith("fr")) {
                d_lang = ct.getString(R.string.fc_dict_link);
            } else if (pref_lang.startsWith("de")) {
                d_lang = ct.getString(R.string.gc_dict_link);
            }
            result = d_lang;
        } else if (learn_lang.startsWith("nl")) {
            String d_lang = ct.getString(R.string.en_dict_link);
            result = d_lang;
        } else if (learn_lang.startsWith("ru")) {
            String d_lang = ct.getString(R.string.er_dict_link);
            result = d_lang;
        } else if (learn_lang.startsWith("tr")) {
            String d_lang = ct.getString(R.string.et_dict_link);
            result = d_lang;
        } else if (learn_lang.startsWith("pt")) {
            String d_lang = ct.getString(R.string.ep_dict_link);
            result = d_lang;
        } else if (learn_lang.startsWith("el")) {
            String d_lang = ct.getString(R.string.ee_dict_link);
            result = d_lang;
        } else if (learn_lang.startsWith("ar")) {
            String d_lang = ct.getString(R.string.ea_dict_link);
            result = d_lang;
        } else if (learn_lang.startsWith("hi")) {
            String d_lang = ct.getString(R.string.ehi_dict_link);
            result = d_lang;
        } else if (learn_lang.startsWith("id")) {
            String d_lang = ct.getString(R.string.eid_dict_link);
            result = d_lang;
        }else if (learn_lang.startsWith("vi")) {
            String d_lang = ct.getString(R.string.evi_dict_link);
            result = d_lang;
        } else if (learn_lang.startsWith("th")) {
            String d_lang = ct.getString(R.string.eth_dict_link);
            result = d_lang;
        }

        return result;
    }

    /**
     * Exact, case-sensitive match. Chinese is accepted with either "-" or "_" before the script,
     * but English only with "_", so "en-US" returns false.
     */
    public static boolean hasReading(String uiLang) {
        return uiLang.equals("en") || uiLang.equals("en_US") || uiLang.equals("en_GB") || uiLang.equals("en_UK")
                || uiLang.equals("zh-Hant") || uiLang.equals("zh_Hant") || uiLang.equals("zh-Hans") || uiLang.equals("zh_Hans")
                || uiLang.equals("ja") || uiLang.equals("ko") || uiLang.equals("ru") || uiLang.equals("el") || uiLang.equals("ar")
                 || uiLang.equals("th")
                || uiLang.equals("hi");
    }

    /**
     * Below API 21 this returns true for every language except the five listed. From 21 on it
     * returns true only for the Chinese script variants.
     */
    public static boolean setTypeface(String uiLang) {

        if (android.os.Build.VERSION.SDK_INT < 21) {
            if (uiLang.equals("el") || uiLang.equals("ar") || uiLang.equals("vi") || uiLang.equals("tr") || uiLang.equals("ru")) {
                return false;
            }
            return true;
        } else if (android.os.Build.VERSION.SDK_INT >= 21) {
            return uiLang.equals("zh-Hant") || uiLang.equals("zh_Hant") || uiLang.equals("zh-Hans") || uiLang.equals("zh_Hans");
        }

        return true;

    }

    /**
     * nextDouble is in [0, 1), so about half the calls return true.
     */
    public static boolean showSearchAds() {
        Random random = new Random();
        double seed = random.nextDouble();
        appendLog("seed=" + seed);

        return seed >= 0.5;
    }

    /**
     * The reward ad chance rises by 10 points for every two taps, from 0 at no taps up to 70 above
     * twelve taps.
     */
    public static boolean showRewardAds() {
        long limit = 0;
        if (tap_count <= 0) {
            limit = 0;
        } else if (tap_count <= 2) {
            limit = 10;
        } else if (tap_count <= 4) {
            limit = 20;
        } else if (tap_count <= 6) {
            limit = 30;
        } else if (tap_count <= 8) {
            limit = 40;
        } else if (tap_count <= 10) {
            limit = 50;
        } else if (tap_count <= 12) {
            limit = 60;
        } else {
            limit = 70;
        }

        try {
            // The cast throws when mContext is not an Activity; the exception is swallowed, so the
            // limit is then not halved rather than the call failing.
            if (mContext != null && isLargeScreen((Activity) mContext)) {
                limit = limit / 2;
            }
        }
        catch (Exception ex) {
        }

        // reward_ad_limit caps the tier. While it stays at its initial 0, this method always
        // returns false, whatever tap_count is.
        if (limit > reward_ad_limit) {
            limit = reward_ad_limit;
        }

        Random random = new Random();
        // nextInt(100) gives 0 to 99, so the result is true with probability limit/100. For
        // example, tap_count 5 gives limit 30, a large screen halves it to 15, and then about 15
        // in 100 calls return true. A limit of 0 never shows an ad, and 100 or more always does.
        double seed = random.nextInt(100);
        appendLog("seed=" + seed);

        return seed < limit;
    }

    /**
     * The native ad chance rises faster than the reward one and reaches 100 above ten taps.
     */
    public static boolean showNativeAds() {

        long limit = 0;
        if (tap_count <= 0) {
            limit = 0;
        } else if (tap_count <= 2) {
            limit = 10;
        } else if (tap_count <= 4) {
            limit = 20;
        } else if (tap_count <= 6) {
            limit = 40;
        } else if (tap_count <= 8) {
            limit = 60;
        } else if (tap_count <= 10) {
            limit = 80;
        } else {
            limit = 100;
        }

        // native_ad_limit caps the tier. For example, tap_count 7 gives 60, but with
        // native_ad_limit 25 only about 25 in 100 calls return true.
        if (limit > native_ad_limit) {
            limit = native_ad_limit;
        }

        Random random = new Random();
        double seed = random.nextInt(100);
        appendLog("seed=" + seed);

        return seed < limit;
    }

    /**
     * About three calls in four return true.
     */
    public static boolean showAds() {
        Random random = new Random();
        double seed = random.nextDouble();
        appendLog("seed=" + seed);

        return seed >= 0.25;
    }

    /**
     * True only inside a fixed window built from Calendar fields. Both ends are inclusive, from
     * 00:00:00 on the start day to 23:59:59 on the end day, in the device's default time zone.
     */
    public static boolean inPeriod() {//December 23-29, 2014

        Calendar current = Calendar.getInstance();

        Calendar start = Calendar.getInstance();
        start.set(Calendar.DATE, 23);
        // Calendar months are zero-based, so 11 is the twelfth month.
        start.set(Calendar.MONTH, 11);
        start.set(Calendar.YEAR, 2014);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);


        Calendar end = Calendar.getInstance();
        end.set(Calendar.DATE, 29);
        end.set(Calendar.MONTH, 11);
        end.set(Calendar.YEAR, 2014);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);


        if (current.getTimeInMillis() >= start.getTimeInMillis() && current.getTimeInMillis() <= end.getTimeInMillis()) {
            return true;
        }

        return false;
    }

    /**
     * True if any network reports connected. An empty list returns false.
     */
    public static boolean checkConnection(Context ct) {

        ConnectivityManager conMgr = (ConnectivityManager)  ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] ni = conMgr.getAllNetworkInfo();
        // The first connected network is enough; the rest are not checked.
        for (NetworkInfo n : ni) {
            if (n.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static String getAdsId(Context ct) {

        String uiLang = getLearnLanguageSetting(ct);
        String prefLang = getPreferredLanguageSetting(ct);
        // The zh script variants must be mapped before the split below; otherwise zh_Hant and
        // zh_Hans would both become "zh". Only the underscore forms are mapped, so "zh-Hant" still
        // ends up as "zh".
        if (uiLang.equals("zh_Hant")) {
            uiLang = "zht";
        } else if (uiLang.equals("zh_Hans")) {
            uiLang = "zhs";
        }

        if (uiLang.contains("_")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("_"));
        } else if (uiLang.contains("-")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("-"));
        }


        if (prefLang.equals("zh_Hant")) {
            prefLang = "zht";
        } else if (prefLang.equals("zh_Hans")) {
            prefLang = "zhs";
        }

        if (prefLang.contains("_")) {
            prefLang = prefLang.substring(0, prefLang.indexOf("_"));
        } else if (prefLang.contains("-")) {
            prefLang = prefLang.substring(0, prefLang.indexOf("-"));
        }

        // For example, learn "en_US" and preferred "zh_Hans" give the ads_prefix string followed
        // by "bvl_en_zhs_phrase_android".
        String tmp = ct.getString(R.string.ads_prefix) + "bvl_" + uiLang + "_" + prefLang + "_phrase_android";

        return tmp;
    }

    /**
     * Checks app external storage first, then the internal app directory, for "<lang>_pic.jpg" of
     * the expected size. Mismatched files are deleted as a side effect.
     */
    public static boolean hasZipFile(Context ctx, String uiLang) {

        if (uiLang.contains("_")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("_"));
        } else if (uiLang.contains("-")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("-"));
        }

        // The language tag is cut at the first "_" or "-", so "pt_BR" becomes "pt". An integer
        // resource named, for example, "pt_size_zipped" must then exist.
        int PIC_ZIPPED_SIZE = ctx.getResources().getInteger(getResource(ctx, uiLang + "_size_zipped", "integer"));

        String BASE_PATH = "";
        String pathNull = "/Android/data/" + ctx.getPackageName() + "/";

        boolean sdAvailable = false;
        boolean sdAccessible = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            sdAvailable = true;
            sdAccessible = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            sdAvailable  = false;
            sdAccessible = false;
        }

        // Both flags are set together from the mount state, so this is simply "external storage is
        // mounted".
        if (sdAvailable && sdAccessible) { //Available and accessible
            try {
                String installLocation = Environment.getExternalStorageDirectory() + pathNull;
                if (android.os.Build.VERSION.SDK_INT >= 8) {
                    // getExternalFilesDir can return null, and the exception that follows is
                    // caught below, which falls through to the internal check. Stripping "/files"
                    // turns ".../Android/data/<package>/files" into ".../Android/data/<package>/";
                    // replace removes every occurrence, not just the last.
                    installLocation = ctx.getExternalFilesDir(null).getPath().replace("/files", "") + "/";
                }
                BASE_PATH = installLocation;

                File f = new File(BASE_PATH);
                if (f.exists()) {
                    String tmpStr = BASE_PATH + File.separator + uiLang + "_pic.jpg";
                    File tmpFile = new File(tmpStr);

                    if (tmpFile.isFile() ) {
                        // Only a file whose length equals the configured zipped size counts. A
                        // file of any other length is deleted, and the internal location is then
                        // checked.
                        if (tmpFile.length() == PIC_ZIPPED_SIZE) { //Zip file
                            return true;
                        }
                        else {
                            tmpFile.delete();
                        }
                    }
                }

            }
            catch (Exception e) {

            }
        }

        String rootPath = "/data/data/" + ctx.getPackageName() + "/";
        // The internal path is built from the package name rather than asked from the Context.
        File rf = new File(rootPath);
        if (rf.exists()) {

            String tmpStr = rootPath + File.separator + uiLang + "_pic.jpg";
            File tmpFile = new File(tmpStr);

            if (tmpFile.isFile() ) {
                if (tmpFile.length() == PIC_ZIPPED_SIZE) { //Zip file
                    return true;
                }
                else {
                    tmpFile.delete();
                }
            }
        }

        return false;
    }

    /**
     * Runs the same search as hasZipFile but never deletes anything. Returns the directory that
     * holds the file, with a trailing separator, or "" when neither location has it.
     */
    public static String getZipFile(Context ctx, String uiLang) {

        if (uiLang.contains("_")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("_"));
        } else if (uiLang.contains("-")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("-"));
        }

        int PIC_ZIPPED_SIZE = ctx.getResources().getInteger(getResource(ctx, uiLang + "_size_zipped", "integer"));

        String BASE_PATH = "";
        String pathNull = "/Android/data/" + ctx.getPackageName() + "/";

        boolean sdAvailable = false;
        boolean sdAccessible = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            sdAvailable = true;
            sdAccessible = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            sdAvailable  = false;
            sdAccessible = false;
        }

        if (sdAvailable && sdAccessible) { //Available and accessible
            try {
                String installLocation = Environment.getExternalStorageDirectory() + pathNull;
                if (android.os.Build.VERSION.SDK_INT >= 8) {
                    installLocation = ctx.getExternalFilesDir(null).getPath().replace("/files", "") + "/";
                }
                BASE_PATH = installLocation;

                File f = new File(BASE_PATH);
                if (f.exists()) {
                    String tmpStr = BASE_PATH + File.separator + uiLang + "_pic.jpg";
                    File tmpFile = new File(tmpStr);

                    if (tmpFile.isFile() ) {
                        if (tmpFile.length() == PIC_ZIPPED_SIZE) { //Zip file
                            // File.toString drops the trailing slash, so the separator is added
                            // back for callers that append a file name.
                            return f + File.separator;
                        }
                    }
                }

            }
            catch (Exception e) {

            }
        }

        String rootPath = "/data/data/" + ctx.getPackageName() + "/";
        File rf = new File(rootPath);
        if (rf.exists()) {

            String tmpStr = rootPath + File.separator + uiLang + "_pic.jpg";
            File tmpFile = new File(tmpStr);

            if (tmpFile.isFile() ) {
                if (tmpFile.length() == PIC_ZIPPED_SIZE) { //Zip file
                    return rf + File.separator;
                }
            }
        }

        return "";
    }

  /**
   * Picks where to unpack: external storage if mounted and roomy enough, otherwise internal.
   * Directories are created if missing.
   */
  public static String setZipPath(Context ctx, String uiLang) { //returns an empty string when neither internal nor external space is enough

        if (uiLang.contains("_")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("_"));
        } else if (uiLang.contains("-")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("-"));
        }

        String BASE_PATH = "";
        String pathNull = "/Android/data/" + ctx.getPackageName() + "/";

        boolean sdAvailable = false;
        boolean sdAccessible = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            sdAvailable = true;
            sdAccessible = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            sdAvailable  = false;
            sdAccessible = false;
        }

        // Integer resources "<lang>_size_zipped" and "<lang>_size" must both exist for the cut
        // tag.
        int PIC_ZIPPED_SIZE = ctx.getResources().getInteger(getResource(ctx, uiLang + "_size_zipped", "integer"));
        int PIC_UNZIPPED_SIZE = ctx.getResources().getInteger(getResource(ctx, uiLang + "_size", "integer"));

        double availableInternalSpaceInMB = (double) AvailableSpaceHandler.getInternalAvailableSpaceInBytes() * 1;
        double availableExternalSpaceInMB = (double) AvailableSpaceHandler.getExternalAvailableSpaceInBytes(ctx) * 1;
        if (sdAvailable && sdAccessible) { //Available and accessible

            // Needs room for both the archive and its unpacked contents, plus 10 percent. For
            // example, zipped 40 and unzipped 60 need more than 110 free.
            if (availableExternalSpaceInMB > (PIC_ZIPPED_SIZE + PIC_UNZIPPED_SIZE) * 1.1) {
                try {
                    String installLocation = Environment.getExternalStorageDirectory() + pathNull;
                    if (android.os.Build.VERSION.SDK_INT >= 8) {
                        installLocation = ctx.getExternalFilesDir(null).getPath().replace("/files", "") + "/";
                    }
                    BASE_PATH = installLocation;

                    File f = new File(BASE_PATH);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    appendLog(BASE_PATH + " sd");
                    // Returning here means external storage wins even when internal also has room.
                    return BASE_PATH;
                } catch (Exception e) {
                }
            }
        }

       // The internal fallback uses the same margin as external. "" tells the caller that neither
       // location has room.
       if (availableInternalSpaceInMB > (PIC_ZIPPED_SIZE + PIC_UNZIPPED_SIZE) * 1.1) {
           BASE_PATH = "/data/data/" + ctx.getPackageName() + "/";
           File f = new File(BASE_PATH);
           if (!f.exists()) {
               f.mkdirs();
           }
           appendLog(BASE_PATH + " root");
           return BASE_PATH;
       }

        return "";

    }

  /**
   * Same as setZipPath, but the space check counts only the zipped size.
   */
  public static String setZipPath2(Context ctx, String uiLang) { //returns an empty string when neither internal nor external space is enough for the zipped file

        if (uiLang.contains("_")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("_"));
        } else if (uiLang.contains("-")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("-"));
        }

        String BASE_PATH = "";
        String pathNull = "/Android/data/" + ctx.getPackageName() + "/";

        boolean sdAvailable = false;
        boolean sdAccessible = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            sdAvailable = true;
            sdAccessible = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            sdAvailable  = false;
            sdAccessible = false;
        }

        int PIC_ZIPPED_SIZE = ctx.getResources().getInteger(getResource(ctx, uiLang + "_size_zipped", "integer"));
        ctx.getResources().getInteger(getResource(ctx, uiLang + "_size", "integer"));

        double availableInternalSpaceInMB = (double) AvailableSpaceHandler.getInternalAvailableSpaceInBytes() * 1;
        double availableExternalSpaceInMB = (double) AvailableSpaceHandler.getExternalAvailableSpaceInBytes(ctx) * 1;
        if (sdAvailable && sdAccessible) { //Available and accessible

            // For example, zipped 40 needs more than 44 free.
            if (availableExternalSpaceInMB > PIC_ZIPPED_SIZE * 1.1) {
                try {
                    String installLocation = Environment.getExternalStorageDirectory() + pathNull;
                    if (android.os.Build.VERSION.SDK_INT >= 8) {
                        installLocation = ctx.getExternalFilesDir(null).getPath().replace("/files", "") + "/";
                    }
                    BASE_PATH = installLocation;

                    File f = new File(BASE_PATH);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    return BASE_PATH;
                } catch (Exception e) {
                }
            }
        }

       if (availableInternalSpaceInMB > PIC_ZIPPED_SIZE * 1.1) {
           BASE_PATH = "/data/data/" + ctx.getPackageName() + "/";
           File f = new File(BASE_PATH);
           if (!f.exists()) {
               f.mkdirs();
           }
           return BASE_PATH;
       }

        return "";

    }

}
