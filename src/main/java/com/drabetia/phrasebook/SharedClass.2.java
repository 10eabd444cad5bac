package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Shared application state and helpers: language settings, preference loading,
 * term lookup and suggestion building.
 */
public class SharedClass{

    public static boolean pro = true;
    public static DataHelper helper;
    public static PhraseBean phrasebean;
    public static ArrayList<String> suggestionList;
    public static boolean auto_play = true;
    public static boolean feedback_send;
    public static int font_size_index = 1;
    public static boolean hide_row;
    public static int like_app;
    public static boolean long_press;
    public static int max_scenario_click = 4;
    public static boolean parent_control;
    public static boolean rated;
    public static boolean show_phonetic;
    public static float sound_speed = 1.0F;
    public static int sound_speed_index = 2;
    public static int tap_count;
    public static int version_major;
    /**
     * Indexed by sound_speed_index; the default index 2 selects 0.0.
     */
    public static float[] sound_speed_values = {-20.0F, -15.0F, 0.0F, 10.0F, 20.0F};
    public static String voice_type = "m";

    /**
     * Applies the preferred language: it sets the JVM default locale and updates this context's
     * resource configuration in place. Chinese keys are accepted with "_" or "-", "es_LA" maps to
     * region 419 (Latin America), and "en_UK" maps to GB. Any other key becomes a language-only
     * locale, e.g. "fr".
     */
    @SuppressWarnings("deprecation")
    public static void loadLangSetting(Context context){
        String lang = getPreferredLanguageSetting(context);
        appendLog("loadLangSetting " + lang);
        Resources res = null;
        if(lang.equals("zh_Hans") || lang.equals("zh-Hans")){
            res = context.getResources();
            Locale myLocale = new Locale("zh","CN");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if(lang.equals("zh_Hant") || lang.equals("zh-Hant")) {
            res = context.getResources();
            Locale myLocale = new Locale("zh","TW");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if(lang.equals("es_LA")){
            res = context.getResources();
            Locale myLocale = new Locale("es","419");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if(lang.equals("es_ES")){
            res = context.getResources();
            Locale myLocale = new Locale("es","ES");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if(lang.equals("en_GB") || lang.equals("en_UK")){
            res = context.getResources();
            Locale myLocale = new Locale("en","GB");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if(lang.equals("en_US")){
            res = context.getResources();
            Locale myLocale = new Locale("en","US");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else{
            res = context.getResources();
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }

    /**
     * Same mapping as the one-argument form but for an explicit key, without reading or logging
     * the preference. Keep the two in step.
     */
    @SuppressWarnings("deprecation")
    public static void loadLangSetting(Context context, String lang){

        Resources res = null;
        if(lang.equals("zh_Hans") || lang.equals("zh-Hans")){
            res = context.getResources();
            Locale myLocale = new Locale("zh","CN");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if(lang.equals("zh_Hant") || lang.equals("zh-Hant")){
            res = context.getResources();
            Locale myLocale = new Locale("zh","TW");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if(lang.equals("es_LA")){
            res = context.getResources();
            Locale myLocale = new Locale("es","419");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if(lang.equals("es_ES")){
            res = context.getResources();
            Locale myLocale = new Locale("es","ES");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if(lang.equals("en_GB") || lang.equals("en_UK")){
            res = context.getResources();
            Locale myLocale = new Locale("en","GB");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if(lang.equals("en_US")){
            res = context.getResources();
            Locale myLocale = new Locale("en","US");
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else{
            res = context.getResources();
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration conf = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(myLocale);
            } else{
                //noinspection deprecation
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }

    /**
     * On any decode failure the exception is printed and phrasebean keeps its previous value, null
     * if never loaded.
     */
    public static void loadDataXML(Context context){
        InputStream is = null;

        is = context.getResources().openRawResource(R.raw.data);

        try {
            phrasebean = new Decoder(is, context).getPhraseBean();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the first match in category, scenario, sub-scenario, term order, or null when no
     * data is loaded or nothing matches.
     */
    public static Term retrivalTerm(String id, String lang1, String lang2, int type, Context context){
        String id_2 = "";
        PhraseBean phrasebean = SharedClass.phrasebean;
        if(phrasebean==null)
            return null;
        CategoryBean[] cbs = phrasebean.getCategoryBeanArray();
        for(int i=0;i<cbs.length;i++){
            ScenarioBean[] sbs = cbs[i].getScenarioBeanArray();
            for(int j=0;j<sbs.length;j++){
                SubScenarioBean[] subsbs = sbs[j].getSubScenarioBeanArray();
                for(int k=0;k<subsbs.length;k++){
                    TermBean[] tbs = subsbs[k].getTermBeanArray();
                    for(int l=0;l<tbs.length;l++)
                    {
                        // type 1 matches on "<scenario id>_<term id>", otherwise on the term id alone
                        if(type == 1)
                            id_2 = sbs[j].getSid()+"_"+tbs[l].getTid();
                        else
                            id_2 = tbs[l].getTid();
                        if(id_2.equals(id)){

                            // Term takes lang2 before lang1.
                            Term term = new Term(tbs[l], lang2, lang1, context);
                            term.setScenario(sbs[j].getSid());
                            return term;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds suggestionList from ids of terms whose parent is "T" and whose flag is not "R", and
     * whose titles in both languages have from 2 characters up to the limit.
     */
    public static void generateSuggestTermList(String lang1, String lang2, Context context){
        int l1_char = 24;
        int l2_char = 24;
        // Japanese, Korean and the lowercase Chinese keys get a 12-character limit instead of 24;
        // the comparison is case-sensitive.
        if(lang2.equals("ja") || lang2.equals("ko") || lang2.equals("zh_hans") || lang2.equals("zh_hant"))
            l2_char = 12;
        if(lang1.equals("ja") || lang1.equals("ko") || lang1.equals("zh_hans") || lang1.equals("zh_hant"))
            l1_char = 12;

        // The existing list is cleared rather than replaced, so anything holding the reference
        // sees the new contents.
        if(suggestionList!=null)
            suggestionList.clear();
        else
            suggestionList = new ArrayList<String>();

        // Requires phrasebean to be loaded; unlike retrivalTerm there is no null check here.
        CategoryBean[] cbs = phrasebean.getCategoryBeanArray();
        for(int i=0;i<cbs.length;i++){
            ScenarioBean[] sbs = cbs[i].getScenarioBeanArray();
            for(int j=0;j<sbs.length;j++){
                SubScenarioBean[] subsbs = sbs[j].getSubScenarioBeanArray();
                for(int k=0;k<subsbs.length;k++){
                    TermBean[] tbs = subsbs[k].getTermBeanArray();
                    for(int l=0;l<tbs.length;l++)
                    {
                        tbs[l].getTid();
                        String flag = tbs[l].getFlag();
                        if(flag.equals("R"))
                            continue;
                        if(tbs[l].getParent().equals("T")){
                            if(tbs[l].getTitle(lang2).length()>1 && tbs[l].getTitle(lang2).length()<=l2_char){
                                if(tbs[l].getTitle(lang1).length()>1 && tbs[l].getTitle(lang1).length()<=l1_char){
                                    suggestionList.add(tbs[l].getTid());
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns true only when the stored key matches the current version key. Otherwise it stores
     * the current key and returns false, so the first call per version is false and later calls
     * are true.
     */
    public static boolean compareStarRating(Context context) {
        boolean found=false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            String manifestcode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The key is versionName up to its last dot, e.g. "2.3.1" gives "2.3". With no dot,
            // substring(0, -1) throws; the catch logs it, nothing is stored and false is returned.
            appendLog(prefs.getString("starRatingKey","")+ "   +     "+manifestcode.substring(0,manifestcode.lastIndexOf(".")));

            if(prefs.getString("starRatingKey","").equals(manifestcode.substring(0,manifestcode.lastIndexOf("."))))
                found = true;

            if(!found){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("starRatingKey", manifestcode.substring(0,manifestcode.lastIndexOf(".")));
                editor.commit();
            }
        } catch (Exception e) {
            appendLog(e);
        }

        return found;
    }

    public static void getPreferences(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Below API 23 the stored "speed" is not read and the index keeps its current value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sound_speed_index = prefs.getInt("speed", 2);
        }

        font_size_index = prefs.getInt("font_size", 1);
        auto_play = prefs.getBoolean("auto_play", true);
        parent_control = prefs.getBoolean("parent_control", false);

        // An upgrade reported by helper resets rating, like and feedback state; this is skipped
        // while helper is null.
        if(helper!=null){
            if(helper.getUpgraded()){
                setRated(context, false);
                setLikeApp(context, 0);
                setFeedback(context, false);
            }
        }

        // The index must be 0 to 4 or this throws ArrayIndexOutOfBoundsException. The default
        // index 2 gives 0.0, so the field's initial 1.0 is replaced every time preferences load.
        sound_speed = sound_speed_values[sound_speed_index];

        show_phonetic = prefs.getBoolean("show_phonetic", true);
        version_major = prefs.getInt("version_major", 0);
        try {
            // Uses the part of versionName before the first dot, e.g. "3.2.1" gives 3. A
            // non-numeric part throws NumberFormatException, which is caught below and skips the
            // whole block.
            int manifestcode = Integer.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]);
            // Runs once per new major version: it raises the stored major, resets rating, like and
            // feedback state, and sends device and settings events.
            if(version_major == 0 || version_major<manifestcode){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("version_major", Integer.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]));
                editor.commit();

                setRated(context, false);
                setLikeApp(context, 0);
                setFeedback(context, false);

                // Casts context to Activity. On this path a non-Activity context throws
                // ClassCastException, which the catch below does not handle.
                sendTrackerEvent((Activity) context, "Device Info", "App Default Language", Locale.getDefault().toString(), 1);
                sendTrackerEvent((Activity) context, "Device Info", "OS version", Build.VERSION.RELEASE, 1);
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String devicetype = "";
                // If the model already begins with the manufacturer name, only the model is used,
                // so the name does not appear twice.
                if (model.startsWith(manufacturer)) {
                    devicetype = capitalize(model);
                } else {
                    devicetype = capitalize(manufacturer) + " " + model;
                }
                sendTrackerEvent((Activity) context, "Device Info", "Device Type", devicetype, 1);

                sendTrackerEvent((Activity) context, "App Settings", "Adjust Speak rate", "" + sound_speed_index, 1);
                sendTrackerEvent((Activity) context, "App Settings", "Adjust Play automatically", "" + auto_play, 1);
                sendTrackerEvent((Activity) context, "App Settings", "Adjust Text size", "" + font_size_index, 1);
                sendTrackerEvent((Activity) context, "App Settings", "Parental Controls", "" + parent_control, 1);

            }
        }catch(NumberFormatException | PackageManager.NameNotFoundException e){
        }
        // Read after the version check, so they follow any reset made above.
        rated = prefs.getBoolean("rated", false);
        like_app = prefs.getInt("like_app", 0);
        feedback_send = prefs.getBoolean("feedback_send", false);


        // Both are fixed on every load and never read from preferences.
        hide_row = false;
        long_press = true;
        appendLog("get Map "+long_press+" "+hide_row+" "+pro);

        // The default -1 replaces the field's initial 4 whenever preferences load. The key must
        // match the writer's spelling exactly.
        max_scenario_click = prefs.getInt("max_scearnio", -1);
        tap_count = prefs.getInt("tap_count", 0);

        voice_type = prefs.getString("voice_type", "m");

    }

    /**
     * Returns the stored key. If none is stored, one is derived from the system locale, saved and
     * returned, so later calls get the saved value.
     */
    public static String getPreferredLanguageSetting(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Locale currentLocale = Locale.getDefault();
        String langKey = "";

        String language = prefs.getString("preferred_lang", "");

        if(language.equals("")){

            language = currentLocale.toString();
            // Order matters: zh_HK and zh_TW are tested before the generic zh, en_GB before en,
            // and es_ES and es_US before es, since the prefix tests would otherwise catch the
            // wider match first. Indonesian is also matched as "in", the legacy code Java uses for
            // it.
            if(language.startsWith("fr"))
                langKey = "fr";
            else if(language.startsWith("zh_HK")) {
                // The script is only read from API 21. Without a Hans script, e.g. "zh_HK" or
                // "zh_HK_#Hant", Traditional is chosen, while "zh_HK_#Hans" gives Simplified.
                if (Build.VERSION.SDK_INT < 21)
                    langKey = "zh_Hant";
                else if (currentLocale.getScript().startsWith("Hans"))
                    langKey = "zh_Hans";
                else
                    langKey = "zh_Hant";
            }
            else if(language.startsWith("zh_TW"))
                langKey = "zh_Hant";
            else if(language.startsWith("zh_SG") || language.startsWith("zh_CN") || language.startsWith("zh"))
                langKey = "zh_Hans";
            else if(language.startsWith("de"))
                langKey = "de";
            else if(language.startsWith("it"))
                langKey = "it";
            else if(language.startsWith("ja"))
                langKey = "ja";
            else if(language.startsWith("ko"))
                langKey = "ko";
            else if(language.startsWith("nl"))
                langKey = "nl";
            else if(language.startsWith("tr"))
                langKey = "tr";
            else if(language.startsWith("pt"))
                langKey = "pt";
            else if(language.startsWith("ru"))
                langKey = "ru";
            else if(language.startsWith("el"))
                langKey = "el";
            else if(language.startsWith("en_UK") || language.startsWith("en_GB"))
                langKey = "en_GB";
            else if(language.startsWith("en"))
                langKey = "en_US";
            else if(language.startsWith("es_ES") || language.startsWith("es_US"))
                langKey = "es_ES";
            else if(language.startsWith("es"))
                langKey = "es_LA";
            else if(language.startsWith("ar"))
                langKey = "ar";
            else if(language.startsWith("th"))
                langKey = "th";
            else if(language.startsWith("ms"))
                langKey = "ms";
            else if(language.startsWith("vi"))
                langKey = "vi";
            else if(language.startsWith("id") || language.startsWith("in"))
                langKey = "id";
            else if(language.startsWith("hi"))
                langKey = "hi";
            else if(language.startsWith("da"))
                langKey = "da";
            else if(language.startsWith("sv"))
                langKey = "sv";
            else if(language.startsWith("fi"))
                langKey = "fi";
            else if(language.startsWith("nb"))
                langKey = "nb";
            else if(language.startsWith("pl"))
                langKey = "pl";
            else if(language.startsWith("hr"))
                langKey = "hr";
            else if(language.startsWith("cs"))
                langKey = "cs";
            else if(language.startsWith("he"))
                langKey = "he";
            else if(language.startsWith("fa"))
                langKey = "fa";
            else if(language.startsWith("bn"))
                langKey = "bn";
            else {
                // Languages not listed fall back to the app's default resource value.
                langKey = context.getString(R.string.default_preferred_lang);
            }
            appendLog(currentLocale.toString()+" Default lang ="+langKey);

            setPreferredLanguage(context, langKey);
        }else{
            // map legacy plain "es"/"en" values to their regional keys
            if(language.equals("es"))
                return "es_ES";
            else if(language.equals("en"))
                return "en_US";
            else
                return language;
        }
        return langKey;
    }

    /**
     * Returns "" when no learning language is stored; legacy "es" and "en" map to their regional
     * keys.
     */
    public static String getLearnLanguageSetting(Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // map legacy plain "es"/"en" values to their regional keys
        if(prefs.getString("learn_lang", "").equals("es"))
            return "es_ES";
        else if(prefs.getString("learn_lang", "").equals("en"))
            return "en_US";
        else
            return prefs.getString("learn_lang", "");

    }

    /**
     * commit writes synchronously, so the value is stored when this returns.
     */
    public static void setPreferredLanguage(Context context, String lang){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("preferred_lang", lang);
        editor.commit();
    }

    public static void setLearnLanguage(Context context, String lang){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("learn_lang", lang);
        editor.commit();
    }

    /**
     * Returns the saved pipe-separated list, topped up, or a default list; the result is never
     * written back.
     */
    public static ArrayList<String> getPreferredLanguageList(Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String languageList = prefs.getString("preferred_lang_list", "");

        if(languageList!=null && !languageList.equals("")){

            String[] array = languageList.split("\\|");
            ArrayList<String> stooges = new ArrayList<>(Arrays.asList(array));
            // older saved lists lack newer languages: append the missing ones
            if(stooges.size()<32){
                String[] languageArray = context.getResources().getStringArray(R.array.array_preferred_language_32);
                if(array.length<19)
                    languageArray = context.getResources().getStringArray(R.array.array_preferred_language_19);
                else if(array.length<20)
                    languageArray = context.getResources().getStringArray(R.array.array_preferred_language_20);
                else if(array.length<22)
                    languageArray = context.getResources().getStringArray(R.array.array_preferred_language_22);

                for(String item : languageArray){
                    boolean hasContain = false;
                    for(String saveLanguage:stooges){
                        // Matching ignores case and treats a saved "es" or "en" as already holding
                        // "es_ES" or "en_US", so those are not appended twice.
                        if(saveLanguage.equalsIgnoreCase(item)
                                ||
                                (saveLanguage.equals("es") && item.equals("es_ES"))
                                ||
                                (saveLanguage.equals("en") && item.equals("en_US"))
                                ){
                            hasContain = true;
                            break;
                        }
                    }
                    if(!hasContain && !stooges.contains(item))
                        stooges.add(item);
                }
            }

            // Legacy entries are rewritten only after merging, so the check above still sees the
            // original values.
            for(int i=0;i<stooges.size();i++){
                if(stooges.get(i).equals("es")){
                    stooges.set(i, "es_ES");
                }else if(stooges.get(i).equals("en")){
                    stooges.set(i, "en_US");
                }
            }

            return stooges;
        }else {
            // With no saved list, the default array is returned with the current preferred
            // language moved to the front, or in its own order if that language is not in it.
            String[] array = context.getResources().getStringArray(R.array.array_preferred_language);
            ArrayList<String> stooges = new ArrayList<>(Arrays.asList(array));
            // May store a preferred language as a side effect when none is saved yet.
            String language = getPreferredLanguageSetting(context);
            if(stooges.contains(language)){
                stooges.remove(language);
                stooges.add(0, language);
            }else
                return new ArrayList<>(Arrays.asList(array));
            return stooges;
        }
    }

}
