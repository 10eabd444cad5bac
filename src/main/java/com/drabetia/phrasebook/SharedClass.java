package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Random;

/**
 * Process-wide static state shared by the whole app. dataInitialization and loadConfig fill most
 * of these fields, and the rest keep the values given here.
 */
public class SharedClass {

    public static Context mContext;

    public static DataHelper helper = null;
    public static PhraseBean phrasebean;

    public static String appLink;
    public static String dictLink;
    public static String policyLink;
    public static String shareLink;
    public static String onlineSoundLink;
    public static String onlineSoundLink2;
    public static String onlineTranslateLink;
    public static String onlineTranslateLink2;
    public static String twitPage;
    public static String twitAppPage;
    public static String fbPage;
    public static String fbAppPage;
    public static String homePage;
    public static String instagram_page;

    public static String search_scenario = "";

    public static String feedback_email;

    public static boolean search_fav = false;

    public static boolean rated = false;
    public static boolean long_press = false;
    public static int version_major = 0;

    public static final String platform = "";

    public static final String APP_LINK = "review";
    public static final String DICT_LINK = "dictLink";
    public static final String POLICY_LINK = "policyLink";
    public static final String IAP_CONTROL = "newIAP";
    public static final String ONLINE_SOUND_LINK = "ttsLink";
    public static final String ONLINE_SOUND_LINK2 = "ttsLink2";
    public static final String ONLINE_TRANSLATE_LINK = "translate";
    public static final String ONLINE_TRANSLATE_LINK2 = "translate2";

    /**
     * Created at class load with no Looper argument, so it binds to the Looper of the thread that
     * first touches SharedClass, and that thread must have one. Messages carry "id", "action" and
     * "lang" in their Bundle. Only "paid" and "refunded" do anything, and nothing happens while
     * helper is null.
     */
    public static Handler updateDB_timeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle data = message.getData();
            String id = data.getString("id");
            String action = data.getString("action");
            String lang = data.getString("lang");
            if (action != null && SharedClass.helper != null) {
                String[] products = null;
                // products stays null when there is no current activity, so a message without lang
                // then changes nothing.
                if (SharedClass.currentActivity != null) {
                    products = SharedClass.currentActivity.getResources().getStringArray(R.array.array_language_product);
                }
                // without a language, the change applies to every product language
                if (action.equals("paid")) {
                    if (lang == null) {
                        if (products != null) {
                            for (String product : products) {
                                SharedClass.helper.updatePaidProduct(id, product);
                            }
                        }
                    } else {
                        SharedClass.helper.updatePaidProduct(id, lang);
                    }
                } else if (action.equals("refunded")) {
                    if (lang == null) {
                        if (products != null) {
                            for (String product : products) {
                                SharedClass.helper.refundPaidProduct(id, product);
                            }
                        }
                    } else {
                        SharedClass.helper.refundPaidProduct(id, lang);
                    }
                }
            }
        }
    };

    public static Handler purchaseresult_timeHandler = null;

    public static final String CONFIG_INFO = "config";
    public static final String FB_PAGE = "fbPage";
    public static final String TWIT_PAGE = "twitPage";
    public static final String TWIT_APPPAGE = "twitAppPage";
    public static final String FB_APPPAGE = "fbAppPage";
    public static final String HOMEPAGE = "homepage";
    public static final String INSTAGRAM_PAGE = "instagramPage";
    public static final String SHARE_LINK = "share";
    public static final String FEEDBACK_EMAIL = "email";
    public static final String STAR_RATING = "starRatingKey";

    public static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
    public static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public static int font_size_index = 1;
    public static int sound_speed_index = 2;

    public static boolean has_config_info = false;
    public static boolean pro = true; // for in app purchase

    public static boolean first_load = false;

    public static int screen_width;

    public static boolean show_phonetic = false;

    public static String record_filename = "record.3gp";
    public static String record_filename2 = "record.mp4";

    public static String sound_filename = "sound.wav";
    public static String sound_filename2 = "sound2.wav";
    public static String sound_filename3 = "sound3.wav";

    public static String record_folder = "record/";

    public static int record_second = 7;

    public static Bundle fb_params;

    /**
     * Size in bytes of the canonical PCM WAV header.
     */
    public static final int HEADER_WAV = 44;
    public static final int HEADER_MP3 = 32;
    public static String extra_path;

    public static final String expansion_filename = "main.27.com.drabetia.phrasebook.obb";

    public static boolean has_splash_screen;
    public static boolean has_close_action = false;

    public static final int SUGGESTION = 800;

    public static Term suggest_term;

    public static boolean pending = false;
    public static boolean feedback_send = false;

    public static final int RATE_NOW = 200;
    public static final int PURCHASE_RESULT = 300;
    public static final int PURCHASE_DIALOG = 400;
    public static final int FB_SHARE = 100;
    public static final int PERMISSION_RECORDER = 500;
    public static final int SEARCH = 600;
    public static final int SETTINGS = 700;
    public static final int PURCHASE_DIALOG2 = 1000;

    public static String package_name = "";

    public static boolean auto_play = true;

    public static int interstitial_adview_time = 15000;

    public static String default_lang;

    public static int col_no = 3;
    public static int share_col_count = 2;
    public static int max_menu_item = 7;

    public static boolean hide_row = false;
    public static int btn_circle_width = 5;

    public static Activity currentActivity;

    public static boolean app_opening;
    public static String click_scenario_str;
    public static ArrayList<String> clicked_scenario;
    public static int max_scenario_click = 4;

    public static boolean get_default_lang = false;
    public static int max_search_no = Integer.MAX_VALUE;
    public static float font_size_values[] = new float[]{0.9f, 1.0f, 1.1f, 1.3f};
    public static int like_app = 0;

    public static boolean parent_control = false;

    public static BillingController biller;
    public static boolean support_billing;
    public static int user_type = -1;

    public static int interstital_wait_time = 1000;

    public static final String SOUND_VERSION = "sound_version";
    public static final int sound_version = 2;

    public static final String IAP_TYPE = "iapType";

    public static final String sound_folder = "sound";
    public static float sound_speed = 1.0f;
    public static float slow_ratio = -20.0f;

    public static final String FULL_TRACKER = "isFullTracker";
    public static boolean isFullTracker = true;

    public static final String DIALOG_SHOW_COUNT = "dialog_show_count";
    public static final String ADS_COUNT = "ads_count";
    public static final String RECORD_SEND_THRESHOLD = "recordSendThreshold";
    public static final String NATIVE_RANGE_2 = "NATIVE_AD_RANGE";
    public static final String NATIVE_AD_PROVIDER_2 = "NEXT_AD_PROVIDER";

    public static final String NATIVE_RANGE = "nativeAdRange";
    public static final String NATIVE_AD_PROVIDER = "nextAdProvider";
    public static final String NATIVE_LINE_LIMIT = "nativeAdLine";
    public static final String NATIVE_AD_LIMIT = "nativeAdLimit";
    public static final String VOICE_AD_LIMIT = "videoAdLimit";
    public static final String SESSION_TIMEOUT = "sessionTimeout";
    public static final String SOCKET_TIMEOUT = "socketTimeout";
    public static final String NATIVE_TIMEOUT = "nativeTimeout";
    public static final String CACHE_LIFE = "cacheLife";
    public static final String CACHE_DATE = "cacheDate";
    public static final String VOICE_KEY = "voice_key";
    public static final String TRANSLATE_KEY = "translate_key";
    public static final String ADMOB_STANDARD_ID = "ADMOB_STANDARD_ID";
    public static final String ADMOB_INTERSTITIAL_ID = "ADMOB_INTERSTITIAL_ID";
    public static final String ADMOB_NATIVE_ID = "ADMOB_NATIVE_ID";
    public static final String FACEBOOK_NATIVE_ID = "FACEBOOK_NATIVE_ID";
    public static final String MOPUB_NATIVE_ID = "MOPUB_NATIVE_ID";
    public static final String ADMOB_REWARDED_VIDEO_ID = "ADMOB_REWARDED_VIDEO_ID";
    public static final String FLURRY_NATIVE_ID = "FLURRY_NATIVE_ID";
	public static final String VOICE_TYPE = "voice_type";
    public static final String REWARDED = "rewarded";

    public static final String default_voice = "m";

    public static String pro_id = ""; // now use product name
    public static String public_key = "";

    public static float sound_speed_values[] = new float[]{-20.0f, -15.0f, 0.0f, 10.0f, 20.0f};

    public static int tap_count = 0;
    public static final String TAP_COUNT = "tap_count";

    public static final String FB_COUNT = "fb_count";
    public static int defaultDialogShowCount = 2;

    public static int default_native_line_limit = 4;
    public static int defaultNativeAdLimit = 100;
    public static int default_session_timeout = 4000;
    public static int default_socket_timeout = 1000;
    public static int default_native_timeout = 5000;
    public static int defaultCacheLifeTime = 180;

    public static int cacheLimit = 1000;
    public static int translateLimit = 100;
    public static int default_record_send_threshold;

    //default settings
    public static int dialog_show_count = defaultDialogShowCount;
    /**
     * These copy the defaults at class load. Static fields initialise in text order, so each
     * default must stay declared above its copy. Reassigning a default later does not change the
     * copy.
     */
    public static int record_send_threshold = default_record_send_threshold;
    public static int native_line_limit = default_native_line_limit;
    public static int native_ad_limit = defaultNativeAdLimit;
    public static int reward_ad_limit = 0;
    public static int session_timeout = default_session_timeout;
    public static int socket_timeout = default_socket_timeout;
    public static int native_timeout = default_native_timeout;
    public static int cacheLifeTime = defaultCacheLifeTime;
    public static int iap_control_threshold = 0;
    public static int iap_type = 0; // control 0,1
    public static String native_ad_range;
    public static String native_ad_provider;
    public static String facebook_native_id = "";
    public static String flurry_native_id = "";
    public static String admob_native_id = "";
    public static String admob_standard_id = "";
    public static String admob_interstitial_id = "";
    public static String mopub_native_id = "";
    public static String admob_rewarded_video_id = "";
    public static String voice_key;
    public static String translate_key;
    public static String cacheDate = "";
    public static String voice_type = default_voice;

    public static ArrayList<String> suggestionList;

    public static int min_sdk = 9;

    public static String default_country;
    public static String preferred_lang = "en";
    public static String learn_lang = "zh_Hant";

    /**
     * Returns 0 when no resource of that name and type exists.
     */
    public static int getResource(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Uses the layout's current width, which is 0 before the layout has been measured.
     */
    public static void loadAdMobBanner(Activity activity, LinearLayout layout) {
        loadAdMobBanner(activity, layout, layout.getWidth());
    }

    public static void loadAdMobBanner(Activity activity, LinearLayout layout, int width) {
        // pro starts as true, so no banner loads until dataInitialization has read the paid state.
        if (pro) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        NetworkInfo[] networks = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getAllNetworkInfo();
        // stops at the first connected network
        for (int index = 0; index < networks.length && !networks[index].isConnected(); index++) {}
    }

    /**
     * Logs the full stack trace as one string.
     */
    public static void appendLog(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        appendLog(writer.toString());
    }

    /**
     * Sets up the process-wide state for the learn language. getPreferences runs first. loadConfig
     * runs before the purchase-model step, because that step reads iap_control_threshold from it.
     */
    public static void dataInitialization(Context context) {
        pro_id = context.getResources().getString(R.string.pro_name);
        getPreferences(context);
        if (phrasebean == null) {
            loadDataXML(context);
        }
        // With no learn language set, pro keeps its previous value (true at start), and no sound
        // folders or suggestion list are made.
        if (!getLearnLanguageSetting(context).equals("")) {
            if (helper != null) {
                pro = helper.isPaid(getLearnLanguageSetting(context));
            }
            extra_path = getExtraSoundFilePath(context, getLearnLanguageSetting(context));
            File soundDir = new File(extra_path);
            if (!soundDir.exists()) {
                soundDir.mkdir();
            }
            // The path is built by plain concatenation, so extra_path has to end with a separator
            // for the record folder to sit inside it. mkdir makes one level only, so the sound
            // folder must exist first.
            File recordDir = new File(extra_path + record_folder);
            if (!recordDir.exists()) {
                recordDir.mkdir();
            }
            // The list is built only while suggestionList is null, so a later language change does
            // not rebuild it here.
            if (suggestionList == null) {
                generateSuggestTermList(getLearnLanguageSetting(context), getPreferredLanguageSetting(context), context);
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String savedVersion = prefs.getString("version", "");
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Stores the running version name whenever it differs from the saved one. A failed
            // package lookup is ignored and leaves the saved value as it was.
            if (savedVersion.equals("") || !savedVersion.equals(versionName)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("version", versionName);
                editor.commit();
            }
        } catch (Exception e) {}
        // These are resource defaults, which loadConfig overwrites when the preferences hold these
        // keys.
        native_ad_range = context.getString(R.string.native_seed);
        native_ad_provider = context.getString(R.string.native_provider);
        // context must be an Activity; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        loadConfig(activity);
        // clear stored sounds once when the sound format version changes
        if (sound_version > prefs.getInt(SOUND_VERSION, 0)) {
            // Clears every language in array_language, not only the one being learned.
            String[] languages = context.getResources().getStringArray(R.array.array_language);
            for (String language : languages) {
                clearAllSoundFiles2(getExtraSoundFilePath(context, language));
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Written after clearing, so the clear runs once per increase of sound_version.
            editor.putInt(SOUND_VERSION, sound_version);
            editor.commit();
            appendLog("cleared sound");
        }
        // A threshold of 100 always picks the new model and 0 always picks the current one, and
        // both overwrite the stored choice. loadConfig defaults the threshold to 100 when the key
        // is absent, so with no stored config every non-pro user gets iap_type 1.
        if (!pro) {
            if (iap_control_threshold == 100) {
                iap_type = 1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(IAP_TYPE, iap_type);
                editor.commit();
            } else if (iap_control_threshold == 0) {
                iap_type = 0;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(IAP_TYPE, iap_type);
                editor.commit();
            } else if (!prefs.contains(IAP_TYPE)) {
                // pick the purchase model once, with iap_control_threshold percent for the new one
                if ((double) new Random().nextInt(100) < iap_control_threshold) {
                    iap_type = 1;
                } else {
                    iap_type = 0;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(IAP_TYPE, iap_type);
                editor.commit();
                if (iap_type == 1) {
                    sendTrackerEvent(activity, "New model", "Select new model", "", 1L);
                } else {
                    sendTrackerEvent(activity, "Current model", "Select current model", "", 1L);
                }
            } else {
                // A user keeps the model drawn on first run. Only a threshold of exactly 0 or 100
                // changes it later.
                iap_type = prefs.getInt(IAP_TYPE, 0);
            }
            // Forced back to 0 in memory only; the stored IAP_TYPE keeps the drawn value.
            if (isLargeScreen(activity) && Build.VERSION.SDK_INT < 18) {
                iap_type = 0;
            }
            // -1 is the off value for dialog_show_count. It is set for pro users, for model 0, and
            // when a stored count of 0 is read, so 0 never stays in the field.
            if (iap_type == 1) {
                dialog_show_count = prefs.getInt(DIALOG_SHOW_COUNT, defaultDialogShowCount);
                if (dialog_show_count == 0) {
                    dialog_show_count = -1;
                }
            } else {
                dialog_show_count = -1;
            }
        } else {
            dialog_show_count = -1;
        }
    }

    /**
     * Reads the cached config from default preferences into the static fields. For each link with
     * a resource fallback, a stored empty string would win over the getString default, so each is
     * checked for length 0 and replaced.
     */
    public static void loadConfig(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        has_config_info = prefs.getBoolean(CONFIG_INFO, false);
        dictLink = prefs.getString(DICT_LINK, "");
        onlineSoundLink = prefs.getString(ONLINE_SOUND_LINK, "");
        onlineSoundLink2 = prefs.getString(ONLINE_SOUND_LINK2, "");
        onlineTranslateLink = prefs.getString(ONLINE_TRANSLATE_LINK, "");
        onlineTranslateLink2 = prefs.getString(ONLINE_TRANSLATE_LINK2, "");
        twitPage = prefs.getString(TWIT_PAGE, activity.getString(R.string.twit_link));
        if (twitPage.length() == 0) {
            twitPage = activity.getString(R.string.twit_link);
        }
        twitAppPage = prefs.getString(TWIT_APPPAGE, activity.getString(R.string.twit_link_native));
        if (twitAppPage.length() == 0) {
            twitAppPage = activity.getString(R.string.twit_link_native);
        }
        fbPage = prefs.getString(FB_PAGE, activity.getString(R.string.fb_link));
        if (fbPage.length() == 0) {
            fbPage = activity.getString(R.string.fb_link);
        }
        fbAppPage = prefs.getString(FB_APPPAGE, activity.getString(R.string.fb_link_native));
        if (fbAppPage.length() == 0) {
            fbAppPage = activity.getString(R.string.fb_link_native);
        }
        homePage = prefs.getString(HOMEPAGE, activity.getString(R.string.bravolol_link));
        if (homePage.length() == 0) {
            homePage = activity.getString(R.string.bravolol_link);
        }
        policyLink = prefs.getString(POLICY_LINK, activity.getString(R.string.policy_link));
        if (policyLink.length() == 0) {
            policyLink = activity.getString(R.string.policy_link);
        }
        instagram_page = prefs.getString(INSTAGRAM_PAGE, activity.getString(R.string.instagram_link));
        if (instagram_page.length() == 0) {
            instagram_page = activity.getString(R.string.instagram_link);
        }
        shareLink = prefs.getString(SHARE_LINK, activity.getString(R.string.share_link));
        if (shareLink.length() == 0) {
            shareLink = activity.getString(R.string.share_link);
        }
        feedback_email = prefs.getString(FEEDBACK_EMAIL, activity.getString(R.string.email_bravolol));
        if (feedback_email.length() == 0) {
            feedback_email = activity.getString(R.string.email_bravolol);
        }
        // Unlike the links above, appLink, dictLink and the sound and translate links stay empty
        // when unset.
        appLink = prefs.getString(APP_LINK, "");
        native_line_limit = prefs.getInt(NATIVE_LINE_LIMIT, default_native_line_limit);
        native_ad_limit = prefs.getInt(NATIVE_AD_LIMIT, defaultNativeAdLimit);
        reward_ad_limit = prefs.getInt(VOICE_AD_LIMIT, 100);
        record_send_threshold = prefs.getInt(RECORD_SEND_THRESHOLD, default_record_send_threshold);
        // the newer key takes precedence over the older one
        if (prefs.contains(NATIVE_RANGE_2)) {
            native_ad_range = prefs.getString(NATIVE_RANGE_2, activity.getString(R.string.native_seed));
        } else {
            native_ad_range = prefs.getString(NATIVE_RANGE, activity.getString(R.string.native_seed));
        }
        if (native_ad_range.length() == 0) {
            native_ad_range = activity.getString(R.string.native_seed);
        }
        if (prefs.contains(NATIVE_AD_PROVIDER_2)) {
            native_ad_provider = prefs.getString(NATIVE_AD_PROVIDER_2, activity.getString(R.string.native_provider));
        } else {
            native_ad_provider = prefs.getString(NATIVE_AD_PROVIDER, activity.getString(R.string.native_provider));
        }
        if (native_ad_provider.length() == 0) {
            native_ad_provider = activity.getString(R.string.native_provider);
        }
        appendLog("load COnfig");
        // An absent key gives false here, although the field starts as true.
        isFullTracker = prefs.getBoolean(FULL_TRACKER, false);
        voice_key = prefs.getString(VOICE_KEY, "");
        translate_key = prefs.getString(TRANSLATE_KEY, "");
        admob_native_id = prefs.getString(ADMOB_NATIVE_ID, "");
        facebook_native_id = prefs.getString(FACEBOOK_NATIVE_ID, "");
        flurry_native_id = prefs.getString(FLURRY_NATIVE_ID, "");
        admob_standard_id = prefs.getString(ADMOB_STANDARD_ID, "");
        admob_interstitial_id = prefs.getString(ADMOB_INTERSTITIAL_ID, "");
        admob_rewarded_video_id = prefs.getString(ADMOB_REWARDED_VIDEO_ID, "");
        mopub_native_id = prefs.getString(MOPUB_NATIVE_ID, "");
        cacheLifeTime = prefs.getInt(CACHE_LIFE, defaultCacheLifeTime);
        cacheDate = prefs.getString(CACHE_DATE, "");
        // getInt throws when the key holds another type, and iap_control_threshold then keeps its
        // earlier value.
        try {
            iap_control_threshold = prefs.getInt(IAP_CONTROL, 100);
        } catch (Exception e) {}
        // If any of the three reads fails, all three go back to their defaults, including values
        // already read.
        try {
            session_timeout = prefs.getInt(SESSION_TIMEOUT, default_session_timeout);
            appendLog("load COnfig s " + session_timeout);
            socket_timeout = prefs.getInt(SOCKET_TIMEOUT, default_socket_timeout);
            native_timeout = prefs.getInt(NATIVE_TIMEOUT, default_native_timeout);
            appendLog("load COnfig s2 " + socket_timeout);
        } catch (Exception e) {
            session_timeout = default_session_timeout;
            socket_timeout = default_socket_timeout;
            native_timeout = default_native_timeout;
        }
    }

}
