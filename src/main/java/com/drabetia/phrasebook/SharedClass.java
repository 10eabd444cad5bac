/*
 * Holds the phrasebook app's process-wide state in static fields and offers static helpers that
 * activities call for start-up, settings, dialogs, storage paths, ad decisions, analytics and
 * remote configuration. Start-up runs dataInitialization, which reads saved preferences into the
 * statics, parses the bundled phrase data into phrasebean, prepares the sound folders and calls
 * loadConfig to copy server-supplied values out of the default SharedPreferences. getConfiguration
 * and getAdsConfiguration fetch those values over HTTP, write them to SharedPreferences and then
 * reload them through loadConfig, so the statics only reflect new settings after that network work
 * finishes. Most setters write one preference with commit() and then update the matching static,
 * keeping the two in step. Purchase, rating and ad helpers share counters such as
 * dialog_show_count and tap_count, and many helpers cast their Context to Activity or rely on
 * currentActivity and mContext being set beforehand.
 */
package com.drabetia.phrasebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import javax.net.ssl.HttpsURLConnection;

public class SharedClass {

    /**
     * Context registered by setContext; showRewardAds casts it to Activity for its screen-size
     * test, and a context that is not an Activity only skips the halving because the cast failure
     * is caught there.
     */
    public static Context mContext;

    /**
     * Database helper assigned from outside this class; each use in this class checks it for null
     * first, so purchase updates, the paid check and upgrade resets are skipped until it is
     * assigned.
     */
    public static DataHelper helper = null;
    /**
     * Parsed phrase tree from the raw data resource, filled by loadDataXML. retrivalTerm returns
     * null while it is null, but generateSuggestTermList dereferences it directly, so the data
     * must be loaded before suggestions are built.
     */
    public static PhraseBean phrasebean;

    /**
     * The link and page fields below are filled by loadConfig from preferences. Most fall back to
     * a string resource when the stored value is missing or empty; appLink, dictLink and the
     * online sound and translate links default to an empty string instead.
     */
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
    /**
     * Highest app major version recorded; getPreferences compares it with the first dot-separated
     * part of the installed versionName and resets the rating state when the installed value is
     * higher.
     */
    public static int version_major = 0;

    public static final String platform = "";

    /**
     * Preference keys under which remote parameters are stored. Each must equal the parameter name
     * in the remote file, because getConfiguration saves unrecognised lines under their own name
     * and loadConfig reads them back through these constants.
     */
    public static final String APP_LINK = "review";
    public static final String DICT_LINK = "dictLink";
    public static final String POLICY_LINK = "policyLink";
    public static final String IAP_CONTROL = "newIAP";
    public static final String ONLINE_SOUND_LINK = "ttsLink";
    public static final String ONLINE_SOUND_LINK2 = "ttsLink2";
    public static final String ONLINE_TRANSLATE_LINK = "translate";
    public static final String ONLINE_TRANSLATE_LINK2 = "translate2";

    /**
     * Applies purchase and refund updates posted with a Bundle holding id, action and lang. The
     * no-argument Handler constructor binds to the Looper of the thread that first loads
     * SharedClass, so that thread must have one. A null action, an action other than paid or
     * refunded, or a null helper leaves the database untouched.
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
                // The list of product languages comes from currentActivity's resources; when
                // currentActivity is null and the message has no lang, no product is updated at
                // all.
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

    /**
     * Intent extra keys for a custom-tabs browser session and toolbar colour; openNewApp writes
     * the same literal strings rather than referring to these constants.
     */
    public static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
    public static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    /**
     * Index into font_size_values; the default 1 selects a text scale of 1.0.
     */
    public static int font_size_index = 1;
    /**
     * Index into sound_speed_values; the default 2 selects an offset of 0.0. getPreferences reads
     * the saved index only on API 23 and later, so older devices keep whatever value this field
     * holds.
     */
    public static int sound_speed_index = 2;

    public static boolean has_config_info = false;
    /**
     * Starts true so ad and purchase code stays off until dataInitialization asks helper whether
     * the learning language is paid; when no learning language is saved or helper is null it stays
     * true.
     */
    public static boolean pro = true; // for in app purchase

    public static boolean first_load = false;

    public static int screen_width;

    public static boolean show_phonetic = false;

    public static String record_filename = "record.3gp";
    public static String record_filename2 = "record.mp4";

    public static String sound_filename = "sound.wav";
    public static String sound_filename2 = "sound2.wav";
    public static String sound_filename3 = "sound3.wav";

    /**
     * Subfolder of extra_path that dataInitialization creates for recordings; it ends in a slash
     * so file names can be appended directly.
     */
    public static String record_folder = "record/";

    public static int record_second = 7;

    public static Bundle fb_params;

    public static final int HEADER_WAV = 44;
    public static final int HEADER_MP3 = 32;
    /**
     * Sound folder of the current learning language, set by dataInitialization from
     * getExtraSoundFilePath. Each path that method can return ends in a slash, so record_folder
     * and file names are appended without a separator.
     */
    public static String extra_path;

    public static final String expansion_filename = "main.27.com.drabetia.phrasebook.obb";

    public static boolean has_splash_screen;
    public static boolean has_close_action = false;

    public static final int SUGGESTION = 800;

    public static Term suggest_term;

    public static boolean pending = false;
    public static boolean feedback_send = false;

    /**
     * Request codes for startActivityForResult; callers tell results apart by these values, so
     * together with SUGGESTION above they must all stay distinct.
     */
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

    /**
     * Activity registered as current; the update handler uses it for resources and showAds uses it
     * for the connectivity service and toasts, so it must be set before those run.
     */
    public static Activity currentActivity;

    public static boolean app_opening;
    public static String click_scenario_str;
    public static ArrayList<String> clicked_scenario;
    /**
     * Overwritten by getPreferences from the saved max_scearnio key, where a missing key gives -1.
     */
    public static int max_scenario_click = 4;

    public static boolean get_default_lang = false;
    public static int max_search_no = Integer.MAX_VALUE;
    /**
     * Text scale factors indexed by font_size_index; valid indices are 0 to 3.
     */
    public static float font_size_values[] = new float[]{0.9f, 1.0f, 1.1f, 1.3f};
    /**
     * Rating answer: 1 after Yes in the rate dialog, -1 after No, 0 when not asked yet or after a
     * version reset clears it.
     */
    public static int like_app = 0;

    public static boolean parent_control = false;

    /**
     * Billing controller assigned elsewhere; purchase helpers and dialog launchers check it for
     * null and then skip price extras or purchase calls.
     */
    public static BillingController biller;
    public static boolean support_billing;
    public static int user_type = -1;

    public static int interstital_wait_time = 1000;

    public static final String SOUND_VERSION = "sound_version";
    /**
     * Current sound format number; dataInitialization wipes every language's sound folder once
     * when the saved SOUND_VERSION is lower, then saves this value so the wipe is not repeated.
     */
    public static final int sound_version = 2;

    public static final String IAP_TYPE = "iapType";

    public static final String sound_folder = "sound";
    public static float sound_speed = 1.0f;
    public static float slow_ratio = -20.0f;

    public static final String FULL_TRACKER = "isFullTracker";
    /**
     * Starts true, but loadConfig overwrites it with the stored flag and uses false when the key
     * is absent.
     */
    public static boolean isFullTracker = true;

    public static final String DIALOG_SHOW_COUNT = "dialog_show_count";
    public static final String ADS_COUNT = "ads_count";
    public static final String RECORD_SEND_THRESHOLD = "recordSendThreshold";
    /**
     * Newer keys written by getAdsConfiguration; loadConfig prefers them over NATIVE_RANGE and
     * NATIVE_AD_PROVIDER whenever they exist in preferences.
     */
    public static final String NATIVE_RANGE_2 = "NATIVE_AD_RANGE";
    public static final String NATIVE_AD_PROVIDER_2 = "NEXT_AD_PROVIDER";

    public static final String NATIVE_RANGE = "nativeAdRange";
    public static final String NATIVE_AD_PROVIDER = "nextAdProvider";
    public static final String NATIVE_LINE_LIMIT = "nativeAdLine";
    public static final String NATIVE_AD_LIMIT = "nativeAdLimit";
    public static final String VIDEO_AD_LIMIT = "videoAdLimit";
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

    /**
     * Speech-rate offsets indexed by sound_speed_index; sound_speed takes the selected entry, so
     * index 0 gives -20.0, index 2 gives 0.0 and index 4 gives 20.0.
     */
    public static float sound_speed_values[] = new float[]{-20.0f, -15.0f, 0.0f, 10.0f, 20.0f};

    public static int tap_count = 0;
    public static final String TAP_COUNT = "tap_count";

    public static final String FB_COUNT = "fb_count";
    /**
     * Initial number of purchase prompts to skip; with iap_type 1 and nothing saved yet,
     * dialog_show_count starts at this value of 2.
     */
    public static int defaultDialogShowCount = 2;

    public static int default_native_line_limit = 4;
    public static int defaultNativeAdLimit = 100;
    public static int default_session_timeout = 4000;
    public static int default_socket_timeout = 1000;
    public static int default_native_timeout = 5000;
    public static int defaultCacheLifeTime = 180;

    public static int cacheLimit = 1000;
    public static int translateLimit = 100;
    /**
     * Has no initializer, so it holds 0 when record_send_threshold copies it during class
     * initialization.
     */
    public static int default_record_send_threshold;

    //default settings
    public static int dialog_show_count = defaultDialogShowCount;
    /**
     * Static initializers run in textual order, so these copies read the defaults declared above
     * them; a default declared below its copy would be read as 0 or null.
     */
    public static int record_send_threshold = default_record_send_threshold;
    public static int native_line_limit = default_native_line_limit;
    public static int native_ad_limit = defaultNativeAdLimit;
    public static int reward_ad_limit = 0;
    public static int session_timeout = default_session_timeout;
    public static int socket_timeout = default_socket_timeout;
    public static int native_timeout = default_native_timeout;
    public static int cacheLifeTime = defaultCacheLifeTime;
    /**
     * Percentage from remote config, 100 when the key is absent, deciding how many free users get
     * iap_type 1; the values 0 and 100 force the choice on every start.
     */
    public static int iap_control_threshold = 0;
    public static int iap_type = 0; // control 0,1
    /**
     * Seed and provider strings for native ads; dataInitialization first takes them from string
     * resources, and loadConfig then replaces them with stored values when present.
     */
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

    /**
     * Term ids usable as suggestions, built by generateSuggestTermList; a rebuild clears and
     * refills this same list object, so references already handed out see the new contents.
     */
    public static ArrayList<String> suggestionList;

    public static int min_sdk = 9;

    /**
     * Filled elsewhere; sendFeedback concatenates it and default_lang into the email body, where
     * an unset value appears as the text null.
     */
    public static String default_country;
    public static String preferred_lang = "en";
    public static String learn_lang = "zh_Hant";

    /**
     * Looks up a resource id by name in this package. It returns 0 when no such resource exists,
     * and the size helpers below then pass 0 to getInteger, which throws
     * Resources.NotFoundException to their callers.
     */
    public static int getResource(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void loadAdMobBanner(Activity activity, LinearLayout layout) {
        // Uses the layout's current width, which is 0 until the layout has been measured.
        loadAdMobBanner(activity, layout, layout.getWidth());
    }

    public static void loadAdMobBanner(Activity activity, LinearLayout layout, int width) {
        // Paid users get no banner; the method returns before touching the window or network
        // state.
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
     * Formats the full stack trace into a string and hands it to appendLog(String).
     */
    public static void appendLog(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        appendLog(writer.toString());
    }

    /**
     * Must receive an Activity, since it casts context for loadConfig and for tracker events.
     * getPreferences fills the settings statics first, the phrase data is parsed, and the
     * learning-language block runs only once a learning language has been saved. loadConfig must
     * come before the sound-version wipe and the purchase-model block, because that block reads
     * iap_control_threshold from the freshly loaded values.
     */
    public static void dataInitialization(Context context) {
        pro_id = context.getResources().getString(R.string.pro_name);
        getPreferences(context);
        // Parses the bundled data only once per process; later calls reuse phrasebean.
        if (phrasebean == null) {
            loadDataXML(context);
        }
        if (!getLearnLanguageSetting(context).equals("")) {
            if (helper != null) {
                // Takes pro from the database's paid flag for the learning language; with a null
                // helper pro keeps its previous value, which is true by default.
                pro = helper.isPaid(getLearnLanguageSetting(context));
            }
            // Resolves or creates the language's sound folder. The mkdir below still matters
            // because the internal-storage branch of setSoundPath2 creates only the shared sound/
            // folder, not the per-language one.
            extra_path = getExtraSoundFilePath(context, getLearnLanguageSetting(context));
            File soundDir = new File(extra_path);
            if (!soundDir.exists()) {
                soundDir.mkdir();
            }
            // mkdir creates a single level, which works because the folder above it was just
            // ensured.
            File recordDir = new File(extra_path + record_folder);
            if (!recordDir.exists()) {
                recordDir.mkdir();
            }
            // Built only once per process here; after a language change generateSuggestTermList
            // has to be called directly to rebuild the list.
            if (suggestionList == null) {
                generateSuggestTermList(getLearnLanguageSetting(context), getPreferredLanguageSetting(context), context);
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Saves the installed versionName whenever it differs from the stored one; a failed
        // package lookup is ignored and the stored value stays.
        String savedVersion = prefs.getString("version", "");
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (savedVersion.equals("") || !savedVersion.equals(versionName)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("version", versionName);
                editor.commit();
            }
        } catch (Exception e) {}
        // These resource defaults are replaced by loadConfig on the next lines whenever
        // preferences hold values.
        native_ad_range = context.getString(R.string.native_seed);
        native_ad_provider = context.getString(R.string.native_provider);
        // Throws ClassCastException when context is not an Activity.
        Activity activity = (Activity) context;
        loadConfig(activity);
        // clear stored sounds once when the sound format version changes
        if (sound_version > prefs.getInt(SOUND_VERSION, 0)) {
            // Each listed language's sound folder loses every file, but not its subfolders;
            // getExtraSoundFilePath may create folders that did not exist yet while resolving the
            // paths.
            String[] languages = context.getResources().getStringArray(R.array.array_language);
            for (String language : languages) {
                clearAllSoundFiles2(getExtraSoundFilePath(context, language));
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(SOUND_VERSION, sound_version);
            editor.commit();
            appendLog("cleared sound");
        }
        if (!pro) {
            // Thresholds of 100 and 0 force the new or current purchase model and rewrite the
            // stored choice on every start, overriding any earlier random pick.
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
                // The analytics event naming the chosen model is sent only on this first random
                // assignment, not on later starts.
                if (iap_type == 1) {
                    sendTrackerEvent(activity, "New model", "Select new model", "", 1L);
                } else {
                    sendTrackerEvent(activity, "Current model", "Select current model", "", 1L);
                }
            } else {
                // A stored pick is reused so the same user stays in one model across starts.
                iap_type = prefs.getInt(IAP_TYPE, 0);
            }
            // Large screens below API 18 always fall back to model 0; this override is not saved,
            // so the stored choice survives an OS upgrade.
            if (isLargeScreen(activity) && Build.VERSION.SDK_INT < 18) {
                iap_type = 0;
            }
            if (iap_type == 1) {
                // Model 1 resumes the saved countdown of skipped prompts. A saved 0 becomes -1,
                // which openInAppDialog and showAds2 both treat as nothing left to skip.
                dialog_show_count = prefs.getInt(DIALOG_SHOW_COUNT, defaultDialogShowCount);
                if (dialog_show_count == 0) {
                    dialog_show_count = -1;
                }
            } else {
                // Model 0 disables the countdown with -1; paid users get the same value in the
                // else branch below.
                dialog_show_count = -1;
            }
        } else {
            dialog_show_count = -1;
        }
    }

    /**
     * Copies every remote setting from the default SharedPreferences into the statics without any
     * network work, so it reflects whatever getConfiguration and getAdsConfiguration last stored.
     * String links use the resource default both for a missing key and for a stored empty value,
     * because getConfiguration stores an empty parameter as an empty string.
     */
    public static void loadConfig(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // True only after a verified remote configuration has been saved by getConfiguration.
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
        appLink = prefs.getString(APP_LINK, "");
        native_line_limit = prefs.getInt(NATIVE_LINE_LIMIT, default_native_line_limit);
        native_ad_limit = prefs.getInt(NATIVE_AD_LIMIT, defaultNativeAdLimit);
        // The video limit defaults to 100 when no remote value exists, whereas the static starts
        // at 0 before this method runs.
        reward_ad_limit = prefs.getInt(VIDEO_AD_LIMIT, 100);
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
        // Defaults to false here, so full tracking stays off until a configuration sets it.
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
        // These try blocks guard against a stored value of another type: getInt then throws
        // ClassCastException, which leaves the threshold at its previous value or resets all three
        // timeouts to their defaults.
        try {
            iap_control_threshold = prefs.getInt(IAP_CONTROL, 100);
        } catch (Exception e) {}
        try {
            // Timeouts are stored in milliseconds; getConfiguration converts the remote seconds
            // before saving them.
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


    /*
     * Shared application state and helpers: language settings, preference loading,
     * term lookup and suggestion building.
     */

    @SuppressWarnings("deprecation")
    public static void loadLangSetting(Context context){
        // Applies the saved interface language to the process: it maps the app's language keys
        // onto Locale objects, sets the JVM default locale and pushes the locale into the
        // context's Resources configuration so later string lookups use it. Keys without a special
        // case go straight to new Locale(lang), so fr becomes the plain fr locale.
        String lang = getPreferredLanguageSetting(context);
        appendLog("loadLangSetting " + lang);
        Resources res = null;
        // Both underscore and hyphen spellings of the Chinese script keys map to country locales:
        // simplified to zh-CN and traditional to zh-TW.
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
            // updateConfiguration changes the shared Resources in place; views already inflated
            // keep the text they were given.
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
            // es_LA uses the UN M.49 region code 419 for Latin America.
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
            // en_UK is accepted as an alias and becomes the GB region.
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
            // Any other key becomes a bare language tag with no region.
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
     * Same mapping as the no-argument form but for a caller-supplied key, so resources can be
     * switched to a language without saving it as the preference. A null lang throws
     * NullPointerException at the first equals call.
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
     * Decodes the raw data resource into phrasebean through Decoder; on any failure the stack
     * trace is printed and phrasebean keeps its previous value, which is null on the first load.
     */
    public static void loadDataXML(Context context){
        InputStream is = context.getResources().openRawResource(R.raw.data);

        try {
            phrasebean = new Decoder(is, context).getPhraseBean();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Searches the whole phrase tree linearly and returns a Term for the first term whose key
     * equals id, with its scenario id attached, or null when the data is not loaded or nothing
     * matches. The Term constructor receives lang2 first and lang1 second.
     */
    public static Term retrivalTerm(String id, String lang1, String lang2, int type, Context context){
        String termKey = "";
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
                            termKey = sbs[j].getSid()+"_"+tbs[l].getTid();
                        else
                            termKey = tbs[l].getTid();
                        // Example: with type 1, id 12_305 matches term 305 only inside scenario
                        // 12; with any other type, id 305 matches the first term 305 found in any
                        // scenario.
                        if(termKey.equals(id)){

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
     * Rebuilds suggestionList with ids of terms whose titles are short enough in both the learning
     * language (lang1, as dataInitialization passes it) and the preferred language (lang2).
     */
    public static void generateSuggestTermList(String lang1, String lang2, Context context){
        int l1_char = 24;
        int l2_char = 24;
        // Japanese, Korean and Chinese get a 12-character limit instead of 24.
        if(lang2.equals("ja") || lang2.equals("ko") || lang2.equals("zh_Hans") || lang2.equals("zh_Hant"))
            l2_char = 12;
        if(lang1.equals("ja") || lang1.equals("ko") || lang1.equals("zh_Hans") || lang1.equals("zh_Hant"))
            l1_char = 12;

        // Clearing rather than replacing keeps the same list object, so earlier references see the
        // rebuilt contents.
        if(suggestionList!=null)
            suggestionList.clear();
        else
            suggestionList = new ArrayList<String>();

        // phrasebean must be loaded; a null tree throws NullPointerException here.
        CategoryBean[] cbs = phrasebean.getCategoryBeanArray();
        for(int i=0;i<cbs.length;i++){
            ScenarioBean[] sbs = cbs[i].getScenarioBeanArray();
            for(int j=0;j<sbs.length;j++){
                SubScenarioBean[] subsbs = sbs[j].getSubScenarioBeanArray();
                for(int k=0;k<subsbs.length;k++){
                    TermBean[] tbs = subsbs[k].getTermBeanArray();
                    for(int l=0;l<tbs.length;l++)
                    {
                        String flag = tbs[l].getFlag();
                        // Terms flagged R are skipped entirely.
                        if(flag.equals("R"))
                            continue;
                        // Only terms whose parent marker is T qualify, and both titles must be
                        // from 2 up to the limit characters long. Example: with ja as learning
                        // language its limit is 12, so a 13-character Japanese title is left out,
                        // and a one-character title never qualifies.
                        if(tbs[l].getParent().equals("T")){
                            if(tbs[l].getTitle(lang2).length()>1 && tbs[l].getTitle(lang2).length()<=l2_char){
                                if(tbs[l].getTitle(lang1).length()>1 && tbs[l].getTitle(lang1).length()<=l1_char){
                                    // Nothing removes duplicates, so a term id found in several
                                    // sub-scenarios is added once per occurrence.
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
     * Returns true when the rating key already holds the installed versionName minus its last
     * dotted part; otherwise it stores that value and returns false, so only the first call per
     * such version returns false. Example: 3.2.1 gives 3.2, and a stored 3.1 yields false and is
     * replaced by 3.2. A versionName with no dot makes substring throw, which is caught and
     * returns false without saving.
     */
    public static boolean compareStarRating(Context context) {
        boolean found=false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appendLog(prefs.getString("starRatingKey","")+ "   +     "+versionName.substring(0,versionName.lastIndexOf(".")));

            if(prefs.getString("starRatingKey","").equals(versionName.substring(0,versionName.lastIndexOf("."))))
                found = true;

            if(!found){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("starRatingKey", versionName.substring(0,versionName.lastIndexOf(".")));
                editor.commit();
            }
        } catch (Exception e) {
            appendLog(e);
        }

        return found;
    }

    /**
     * Loads user settings from the default SharedPreferences into the statics. On the first start
     * of a new major version it also resets the rating state and sends one-off device and settings
     * events, and in that case context must be an Activity because the tracker calls cast it.
     */
    public static void getPreferences(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The saved speech rate is only read on API 23 and later; otherwise sound_speed_index
            // keeps its current value.
            sound_speed_index = prefs.getInt("speed", 2);
        }

        font_size_index = prefs.getInt("font_size", 1);
        auto_play = prefs.getBoolean("auto_play", true);
        parent_control = prefs.getBoolean("parent_control", false);

        // When helper reports an upgrade, rating, like and feedback state are cleared so the
        // rating prompt can appear again.
        if(helper!=null){
            if(helper.getUpgraded()){
                setRated(context, false);
                setLikeApp(context, 0);
                setFeedback(context, false);
            }
        }

        // sound_speed is recomputed from the index; the saved index must be 0 to 4, otherwise this
        // throws ArrayIndexOutOfBoundsException.
        sound_speed = sound_speed_values[sound_speed_index];

        show_phonetic = prefs.getBoolean("show_phonetic", true);
        version_major = prefs.getInt("version_major", 0);
        try {
            // The major version is the versionName part before the first dot, for example 4 from
            // 4.10.2; a non-numeric part throws NumberFormatException, which the catch below
            // swallows, skipping the reset and the events.
            int majorVersion = Integer.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]);
            // A stored 0 means no version was recorded yet, so the first run also counts as a new
            // major version.
            if(version_major == 0 || version_major<majorVersion){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("version_major", Integer.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]));
                editor.commit();

                setRated(context, false);
                setLikeApp(context, 0);
                setFeedback(context, false);

                sendTrackerEvent((Activity) context, "Device Info", "App Default Language", Locale.getDefault().toString(), 1);
                sendTrackerEvent((Activity) context, "Device Info", "OS version", Build.VERSION.RELEASE, 1);
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String devicetype = "";
                // A model string that already begins with the manufacturer string is used alone
                // after capitalizing; otherwise the capitalized manufacturer is prefixed to the
                // model.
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
        // These are read after the possible reset above, so they reflect any values just cleared.
        rated = prefs.getBoolean("rated", false);
        like_app = prefs.getInt("like_app", 0);
        feedback_send = prefs.getBoolean("feedback_send", false);


        // hide_row and long_press are fixed here, so the values saved by setHideRowPreference and
        // setLongPressPreference are not read back at start-up.
        hide_row = false;
        long_press = true;
        appendLog("get Map "+long_press+" "+hide_row+" "+pro);

        // The key spelling max_scearnio must stay identical to the one setMaxClickScenario writes.
        max_scenario_click = prefs.getInt("max_scearnio", -1);
        tap_count = prefs.getInt("tap_count", 0);

        voice_type = prefs.getString("voice_type", "m");

    }

    /**
     * Returns the saved interface-language key. When none is saved it derives one from the default
     * Locale, saves it through setPreferredLanguage and returns it, so the derivation runs only
     * until a value is stored.
     */
    public static String getPreferredLanguageSetting(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Locale currentLocale = Locale.getDefault();
        String langKey = "";

        String language = prefs.getString("preferred_lang", "");

        // Prefixes are tested in order, so specific ones come before general ones: en_UK and en_GB
        // before en, es_ES and es_US before es, and zh_HK and zh_TW before the catch-all zh that
        // maps to simplified. Example: en_AU gives en_US, es_MX gives es_LA, and in, the older
        // Indonesian code, gives id.
        if(language.equals("")){

            language = currentLocale.toString();
            if(language.startsWith("fr"))
                langKey = "fr";
            else if(language.startsWith("zh_HK")) {
                // For Hong Kong, API 21 and later read the locale's script and choose simplified
                // only for a Hans script; older devices always get traditional.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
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
                // Locales not matched above take the key from a string resource.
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
     * Returns the saved learning language, or an empty string when none is saved;
     * dataInitialization uses the empty result to skip language-specific setup.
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

    public static void setPreferredLanguage(Context context, String lang){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // commit() writes synchronously, so a getPreferredLanguageSetting call right after sees
        // the new value.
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
     * Returns the ordered interface-language list. A saved list, split on the pipe character,
     * gains any languages added to the reference arrays since it was saved and has legacy es and
     * en normalized; without a saved list it returns the default array with the current preferred
     * language moved to the front.
     */
    public static ArrayList<String> getPreferredLanguageList(Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String languageList = prefs.getString("preferred_lang_list", "");

        if(languageList!=null && !languageList.equals("")){

            String[] array = languageList.split("\\|");
            ArrayList<String> languages = new ArrayList<>(Arrays.asList(array));
            // older saved lists lack newer languages: append the missing ones
            if(languages.size()<32){
                String[] languageArray = context.getResources().getStringArray(R.array.array_preferred_language_32);
                // The saved length picks the reference array to merge from: under 19 entries uses
                // the 19-entry array, 19 uses 20, 20 and 21 use 22, and 22 to 31 use 32.
                if(array.length<19)
                    languageArray = context.getResources().getStringArray(R.array.array_preferred_language_19);
                else if(array.length<20)
                    languageArray = context.getResources().getStringArray(R.array.array_preferred_language_20);
                else if(array.length<22)
                    languageArray = context.getResources().getStringArray(R.array.array_preferred_language_22);

                for(String item : languageArray){
                    boolean hasContain = false;
                    for(String saveLanguage:languages){
                        // A saved language counts as present when it matches case-insensitively,
                        // or when a legacy es or en stands for es_ES or en_US, so an upgraded list
                        // does not gain a second Spanish or English entry.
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
                    if(!hasContain && !languages.contains(item))
                        languages.add(item);
                }
            }

            // Legacy keys are rewritten after merging; the merge above already avoided adding
            // their regional forms.
            for(int i=0;i<languages.size();i++){
                if(languages.get(i).equals("es")){
                    languages.set(i, "es_ES");
                }else if(languages.get(i).equals("en")){
                    languages.set(i, "en_US");
                }
            }

            return languages;
        }else {
            String[] array = context.getResources().getStringArray(R.array.array_preferred_language);
            ArrayList<String> languages = new ArrayList<>(Arrays.asList(array));
            String language = getPreferredLanguageSetting(context);
            // When the preferred language is not in the default array, an unchanged copy of the
            // array is returned.
            if(languages.contains(language)){
                languages.remove(language);
                languages.add(0, language);
            }else
                return new ArrayList<>(Arrays.asList(array));
            return languages;
        }
    }


    /**
     * Saves the list joined with pipes, so [en_US, fr, ja] becomes en_US|fr|ja. An empty list is
     * ignored and leaves the stored list as it was; an entry containing a pipe would split into
     * several entries when read back.
     */
    public static void setPreferredLanguageList(Context context,ArrayList<String> langs){

        if(langs.size()==0){
            return;
        }
        String parseList = langs.get(0);
        for(int i=1; i< langs.size();i++){
            parseList+="|"+langs.get(i);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("preferred_lang_list", parseList);
        edit.commit();
    }
    /**
     * Returns the learning-language list: the default array when nothing is saved, otherwise the
     * saved pipe-joined list with newer languages appended and legacy es and en rewritten.
     */
    public static ArrayList<String> getLearnLanguagelist(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String list = settings.getString("learn_lang_list", "");
        String[] updatedPrefer;
        if(list==null || list.equals("")){
            //load default
             updatedPrefer = context.getResources().getStringArray(R.array.array_language);
        }else {
            //modify + extract
            updatedPrefer = list.split("\\|");
            // Lists shorter than 21 entries gain missing languages from an extra array, the
            // 14-based one for lists under 14 entries and the 21-based one otherwise; additions
            // are appended to the raw string, which is then split again.
            if(updatedPrefer.length<21){
                //extra lang
                String[] extra_lang = context.getResources().getStringArray(R.array.array_language_extra_21);
                if(updatedPrefer.length<14){
                    extra_lang = context.getResources().getStringArray(R.array.array_language_extra_14);
                }
                for (String lang : extra_lang){
                    boolean isFound = false;
                    for (String origLang : updatedPrefer){
                        // Here the only legacy alias honoured is es for es_ES; other entries must
                        // match case-insensitively.
                        if(origLang.equalsIgnoreCase(lang) || origLang.equals("es") && lang.equals("es_ES")){
                            isFound = true;
                            break;
                        }
                    }
                    if(!isFound){
                        list+="|"+lang;
                    }
                }
                updatedPrefer = list.split("\\|");
            }
            for(int i=0;i< updatedPrefer.length;i++){
                if(updatedPrefer[i].equals("es")){
                    updatedPrefer[i] = "es_ES";
                }else if(updatedPrefer[i].equals("en")){
                    updatedPrefer[i] = "en_US";
                }

            }
        }

        appendLog("get list "+updatedPrefer.length);


        return new ArrayList<String>(Arrays.asList(updatedPrefer));
    }
    /**
     * Mirrors setPreferredLanguageList under the learn_lang_list key.
     */
    public static void setLearnLanguageList(Context context,ArrayList<String> langs){

        if(langs.size()==0){
            return;
        }
        String parseList = langs.get(0);
        for(int i=1; i< langs.size();i++){
            parseList+="|"+langs.get(i);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("learn_lang_list", parseList);
        edit.commit();
    }

    /**
     * Increments tap_count and saves it at once. tap_count drives the reward and native ad
     * probabilities and labels the rating events.
     */
    public static void addClickedScenario(Context context,String id) {

        tap_count = tap_count+1;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("tap_count", tap_count);
        edit.commit();
    }
    /**
     * Saves under the max_scearnio key that getPreferences reads back, and updates the static
     * immediately.
     */
    public static void setMaxClickScenario(Context context,int max) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("max_scearnio", max);
        edit.commit();

        max_scenario_click = max;
    }
    public static void setLikeApp(Context context,int like) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("like_app", like);
        edit.commit();

        like_app = like;
    }

    public static void setFeedback(Context context,boolean isSend) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("feedback_send", isSend);
        edit.commit();

        feedback_send = isSend;
    }
    /**
     * Saves the phonetic setting, then starts a background thread running MessageRunnable with the
     * phonetic key and value. The Handler passed along is created on the calling thread with the
     * no-argument constructor, so this must be called from a thread that has a Looper.
     */
    public static void setShowPhonetic(Context context,boolean show){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("show_phonetic", show);
        edit.commit();
        (new Thread(new MessageRunnable(context, "phonetic", ""+show, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }))).start();
        show_phonetic = show;
    }
    public static void setAutoPlay(Context context,boolean auto){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("auto_play", auto);
        edit.commit();
        auto_play = auto;
    }
    /**
     * Same pattern as setShowPhonetic, reporting the parental setting through MessageRunnable.
     */
    public static void setParentControl(Context context,boolean pc){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("parent_control", pc);
        edit.commit();
        (new Thread(new MessageRunnable(context, "parental", ""+pc, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }))).start();
        parent_control = pc;
    }
    public static void setRated(Context context,boolean rate) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("rated", rate);
        edit.commit();

        rated = rate;
    }
    /**
     * speed must be a valid index 0 to 4 into sound_speed_values, because it is indexed here and
     * the saved value is indexed again by getPreferences on later starts.
     */
    public static void setSoundSpeedPreference(Context context, int speed){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("speed", speed);
        edit.commit();

        sound_speed_index = speed;
        sound_speed = sound_speed_values[sound_speed_index];
    }
    /**
     * Also refreshes font_size_index from storage, defaulting to 1.
     */
    public static int getFontSizePreference(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        font_size_index = settings.getInt("font_size", 1);
        return font_size_index;
    }
    public static void setFontSizePreference(Context context, int size){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("font_size", size);
        edit.commit();

        font_size_index = size;
    }
    /**
     * Turning hiding on also forces auto_play on within the same commit; turning it off leaves
     * auto_play unchanged.
     */
    public static void setHideRowPreference(Context context, boolean hide){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("hide_row", hide);
        if(hide && !auto_play){
            edit.putBoolean("auto_play", true);
            auto_play = true;
        }
        edit.commit();
        hide_row = hide;
    }
    public static void setLongPressPreference(Context context, boolean longpress){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("long_press", longpress);
        edit.commit();
        long_press = longpress;
    }
	/**
	 * Reads the entry count once and pops that many entries synchronously, so the back stack is
	 * empty when this returns.
	 */
	public static void clearBackStack(FragmentManager fm){
        for(int i=0, count=fm.getBackStackEntryCount();i<count;i++){
            fm.popBackStackImmediate();
        }
    }
	
	/**
	 * Detects a large screen by inflating R.layout.large: inflation succeeds only where that
	 * layout resource exists for the current configuration, and a missing resource throws and is
	 * caught as false. A null activity also yields false.
	 */
	public static boolean isLargeScreen(Activity context){
		if(context==null){
			return false;
		}
		DisplayMetrics met = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(met);
		
		try{
			View tmpView = context.getLayoutInflater().inflate(R.layout.large, null);
			if(tmpView!=null){
				return true;
			}
		}catch(Exception ex){
		}
		
		return false;
	}
	/**
	 * Same test as isLargeScreen, against R.layout.large2.
	 */
	public static boolean isExtraLargeScreen(Activity context){
		if(context==null){
			return false;
		}
		DisplayMetrics met = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(met);
		try{
			View tmpView = context.getLayoutInflater().inflate(R.layout.large2, null);
			if(tmpView!=null){
				return true;
			}
		}catch(Exception ex){
		}
		
		return false;
	}
	
	public static boolean isLandscape(Context context){
		if(context==null){
			return false;
		}
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			return true;
		}
		return false;
	}

	/**
	 * Asks whether the user likes the app. No records -1, flags feedback as sent and opens the
	 * feedback dialog; Yes records 1, clears rated and opens the store-rating dialog; Not sure
	 * only logs. Each choice sends a tracker event labelled with tap_count.
	 */
	public static void openRateDialog(final Activity context){

		AlertDialog.Builder bd = new AlertDialog.Builder(context);
		bd.setMessage(context.getResources().getString(R.string.rate_dialog_msg));

		bd.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				sendTrackerEvent(context,"Track rating","Don't like this app",""+tap_count);
				dialogInterface.dismiss();
				setLikeApp(context, -1);
				setFeedback(context, true);
				openFeedbackDialog(context);
			}
		});

		bd.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				sendTrackerEvent(context,"Track rating","Like this app",""+tap_count);
				dialogInterface.dismiss();
				setLikeApp(context, 1);
				setRated(context, false);
				openLikeDialog(context);
			}
		});

		bd.setNeutralButton(context.getResources().getString(R.string.not_sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				sendTrackerEvent(context,"Track rating","No sure like this app or not",""+tap_count);
				dialogInterface.dismiss();
			}
		});


		bd.create().show();
	}

	public static void openLikeDialog(final Activity context){
		openLikeDialog(context, 0);
	}
	/**
	 * With close_conv 1, either button also calls onBackPressed, leaving the calling screen; the
	 * single-argument overload passes 0. Rate now saves rated before routing to the store, so the
	 * flag is stored even if the launch fails.
	 */
	public static void openLikeDialog(final Activity context,final int close_conv){
		AlertDialog.Builder bd = new AlertDialog.Builder(context);
		bd.setTitle(""+context.getString(R.string.rate_result));
		bd.setMessage(context.getResources().getString(R.string.like_dialog_msg));

		bd.setNegativeButton(context.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// Event labels differ by whether the host activity is Setting.
				if(context instanceof Setting){
					sendTrackerEvent(context,"Track rating","Tap later via Settings",""+tap_count);
				}else{
					sendTrackerEvent(context,"Track rating","Tap later in Scenario",""+tap_count);
				}
				dialogInterface.dismiss();
				if(close_conv ==1){
					context.onBackPressed();
				}
			}
		});

		bd.setPositiveButton(context.getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				if(context instanceof Setting){
					sendTrackerEvent(context,"Track rating","Go app store via Settings",""+tap_count);
				}else{
					sendTrackerEvent(context,"Track rating","Go app store in Scenario",""+tap_count);
				}
				dialogInterface.dismiss();
				setRated(context, true);
				routeToAppStore(context);
				if(close_conv ==1){
					context.onBackPressed();
				}
			}
		});

		bd.create().show();
	}
	/**
	 * Offers to email feedback; Send feedback opens an email composer through sendFeedback, and
	 * each choice dismisses the dialog first.
	 */
	public static void openFeedbackDialog(final Activity context){

		AlertDialog.Builder bd = new AlertDialog.Builder(context);
        bd.setTitle(R.string.feedback_dialog_title);
		bd.setMessage(context.getResources().getString(R.string.feedback_dialog_msg));

		bd.setNegativeButton(context.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				if(context instanceof Setting){
					sendTrackerEvent(context,"Track rating","No feedback via Settings",""+tap_count);
				}else{
					sendTrackerEvent(context,"Track rating","No feedback in Scenario",""+tap_count);
				}
				dialogInterface.dismiss();
			}
		});

		bd.setPositiveButton(context.getResources().getString(R.string.send_feedback), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				if(context instanceof Setting){
					sendTrackerEvent(context,"Track rating","Send feedback via Settings",""+tap_count);
				}else{
					sendTrackerEvent(context,"Track rating","Send feedback in Scenario",""+tap_count);
				}
				dialogInterface.dismiss();
				sendFeedback(context);
			}
		});

		bd.create().show();
	}
	
	
	
	/**
	 * Shows the follow-us dialog: a center_dialog view with its own title, spacer and message
	 * hidden, the builder's title and message, and four buttons inflated from R.layout.btn and
	 * appended in order to wrapper_content. Each button dismisses the dialog before acting, and
	 * the dialog is returned so callers can dismiss it themselves.
	 */
	public static Dialog openPromoteDialog(final Activity context){
		DisplayMetrics met = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(met);
		float dpR= context.getResources().getDisplayMetrics().density;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.center_dialog, null);


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(R.string.category_promote_title);
        alertDialogBuilder.setMessage(R.string.category_promote_msg);
        (view.findViewById(R.id.dialog_title)).setVisibility(View.GONE);
        (view.findViewById(R.id.dialog_spacer)).setVisibility(View.GONE);
        (view.findViewById(R.id.dialog_msg)).setVisibility(View.GONE);
        int dp_20 = (int)(context.getResources().getDimension(R.dimen.content_margin));
        (view.findViewById(R.id.dialog_msg)).setPadding(0, 0, 0, dp_20);

        ViewGroup wrap = (ViewGroup)view.findViewById(R.id.wrapper_content);

        // The dialog is created before the buttons so their click handlers can capture it for
        // dismissal.
        final AlertDialog alertDialog = alertDialogBuilder.create();

        Button btn = (Button) inflater.inflate(R.layout.btn, null, false);
        btn.setText(R.string.follow_instagram);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                sendTrackerEvent(context, "Track social","Follow us on Instagram",""+tap_count);
                try{
                    // If the package named by the string resource is installed, instagram_page
                    // gets a _u/ segment inserted after the site path and the intent targets that
                    // package with NEW_TASK; otherwise the plain page opens in whatever handles
                    // it. Any launch failure is swallowed.
                    if(isExist(context.getString(R.string.instagram_name), context)){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_page.replace("www.instagram.com/","www.instagram.com/_u/")));
                        intent.setPackage(context.getString(R.string.instagram_name));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_page));
                        context.startActivity(intent);
                    }
                }catch(Exception ex){
                }
            }
        });
        wrap.addView(btn);

		btn = (Button) inflater.inflate(R.layout.btn, null, false);
		btn.setText(R.string.follow_twitter);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                alertDialog.dismiss();
                sendTrackerEvent(context,"Track social","Follow us on Twitter",""+tap_count);

                // Opens twitAppPage when the app package is installed, and falls through to
                // twitPage in the browser if that launch throws.
                if(isExist(context.getString(R.string.twit_name),context)){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitAppPage));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }catch(Exception ex){
                        //no package
                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitPage));
                context.startActivity(intent);

			}
		});

		wrap.addView(btn);

		btn = (Button) inflater.inflate(R.layout.btn, null, false);
		btn.setText(R.string.like_fb);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                alertDialog.dismiss();
                sendTrackerEvent(context, "Track social","Fan us on Facebook",""+tap_count);
                    // Same installed-app-then-web pattern, with fbAppPage and fbPage.
                    if(isExist(context.getString(R.string.fb_package), context)){
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbAppPage));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return;
                        }catch(Exception ex){
                            //no package
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbPage));
                    context.startActivity(intent);

			}
		});

		wrap.addView(btn);


		btn = (Button) inflater.inflate(R.layout.btn, null, false);
        btn.setText(R.string.ok);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                alertDialog.dismiss();
			}
		});

		wrap.addView(btn);


        alertDialog.show();
        return alertDialog;
	}


	/**
	 * Exit confirmation; Yes finishes the calling activity and No only dismisses.
	 */
	public static void openCloseDialog(final Activity context){

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Reuses the center_dialog layout with title and spacer hidden and the exit text placed in
		// its message view.
		View view = inflater.inflate(R.layout.center_dialog, null);

		AlertDialog.Builder bd = new AlertDialog.Builder(context);
		bd.setView(view);
		(view.findViewById(R.id.dialog_title)).setVisibility(View.GONE);
		(view.findViewById(R.id.dialog_spacer)).setVisibility(View.GONE);
		
		((TextView)view.findViewById(R.id.dialog_msg)).setText(R.string.exit_msg);
		
		bd.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		
		bd.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				context.finish();
			}
		});
		bd.create().show();
	}

	/**
	 * Builds a map from each sharing_array entry to the package that should handle it. The two
	 * app-dependent entries appear only when isExist finds their package, message only with
	 * telephony and an SMS handler, mail only when a mailto handler exists, copy only when
	 * requested, and every other entry maps to its own name. A HashMap keeps no order, so callers
	 * needing order must follow sharing_array.
	 */
	public static HashMap<String,String> getShareList(Activity context,boolean is_include_copy){

		// Large screens switch the share grid to 3 columns; nothing here sets it back to 2.
		if(isLargeScreen(context)){
			share_col_count = 3;
		}
	  	 String[] list = context.getResources().getStringArray(R.array.sharing_array);
	  	 HashMap<String, String> sharing_list = new HashMap<String, String>();

	  	 for(int i=0;i< list.length;i++){
			 //entries that need an installed app or system feature
	  		 if(list[i].equals("twitter")){
	  			 if(isExist(context.getString(R.string.twit_name), context)){
	  				sharing_list.put(list[i], context.getString(R.string.twit_name));
	  			 }
			 }else if(list[i].equals("weibo")){
				 if(isExist(context.getString(R.string.weibo_name), context)){
					 sharing_list.put(list[i], context.getString(R.string.weibo_name));
				 }
	  		 }else if(list[i].equals("message")){

				 if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
					 PackageManager pm = context.getPackageManager();
					 // A dummy smsto intent is resolved only to find an installed SMS app; the
					 // first resolver's package becomes the target.
					 Uri uri = Uri.parse("smsto:" + "1234");
					 Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
					 sms.putExtra("sms_body", "test");
					 List<ResolveInfo> result=pm.queryIntentActivities(sms, 0);
					 if(result.size()>0){
						 sharing_list.put(list[i],result.get(0).activityInfo.packageName);
					 }
	  		 	}
			 }else if(list[i].equals("mail")){
				 // setData after setType clears the type, so the query matches on the mailto
				 // scheme alone.
				 Intent intent = new Intent(Intent.ACTION_SENDTO);
				 intent.setType("text/plain");
				 intent.setData(Uri.parse("mailto:"));
				 List<ResolveInfo> result=context.getPackageManager().queryIntentActivities(intent, 0);
				 if(result.size()>0){
					 sharing_list.put(list[i],result.get(0).activityInfo.packageName);
				 }
			 }else if(list[i].equals("copy")){
				 if(is_include_copy){
					 sharing_list.put(list[i], list[i]);
				 }
	  		 }else{
	  			sharing_list.put(list[i], list[i]);
	  		 }
	  	 }
	  	 
	  	 return sharing_list;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which
	 * becomes false; any other exception also counts as not installed.
	 */
	public static boolean isExist(String packagename,Context context){
		PackageManager pm = context.getPackageManager();
		try 
		{
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		}catch (Exception e) 
		{
			return false;  
		}
	}


	/**
	 * The int argument becomes StreamDrawable's margin, insetting the rounded image by that many
	 * pixels on every side.
	 */
	public static Drawable getRoundedBg(Bitmap bmp,float roundPixel,int color) {
		return new StreamDrawable(bmp, roundPixel, color);
	}



	/**
	 * Chooses a BitmapFactory sample size from bounds already decoded into options. Only when both
	 * sides exceed the request does it divide along the shorter side, then it rounds down to a
	 * power of two. Example: a 2000x1000 image with a 300x300 request gives round(1000/300) = 3,
	 * which rounds down to 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
                                            float reqWidth, float reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight && width > reqWidth)
        {
            if (width > height)
            {
                inSampleSize = Math.round(height/reqHeight);
            }
            else
            {
                inSampleSize = Math.round(width / reqWidth);
            }
        }

        // round down to a power of two
        int powOf = (inSampleSize*-1);
        // -n & n keeps only the lowest set bit, which equals n only for a power of two. For n = 6,
        // -6 & 6 is 2, so 6 is replaced by 2 raised to floor(log2 6) = 2, giving 4.
        if( (powOf & inSampleSize) != inSampleSize){
            inSampleSize = (int) Math.pow(2, Math.floor(Math.log10(inSampleSize) / Math.log10(2)));
        }

        return inSampleSize;
    }

	/**
	 * Returns an alpha-only bitmap of bmp's shape blurred by outlineSize pixels through a
	 * BlurMaskFilter; the offset array is null, so the position shift the blur introduces is not
	 * reported.
	 */
	public static Bitmap createOutline(Bitmap bmp, float outlineSize){
	    Paint paint = new Paint();
	    paint.setMaskFilter(new BlurMaskFilter(outlineSize, BlurMaskFilter.Blur.NORMAL));
        return bmp.extractAlpha(paint, null);
	}
	/**
	 * Recolours bmp's silhouette: its alpha channel is drawn with the paint colour into a new
	 * ARGB_8888 bitmap sized from a BitmapDrawable of bmp.
	 */
	public static Bitmap createShader(Bitmap bmp, int color){
		Paint shader = new Paint();
		shader.setColor(color);
	    BitmapDrawable shaderDrawable = new BitmapDrawable(bmp);
	    Bitmap shaderBmp = Bitmap.createBitmap(shaderDrawable.getIntrinsicWidth(), shaderDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(shaderBmp);
	    canvas.drawBitmap(bmp.extractAlpha(), 0.0f, 0.0f, shader);
	    return shaderBmp;
	}
	
	/**
	 * Same silhouette recolour stretched to the view's size; the view must already be laid out,
	 * since a zero width or height makes createBitmap throw IllegalArgumentException.
	 */
	public static Bitmap createShader(Bitmap bmp, int color, View view){
		Paint shader = new Paint();
		shader.setColor(color);
	    Bitmap shaderBmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(shaderBmp);
	    canvas.drawBitmap(Bitmap.createScaledBitmap(bmp, view.getWidth(), view.getHeight(), false).extractAlpha(), 0.0f, 0.0f, shader);
	    return shaderBmp;
	}
	
	/**
	 * Renders a nine-patch resource at the view's current size into a new bitmap; the resource
	 * must be a nine-patch or the cast throws, and the view must have a non-zero size.
	 */
	public static Bitmap getNinePatchBmp(Context context, int resource, View view){
		NinePatchDrawable tabDrawable = (NinePatchDrawable) context.getResources().getDrawable(resource);
        tabDrawable.setBounds(new Rect(0, 0, view.getWidth(), view.getHeight()));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas ncanvas = new Canvas(bitmap);
        tabDrawable.draw(ncanvas);
        return bitmap;
	}
	
	/**
	 * Decodes a resource bitmap in two passes: the first with inJustDecodeBounds only fills
	 * options with the image size, calculateInSampleSize then picks a subsampling factor, and the
	 * second pass decodes the pixels. Any failure is logged and the method returns null.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, float reqWidth, float reqHeight) {
        try{
	        InputStream is = res.openRawResource(resId);

	        // First decode with inJustDecodeBounds=true to check dimensions
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        Bitmap bmp = BitmapFactory.decodeStream(is, null, options);

	        // Calculate inSampleSize
	        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	        // With inJustDecodeBounds set, decodeStream returns null, so this recycle branch only
	        // runs if a bitmap came back anyway.
	        if(bmp!=null)try{
		        if(!bmp.isRecycled()){
		        	appendLog("recycle");
		            bmp.recycle();
		      		bmp = null;
		      		System.gc();
		        }
	        }catch(Exception e){
	        	
	        }

	        // Decode bitmap with inSampleSize set
	        options.inJustDecodeBounds = false;
	        options.inPurgeable = true;
        	// reset() rewinds the same stream so the second decode reads the image from its start.
        	is.reset();
	        bmp = BitmapFactory.decodeStream(is, null, options);
	        if(bmp==null){
	        	appendLog("null  bmp");
	        }
	        is.close();
	        return bmp;
        }catch(Exception e){
        	appendLog(e);
		}
        
        return null;
    }
	/**
	 * Launches InAppDialog2 for result PURCHASE_DIALOG2, or skips it while the skip countdown is
	 * above 1. Example: dialog_show_count 2 makes the first call decrement to 1 and return false,
	 * and the second call shows the dialog; 0 or -1 shows it every time. Returns true only when
	 * the activity was started.
	 */
	public static boolean openInAppDialog(Activity act){
		if(act!=null){
			if(dialog_show_count>1){
				updateDialogShowCount(act);
				return false;
			}
			Intent intent = new Intent(act, InAppDialog2.class);
			// Extras carry the learning language and, when billing is set, both prices, their
			// numeric amounts and the currency; this overload always sends has_ads as false.
			intent.putExtra("lang",getLearnLanguageSetting(act));
			if(biller!=null){
				intent.putExtra("price", biller.getPrice());
				intent.putExtra("price2", biller.getPrice2());
				intent.putExtra("price_num", biller.getPriceNum());
				intent.putExtra("price_num2", biller.getPriceNum2());
				intent.putExtra("currency", biller.getCurrecny());
			}
			intent.putExtra("has_ads", false);
			// On large screens from API 18 the orientation is locked to its current value before
			// the dialog opens.
			if(isLargeScreen(act)&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
			act.startActivityForResult(intent, PURCHASE_DIALOG2);
			// Must follow startActivityForResult, because the pending transition applies to the
			// activity just started.
			SharedClass.slideInTransition(act, true);
			return true;
		}
		return false;
	}

	/**
	 * Opens the purchase screen for result PURCHASE_DIALOG with the scenario id as an extra;
	 * unlike the one-argument form it does not consult the skip countdown.
	 */
	public static void openInAppDialog(Activity act,Handler handler, String scenario) {
		if(act!=null){
			Intent intent = new Intent(act, InAppDialog2.class);
			intent.putExtra("lang",getLearnLanguageSetting(act));
			intent.putExtra("scenario", scenario);
			if(biller!=null){
				intent.putExtra("price", biller.getPrice());
				intent.putExtra("price2", biller.getPrice2());
				intent.putExtra("price_num", biller.getPriceNum());
				intent.putExtra("price_num2", biller.getPriceNum2());
				intent.putExtra("currency", biller.getCurrecny());
			}
			act.startActivityForResult(intent, PURCHASE_DIALOG);
			SharedClass.slideInTransition(act, true);
		}
	}
	/**
	 * With a non-null activity this behaves like the scenario overload without the scenario extra.
	 */
	public static void openInAppDialog(Activity act,Handler handler) {
		if(act!=null){
			Intent intent = new Intent(act, InAppDialog2.class);
			intent.putExtra("lang",getLearnLanguageSetting(act));
			if(biller!=null){
				intent.putExtra("price", biller.getPrice());
				intent.putExtra("price2", biller.getPrice2());
				intent.putExtra("price_num", biller.getPriceNum());
				intent.putExtra("price_num2", biller.getPriceNum2());
				intent.putExtra("currency", biller.getCurrecny());
			}
			act.startActivityForResult(intent, PURCHASE_DIALOG);
			SharedClass.slideInTransition(act, true);
			
		}else{
			currentActivity = act;
			final String lang = getLearnLanguageSetting(act);
			try{
				final DisplayMetrics metrics = new DisplayMetrics();
	            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	            final float density = act.getResources().getDisplayMetrics().density;
				LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.center_dialog,null);
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setView(layout);
				builder.setTitle(R.string.pro_title);
				layout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
				layout.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
				layout.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
				layout.findViewById(R.id.dialog_msg).setPadding(0, 0, 0, (int)(density*10));
				final ViewGroup wrapper = (ViewGroup)layout.findViewById(R.id.wrapper_content);
				final AlertDialog alertDialog = builder.create();
				Button btn = (Button) inflater.inflate(R.layout.btn, null,false);
				btn.setText(R.string.check_price);
				if(biller!=null&&!biller.getPrice().equals("")){
					btn.setText(act.getString(R.string.upgrade_price).replace("%", biller.getPrice()));
				}
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						SharedClass.purchase(lang);
					}
				});
				wrapper.addView(btn);
				
				btn = (Button) inflater.inflate(R.layout.btn, null,false);
				btn.setText(act.getResources().getString(R.string.check_price2).
						replaceAll("%", act.getString(SharedClass.getResource(act, getLearnLanguageSetting(act).toLowerCase()+"_name", "string"))));
				if(biller!=null&&!biller.getPrice2().equals("")){
					btn.setText(act.getString(R.string.upgrade_price2).
							replace("1", act.getString(SharedClass.getResource(act, getLearnLanguageSetting(act).toLowerCase()+"_name", "string"))).
							replace("(2)", "("+biller.getPrice2()+")"));
					
				}
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						SharedClass.purchase2(lang);
					}
				});
				wrapper.addView(btn,0);
				
				btn = (Button) inflater.inflate(R.layout.btn, null,false);
				btn.setText(R.string.ads_unlock);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						showAds(handler);
					}
				});
				wrapper.addView(btn,0);
				
				btn = (Button) inflater.inflate(R.layout.btn, null,false);
				btn.setText(R.string.cancel);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				wrapper.addView(btn);
				alertDialog.show();
				
			}catch(Exception e){}
			
		}
	}

	/**
	 * Starts the first product's purchase through biller; nothing happens while billing is not
	 * set.
	 */
	public static void purchase(String lang) {
		if(biller!=null){
			biller.startPurchase();
		}
	}
	/**
	 * Starts the second product's purchase through biller; nothing happens while billing is not
	 * set.
	 */
	public static void purchase2(String lang){
		if(biller!=null){
			biller.startPurchase2();
		}
	}
	/**
	 * Asks adHandler to show an ad by sending an empty Message when any network is connected, or
	 * shows an error toast otherwise; currentActivity must be set because it supplies the system
	 * service and toast context.
	 */
	public static void showAds(Handler adHandler){
		boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo networkInfo : allNetworkInfo) {
            if (networkInfo.isConnected()) {
            	connected = true;
            	break;
            }
        }
        
        
        if(connected){
        	if(adHandler!=null){
				Message m = new Message();
				
				adHandler.sendMessage(m);
			}
        }else{
        	Toast.makeText(currentActivity, R.string.error_ads, Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * While dialog_show_count is positive it decrements the countdown instead of showing an ad.
	 * Otherwise it sends adHandler a Message whose obj is Boolean true, whereas showAds(Handler,
	 * String) sends the category id. Returns whether a message was sent.
	 */
	public static boolean showAds2(Handler adHandler,Context context){
		if(dialog_show_count>0){
			updateDialogShowCount(context);
			return false;
		}
		if(adHandler!=null){
			Message m = new Message();
			m.obj = true;
			adHandler.sendMessage(m);
			return true;
		}
		return false;
	}
	/**
	 * Like showAds(Handler), but the Message carries category_id in obj.
	 */
	public static void showAds(Handler adHandler,String category_id){
		boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo networkInfo : allNetworkInfo) {
            if (networkInfo.isConnected()) {
            	connected = true;
            	break;
            }
        }
        appendLog("openScenario " + category_id);
        if(connected){
        	if(adHandler!=null){
				Message m = new Message();
				m.obj = category_id;
				adHandler.sendMessage(m);
			}
        }else{
        	Toast.makeText(currentActivity, R.string.error_ads, Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * Walks the view tree clearing drawable callbacks, which drops the drawables' references back
	 * to their views, then removes children from each ViewGroup. AdapterView is excluded because
	 * its removeAllViews throws UnsupportedOperationException, so its children are not visited
	 * either.
	 */
	public static void unbindDrawables(View view) {
		if(view!=null){
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
		    }
			if(view instanceof ImageView){
				if (((ImageView) view).getDrawable() != null) {
					((ImageView) view).getDrawable().setCallback(null);
				}
			}
		    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		            unbindDrawables(((ViewGroup) view).getChildAt(i));
		        }
		        ((ViewGroup) view).removeAllViews();
		    }
		}
	}
	public static void playSound(final Context context, final int sound){
		playSound(context,sound,null);
		
	}
	/**
	 * Plays a raw sound resource on a new thread and sends adHandler an empty Message when
	 * playback ends, or at once when auto_play is off or the ringer is silent or vibrate, so
	 * callers can chain their next step. MediaPlayer.create returns null for an unplayable
	 * resource; the resulting exception is logged and no message is sent.
	 */
	public static void playSound(final Context context, final int sound,final Handler adHandler){
		if(!auto_play){
			if(adHandler!=null){
				Message m = new Message();
				adHandler.sendMessage(m);
			}
			return;
		}
		AudioManager audioManager =
		        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		  switch (audioManager.getRingerMode()) {
		    case AudioManager.RINGER_MODE_SILENT:
		    	if(adHandler!=null){
					Message m = new Message();
					adHandler.sendMessage(m);
				}
		    	return;
		    case AudioManager.RINGER_MODE_VIBRATE:
		    	if(adHandler!=null){
					Message m = new Message();
					adHandler.sendMessage(m);
				}
		    	return;
		    default:
		    	Runnable r = new Runnable() {
			    	
					@Override
					public void run() {
						try{
							final MediaPlayer player = MediaPlayer.create(
									context, sound);
							player
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(
												MediaPlayer mp) {
											if(adHandler!=null){
												Message m = new Message();
												adHandler.sendMessage(m);
											}
											// Each playback creates its own player and releases it
											// inside its completion callback.
											player.release();
										}
									});
							player.start();
						}catch(Exception e){
							appendLog(e);
						}
					}
				};
				new Thread(r).start();
		    }
		
		
	}
	/**
	 * Copies the logo.png asset into the app's external data folder, the parent of
	 * getExternalFilesDir, and returns a shareable Uri for it, or null when external storage is
	 * not mounted or copying fails. From API 24 a FileProvider content Uri is returned, since file
	 * Uris exposed to other apps throw FileUriExposedException there; the authority string must
	 * match the provider declared for the app.
	 */
	public static Uri getIconFile(Context context){
		AssetManager assets = context.getAssets();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try{
				String path = Environment.getExternalStorageDirectory()+"/Android/data/"+context.getPackageName();
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
					path = context.getExternalFilesDir(null).getPath();
					path = path.replace("/files", "");
				}
				
				File file = new File(path+"/logo.png");
				appendLog("icon path "+path);
				if(file.exists()){
					// An existing copy whose length is not exactly 20256 bytes is deleted and
					// copied again.
					if(file.length()!=20256){
						file.delete();
					}
				}
				if(!file.exists()){
					// mkdir creates only the last folder level, whose parent comes from
					// getExternalFilesDir and already exists.
					file.getParentFile().mkdir();
					try{
						InputStream in = assets.open("logo.png");
						OutputStream outputStream = new FileOutputStream(file);
						int length = -1;
						byte[] buffer = new byte[1024];// buffer for copying the asset
						while ((length = in.read(buffer)) != -1) {
							outputStream.write(buffer, 0, length);
						}
	
						in.close();
						outputStream.flush();
						outputStream.close();
						appendLog("icon created");
					}catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
					return FileProvider.getUriForFile(context, "com.drabetia.phrasebook.fileProvider", file);
				}else{
					return Uri.fromFile(file);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
		}
	/**
	 * Returns true when term id s is listed for the learning language as learn_lang_s in
	 * array_exception_terms, or for the audio language as audio_lang_s in array_exception_sound.
	 * Any Chinese audio key collapses to zh first, so zh_Hant with s 42 checks zh_42.
	 */
	public static boolean isExceptional(Context context, String s, String audio_lang, String learn_lang){
		String[] exceptions;

		if(audio_lang.startsWith("zh")){
			audio_lang = "zh";
		}
		
		exceptions = context.getResources()
				.getStringArray(R.array.array_exception_terms);
		for (int i = 0; i < exceptions.length; i++) {
			if (exceptions[i].equals(learn_lang + "_" + s)) {
				return true;
			}
		}
		exceptions = context.getResources()
				.getStringArray(R.array.array_exception_sound);
		for (int i = 0; i < exceptions.length; i++) {
			if (exceptions[i].equals(audio_lang + "_" + s)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Treats a term as exceptional when either language's title is blank after trimming.
	 */
	public static boolean isExceptional(Context context, TermBean term, String audio_lang, String learn_lang){
	if (term.getTitle(audio_lang).trim().length() > 0&& term.getTitle(learn_lang).trim().length() > 0)
		return false;
		else
			return true;
	}
	/**
	 * Same blank-text test on a built Term's term and translation.
	 */
	public static boolean isExceptional(Context context, Term term){
		if (term.getTerm().trim().length() > 0&& term.getTranslate().trim().length() > 0)
			return false;
			else
				return true;		
	}
	/**
	 * Uppercases only the first character and leaves the rest; null or empty input gives an empty
	 * string.
	 */
	public static String capitalize(String s) {
	 if (s == null || s.length() == 0) {
	   return "";
	 }
	 char first = s.charAt(0);
	 if (Character.isUpperCase(first)) {
	   return s;
	 } else {
	   return Character.toUpperCase(first) + s.substring(1);
	 }
	} 
	/**
	 * Builds the subject from the feedback_email template, replacing $2 with the app name first
	 * and then $1 with the feedback word.
	 */
	public static void sendFeedback(Context context) {
		sendFeedback(context,context.getString(R.string.feedback_email).replace("$2",context.getString(R.string.app_name)).replace("$1",context.getString(R.string.feedback)));
	}
	/**
	 * Opens an email composer addressed to feedback_email with a body of app, device and language
	 * details; ACTION_SENDTO with a mailto Uri limits the choice to email apps. A failure such as
	 * no email app is only printed.
	 */
	public static void sendFeedback(Context context,String title) {
	    try{    
	        String manufacturer = Build.MANUFACTURER;
	        String model = Build.MODEL;
	        if(model.startsWith(manufacturer)){
	          model = capitalize(model);
	        }else{
	          model = capitalize(manufacturer)+" "+model;
	        }
	 
	        String deviceInfo = context.getString(R.string.debug_msg)+"\n---------------------------------------------------";
	        deviceInfo += "\nApp version: "+ (context.getPackageManager().getPackageInfo(context.getPackageName(), 0)).versionName;
	        deviceInfo += "\nModel: "+ model;
	        deviceInfo += "\nOS version: "+ Build.VERSION.RELEASE;
	        deviceInfo += "\nUser language: "+ SharedClass.getPreferredLanguageSetting(context);
	        deviceInfo += "\nLearning language: "+ SharedClass.getLearnLanguageSetting(context);
	        deviceInfo += "\nDevice language: "+ default_lang;
	        deviceInfo += "\nISO Country Code: "+ default_country;
	        deviceInfo += "\n\n";
	 
	        Intent i = new Intent(Intent.ACTION_SENDTO);
	        i.setData(Uri.parse("mailto:"));
	        i.putExtra(Intent.EXTRA_EMAIL, new String[]{feedback_email});
	        i.putExtra(Intent.EXTRA_SUBJECT, ""+title);
	        i.putExtra(Intent.EXTRA_TEXT, deviceInfo);
	        context.startActivity(i);	    
	    }
	    catch (Exception  e) {
	        e.printStackTrace();
	    }
	} 
	
	/**
	 * Streams a raw PCM resource synchronously on the calling thread through an AudioTrack played
	 * at 90% of the native output rate, which lowers speed and pitch. It skips a 72-byte header
	 * and writes 1024-byte chunks until the stream ends. Example: a native rate of 48000 Hz plays
	 * at 43200 Hz.
	 */
	public static void testPlay(Context context, int resource) {
		int BUFFER_SIZE = 1024;
		AssetFileDescriptor fd = context.getResources().openRawResourceFd(resource);
		int music_size =  (int) fd.getLength()-72;
		byte[] audio = new byte[music_size];
		try {
			InputStream ins = context.getResources().openRawResource(  	resource);
			// skip the file header
			ins.skip(72);
			// getMinBufferSize gives the smallest stream buffer AudioTrack accepts for 16-bit
			// stereo at the native rate.
			int minBufferSize = android.media.AudioTrack.getMinBufferSize( 
					android.media.AudioTrack.getNativeOutputSampleRate(android.media.AudioManager.STREAM_SYSTEM),  
				    android.media.AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				    android.media.AudioFormat.ENCODING_PCM_16BIT );
			android.media.AudioTrack at = new android.media.AudioTrack(
					android.media.AudioManager.STREAM_MUSIC, 
					android.media.AudioTrack.getNativeOutputSampleRate(android.media.AudioManager.STREAM_SYSTEM), 
					android.media.AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					android.media.AudioFormat.ENCODING_PCM_16BIT, 
				    minBufferSize, 
					android.media.AudioTrack.MODE_STREAM);
			at.setPlaybackRate((int)(android.media.AudioTrack.getNativeOutputSampleRate(android.media.AudioManager.STREAM_SYSTEM)*0.9f));
			int read = 0, total_read = 0;
			int total_size = (int) fd.getLength();
			fd.close();
			at.play();
			while (total_read<total_size) {
				read = ins.read(audio, 0, BUFFER_SIZE);
				if (read == -1) { break; }
				at.write(audio, 0, read);
				total_read += read;
			}
			ins.close();
			at.stop();
			at.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A market link ending in = is treated as a query prefix and gets the package name appended;
	 * otherwise it is used as is.
	 */
	public static String getShareLink(Context context){
		if(context.getString(R.string.market_link2).endsWith("=")){
			return context.getString(R.string.market_link2)+context.getPackageName();
		}else{
			return context.getString(R.string.market_link2);
		}
	}
	public static String getShareLink2(Context context){
		return shareLink;
	}
	/**
	 * A non-empty appLink from remote config replaces the store link built from market_link and
	 * the package name; loadConfig must have run, since a null appLink throws here.
	 */
	public static String getAppLink(Context context){
		if(appLink.length()>0){
			return appLink;
		}
		return context.getString(R.string.market_link)+context.getPackageName();
	}
	public static void routeToAppStore(Activity activity){
		try{
			// If no activity can handle the app link, the share link is tried instead. Request
			// code RATE_NOW (200) is returned to the caller's onActivityResult.
			activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse(getAppLink(activity))),RATE_NOW);
		}catch (Exception ex){
			activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse(getShareLink(activity))),RATE_NOW);
		}
	}
	/**
	 * Same two-step fallback as routeToAppStore, but the store is opened without requesting a
	 * result.
	 */
	public static void routeToAppStore2(Activity activity){
		try{
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getAppLink(activity))));
		}catch(Exception e){
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getShareLink(activity))));
		}
	}

    /**
     * Picks the dictionary app package for a learning and preferred language pair by prefix, and a
     * non-empty dictLink from remote config wins for every pair. English learners get a dictionary
     * matched to their preferred language when one exists, German and French learners switch to a
     * Chinese pairing for Chinese speakers, and unmatched learning languages return an empty
     * string. Example: learning de with preferred zh_Hant returns gc_dict.
     */
    public static String getDictionaryPackage(String learn_lang, String pref_lang, Context ct) {

        String result = "";

        if (dictLink != null && dictLink.length() > 0) {
            return dictLink;
        }

        if (learn_lang.startsWith("it")) {
            result = ct.getString(R.string.ei_dict);
        }else if (learn_lang.startsWith("ja")) {
            result = ct.getString(R.string.ej_dict);
        }else if (learn_lang.startsWith("ko")) {
            result = ct.getString(R.string.ek_dict);
        }else if (learn_lang.startsWith("es")) {
            result = ct.getString(R.string.es_dict);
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
            // For Chinese learners the English pairing is the default, so the explicit en branch
            // yields the same value.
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
            result = ct.getString(R.string.en_dict);
        } else if (learn_lang.startsWith("ru")) {
            result = ct.getString(R.string.er_dict);
        } else if (learn_lang.startsWith("tr")) {
            result = ct.getString(R.string.et_dict);
        } else if (learn_lang.startsWith("pt")) {
            result = ct.getString(R.string.ep_dict);
        } else if (learn_lang.startsWith("el")) {
            result = ct.getString(R.string.ee_dict);
        } else if (learn_lang.startsWith("ar")) {
            result = ct.getString(R.string.ea_dict);
        } else if (learn_lang.startsWith("hi")) {
            result = ct.getString(R.string.ehi_dict);
        } else if (learn_lang.startsWith("id")) {
            result = ct.getString(R.string.eid_dict);
        } else if (learn_lang.startsWith("vi")) {
            result = ct.getString(R.string.evi_dict);
        } else if (learn_lang.startsWith("th")) {
            result = ct.getString(R.string.eth_dict);
        }

        return result;
    }

    /**
     * Parallel to getDictionaryPackage but returning the *_dict_link resources; the two mappings
     * must change together to keep each package and link paired. dictLink overrides this one too,
     * so one remote value serves as both package and link.
     */
    public static String getDictionaryPackageLink(String learn_lang, String pref_lang, Context ct) {

        String result = "";

        if (dictLink != null && dictLink.length() > 0) {
            return dictLink;
        }

        if (learn_lang.startsWith("it")) {
            result = ct.getString(R.string.ei_dict_link);
        }else if (learn_lang.startsWith("ja")) {
            result = ct.getString(R.string.ej_dict_link);
        }else if (learn_lang.startsWith("ko")) {
            result = ct.getString(R.string.ek_dict_link);
        }else if (learn_lang.startsWith("es")) {
            result = ct.getString(R.string.es_dict_link);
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
            result = ct.getString(R.string.en_dict_link);
        } else if (learn_lang.startsWith("ru")) {
            result = ct.getString(R.string.er_dict_link);
        } else if (learn_lang.startsWith("tr")) {
            result = ct.getString(R.string.et_dict_link);
        } else if (learn_lang.startsWith("pt")) {
            result = ct.getString(R.string.ep_dict_link);
        } else if (learn_lang.startsWith("el")) {
            result = ct.getString(R.string.ee_dict_link);
        } else if (learn_lang.startsWith("ar")) {
            result = ct.getString(R.string.ea_dict_link);
        } else if (learn_lang.startsWith("hi")) {
            result = ct.getString(R.string.ehi_dict_link);
        } else if (learn_lang.startsWith("id")) {
            result = ct.getString(R.string.eid_dict_link);
        }else if (learn_lang.startsWith("vi")) {
            result = ct.getString(R.string.evi_dict_link);
        } else if (learn_lang.startsWith("th")) {
            result = ct.getString(R.string.eth_dict_link);
        }

        return result;
    }

    /**
     * True only for the listed interface-language keys, accepting both underscore and hyphen
     * spellings of the Chinese keys and the en_UK alias.
     */
    public static boolean hasReading(String uiLang) {
        return uiLang.equals("en") || uiLang.equals("en_US") || uiLang.equals("en_GB") || uiLang.equals("en_UK")
                || uiLang.equals("zh-Hant") || uiLang.equals("zh_Hant") || uiLang.equals("zh-Hans") || uiLang.equals("zh_Hans")
                || uiLang.equals("ja") || uiLang.equals("ko") || uiLang.equals("ru") || uiLang.equals("el") || uiLang.equals("ar")
                 || uiLang.equals("th")
                || uiLang.equals("hi");
    }

    /**
     * Below API 21 every language except el, ar, vi, tr and ru returns true; from API 21 only the
     * Chinese keys in either spelling return true.
     */
    public static boolean setTypeface(String uiLang) {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (uiLang.equals("el") || uiLang.equals("ar") || uiLang.equals("vi") || uiLang.equals("tr") || uiLang.equals("ru")) {
                return false;
            }
            return true;
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return uiLang.equals("zh-Hant") || uiLang.equals("zh_Hant") || uiLang.equals("zh-Hans") || uiLang.equals("zh_Hans");
        }

        return true;

    }

    /**
     * Returns true with probability one half, drawing a fresh double in [0, 1).
     */
    public static boolean showSearchAds() {
        Random random = new Random();
        double seed = random.nextDouble();
        appendLog("seed=" + seed);

        return seed >= 0.5;
    }

    /**
     * Decides a rewarded-video offer with a percentage that grows with tap_count: 0 at no taps,
     * then 10 more per two taps up to 70 above twelve taps. Large screens halve it and
     * reward_ad_limit caps it. Example: tap_count 5 gives 30, halved to 15 on a large screen;
     * nextInt(100) below 15 then shows the ad.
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
            // mContext must be an Activity for the size test; a null context or a failed cast
            // leaves the limit unhalved.
            if (mContext != null && isLargeScreen((Activity) mContext)) {
                limit = limit / 2;
            }
        }
        catch (Exception ex) {
        }

        // A limit of 0, such as the static's initial value before loadConfig, means no draw can
        // succeed, since no seed is below 0.
        if (limit > reward_ad_limit) {
            limit = reward_ad_limit;
        }

        Random random = new Random();
        double seed = random.nextInt(100);
        appendLog("seed=" + seed);

        return seed < limit;
    }

    /**
     * Same shape as showRewardAds with a steeper ramp reaching 100 after ten taps and no
     * large-screen halving; native_ad_limit caps it, and a limit of 100 makes every draw succeed.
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

        if (limit > native_ad_limit) {
            limit = native_ad_limit;
        }

        Random random = new Random();
        double seed = random.nextInt(100);
        appendLog("seed=" + seed);

        return seed < limit;
    }

    /**
     * Returns true about three times in four: seeds from 0.25 up to 1 pass.
     */
    public static boolean showAds() {
        Random random = new Random();
        double seed = random.nextDouble();
        appendLog("seed=" + seed);

        return seed >= 0.25;
    }

    /**
     * True when the current time falls within a fixed window from midnight of its first day to
     * 23:59:59 of its last day. Calendar months count from zero, and the fields are set on copies
     * of the current time, so milliseconds keep their current value.
     */
    public static boolean inPeriod() {//December 23-29, 2014

        Calendar current = Calendar.getInstance();

        Calendar start = Calendar.getInstance();
        start.set(Calendar.DATE, 23);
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
     * True if any network reports connected; an empty network array returns false.
     */
    public static boolean checkConnection(Context ct) {

        ConnectivityManager conMgr = (ConnectivityManager)  ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] ni = conMgr.getAllNetworkInfo();
        for (NetworkInfo n : ni) {
            if (n.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an ad unit name from the learning and preferred languages: zh_Hant and zh_Hans
     * shorten to zht and zhs, and other keys keep only the part before _ or -. Example: learning
     * zh_Hant with preferred en_US gives the ads_prefix string followed by
     * bvl_zht_en_phrase_android.
     */
    public static String getAdsId(Context ct) {

        String uiLang = getLearnLanguageSetting(ct);
        String prefLang = getPreferredLanguageSetting(ct);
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

        return ct.getString(R.string.ads_prefix) + "bvl_" + uiLang + "_" + prefLang + "_phrase_android";
    }

    /**
     * Checks for a downloaded picture archive for the language code, first in the app's external
     * data folder and then in the internal data folder. A file counts only when its length equals
     * the integer resource <code>_size_zipped; a file of any other length is deleted and the check
     * moves on. Example: zh_Hant checks zh_pic.jpg against zh_size_zipped.
     */
    public static boolean hasZipFile(Context ctx, String uiLang) {

        if (uiLang.contains("_")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("_"));
        } else if (uiLang.contains("-")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("-"));
        }

        // getResource returns 0 for a language without this integer resource, and getInteger(0)
        // then throws Resources.NotFoundException to the caller.
        int PIC_ZIPPED_SIZE = ctx.getResources().getInteger(getResource(ctx, uiLang + "_size_zipped", "integer"));

        String BASE_PATH = "";
        String appDataPath = "/Android/data/" + ctx.getPackageName() + "/";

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
                String installLocation = Environment.getExternalStorageDirectory() + appDataPath;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // From API 8 the folder is the parent of getExternalFilesDir, obtained by
                    // removing /files from its path.
                    installLocation = ctx.getExternalFilesDir(null).getPath().replace("/files", "") + "/";
                }
                BASE_PATH = installLocation;

                File f = new File(BASE_PATH);
                if (f.exists()) {
                    String tmpStr = BASE_PATH + File.separator + uiLang + "_pic.jpg";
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

            }
            catch (Exception e) {

            }
        }

        // The internal data directory of the package is the fallback location when external
        // storage is absent or has no valid file.
        String rootPath = "/data/data/" + ctx.getPackageName() + "/";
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
     * Returns the folder, ending in a separator, that holds a complete picture archive for the
     * language, or an empty string when neither location has one; unlike hasZipFile it leaves a
     * mismatched file in place.
     */
    public static String getZipFile(Context ctx, String uiLang) {

        if (uiLang.contains("_")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("_"));
        } else if (uiLang.contains("-")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("-"));
        }

        int PIC_ZIPPED_SIZE = ctx.getResources().getInteger(getResource(ctx, uiLang + "_size_zipped", "integer"));

        String BASE_PATH = "";
        String appDataPath = "/Android/data/" + ctx.getPackageName() + "/";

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
                String installLocation = Environment.getExternalStorageDirectory() + appDataPath;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    installLocation = ctx.getExternalFilesDir(null).getPath().replace("/files", "") + "/";
                }
                BASE_PATH = installLocation;

                File f = new File(BASE_PATH);
                if (f.exists()) {
                    String tmpStr = BASE_PATH + File.separator + uiLang + "_pic.jpg";
                    File tmpFile = new File(tmpStr);

                    if (tmpFile.isFile() ) {
                        if (tmpFile.length() == PIC_ZIPPED_SIZE) { //Zip file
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
   * Chooses where to download and unpack the picture archive: the external app data folder first,
   * then the internal data folder, each only when free space exceeds 1.1 times the zipped plus
   * unzipped sizes. Example: sizes of 10,000,000 and 30,000,000 bytes need more than 44,000,000
   * bytes free. The chosen folder is created if missing and returned with a trailing slash.
   */
  public static String setZipPath(Context ctx, String uiLang) { //returns an empty string when neither internal nor external space is enough

        if (uiLang.contains("_")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("_"));
        } else if (uiLang.contains("-")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("-"));
        }

        String BASE_PATH = "";
        String appDataPath = "/Android/data/" + ctx.getPackageName() + "/";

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
        int PIC_UNZIPPED_SIZE = ctx.getResources().getInteger(getResource(ctx, uiLang + "_size", "integer"));

        double availableInternalSpace = AvailableSpaceHandler.getInternalAvailableSpaceInBytes();
        double availableExternalSpace = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(ctx);
        if (sdAvailable && sdAccessible) { //Available and accessible

            if (availableExternalSpace > (PIC_ZIPPED_SIZE + PIC_UNZIPPED_SIZE) * 1.1) {
                try {
                    String installLocation = Environment.getExternalStorageDirectory() + appDataPath;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        installLocation = ctx.getExternalFilesDir(null).getPath().replace("/files", "") + "/";
                    }
                    BASE_PATH = installLocation;

                    File f = new File(BASE_PATH);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    appendLog(BASE_PATH + " sd");
                    return BASE_PATH;
                } catch (Exception e) {
                }
            }
        }

       if (availableInternalSpace > (PIC_ZIPPED_SIZE + PIC_UNZIPPED_SIZE) * 1.1) {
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
   * Same choice as setZipPath, but only 1.1 times the zipped size must fit; a 10,000,000-byte
   * archive needs more than 11,000,000 bytes free.
   */
  public static String setZipPath2(Context ctx, String uiLang) { //returns an empty string when neither internal nor external space is enough for the zipped file

        if (uiLang.contains("_")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("_"));
        } else if (uiLang.contains("-")) {
            uiLang = uiLang.substring(0, uiLang.indexOf("-"));
        }

        String BASE_PATH = "";
        String appDataPath = "/Android/data/" + ctx.getPackageName() + "/";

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

        double availableInternalSpace = AvailableSpaceHandler.getInternalAvailableSpaceInBytes();
        double availableExternalSpace = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(ctx);
        if (sdAvailable && sdAccessible) { //Available and accessible

            if (availableExternalSpace > PIC_ZIPPED_SIZE * 1.1) {
                try {
                    String installLocation = Environment.getExternalStorageDirectory() + appDataPath;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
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

       if (availableInternalSpace > PIC_ZIPPED_SIZE * 1.1) {
           BASE_PATH = "/data/data/" + ctx.getPackageName() + "/";
           File f = new File(BASE_PATH);
           if (!f.exists()) {
               f.mkdirs();
           }
           return BASE_PATH;
       }

        return "";

    }


    /**
     * Reports whether a language's sound pack is present. In the external sound/<code>/ folder the
     * .mp3 lengths must add up exactly to the <code>_size integer resource; failing that, any .mp3
     * in the internal sound folder counts. Example: a declared 5,000,000 bytes with 4,999,000
     * found externally fails the external test and falls back to the internal check.
     */
    public static boolean hasExtraSoundFile(Context context, String key)
    {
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/" + key + "/";
                File soundPath = new File(path);
                if (soundPath.exists()) {
                    // listFiles returns null for an unreadable folder; the resulting exception is
                    // caught and the external total stays at what was counted.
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
        boolean checkFile = foundSpace == soundSize;
        if (!checkFile) {
            String path = "/data/data/" + context.getPackageName() + "/sound/" + key + "/";
            File soundPath = new File(path);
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
     * Returns the existing per-language sound folder, preferring external storage, then the
     * internal data folder; when neither exists it delegates to setSoundPath2, which picks and
     * creates a location. The key is cut at the first _ or -, so zh_Hans and zh_Hant share the zh
     * folder.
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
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
     * Creates and returns a sound folder for the language without checking free space. On mounted
     * external storage it creates the full per-language folder; otherwise it creates only the
     * internal sound/ folder and returns the language subpath, leaving that last level to the
     * caller.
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/" + key + "/";
                File soundPath = new File(path);
                if (!soundPath.exists())
                    soundPath.mkdirs();

                return path;
            } catch (Exception e) {

            }
        }

        String path = "/data/data/" + context.getPackageName() + "/sound/";
        File soundPath = new File(path);
        if (!soundPath.exists())
            soundPath.mkdirs();
        return path + key + "/";
    }

    /**
     * Like setSoundPath2 but requires free space above 1.1 times the <code>_size resource:
     * external storage first, then internal, and otherwise it shows a toast with the required byte
     * count and returns an empty string. Only the shared sound/ parent is created; the
     * per-language folder is left to the caller.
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/" + key + "/";
                // The path built in this try only probes getExternalFilesDir; if that returns null
                // the dereference throws, the flag stays false and external storage is skipped.
                isExternalStorage = true;
            } catch (Exception e) {

            }
        }
        int soundFileSize = context.getResources().getInteger(SharedClass.getResource(context, "" + key + "_size", "integer"));
        double availableInternalSpace = AvailableSpaceHandler.getInternalAvailableSpaceInBytes();
        double availableExternalSpace = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context);


        if (isExternalStorage && availableExternalSpace > (soundFileSize * 1.1))
        {
            try
            {
                String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/sound/";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/";
                File soundPath = new File(path);
                if (!soundPath.exists())
                    soundPath.mkdirs();
                return path + key + "/";
            }
            catch (Exception e)
            {

            }
        }

        if (availableInternalSpace > (soundFileSize * 1.1))
        {
            String path = "/data/data/" + context.getPackageName() + "/sound/";
            File soundPath = new File(path);
            if (!soundPath.exists())
                soundPath.mkdirs();
            return path + key + "/";
        }
        else
        {
            // The toast shows soundFileSize * 1.1 as a double, so 1000000 appears as 1100000.0.
            Toast.makeText(context, context.getString(R.string.msg_no_space).replace("%", "" + (soundFileSize * 1.1)), Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    /**
     * Builds the sound folder under a caller-supplied base path, which must end with a separator
     * because sound/ is appended directly; only the sound/ level is created.
     */
    public static String setSoundPath(Context context, String key, String path) {
        if (key.contains("_"))
            key = key.substring(0, key.indexOf("_"));
        else if (key.contains("-"))
            key = key.substring(0, key.indexOf("-"));
        File soundPath = new File(path + "sound/");
        if (!soundPath.exists())
            soundPath.mkdirs();

        return path + "sound/" + key + "/";
    }

    /**
     * Case-insensitive membership test against array_language_extra.
     */
    public static boolean isExtraLang(Context context, String languageCode)
    {
        String[] list = context.getResources().getStringArray(R.array.array_language_extra);
        for (String s : list)
        {
            if (s.equalsIgnoreCase(languageCode))
                return true;
        }
        return false;
    }

    /**
     * Returns an unconnected client for the Wearable API; callers must connect it before use.
     */
    public static GoogleApiClient getGoogleApiClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
    }

    /**
     * Launches the dictionary app when installed, bringing an existing instance forward with
     * CLEAR_TOP; otherwise offers a dialog whose positive button opens the app's store page
     * through openNewApp. Exceptions are swallowed, leaving the screen unchanged.
     */
    public static void openDict(final Activity activity, final String packageDict)
    {
        try
        {
            if (isExist(packageDict, activity))
            {
                sendTrackerEvent(activity, "App Corner action", "Launch Dictionary App", "" + Build.VERSION.RELEASE, 1);
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageDict);
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity, and then nothing opens.
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(launchIntent);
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

    /**
     * Opens the store page for appPackage via market_link; if no activity handles it, it falls
     * back to homePage, adding from API 18 extras that ask a custom-tabs browser for a toolbar in
     * the theme colour.
     */
    public static void openNewApp(Activity activity, String appPackage) {
        try {
            sendTrackerEvent(activity, "Track rating", "Go to App Store New App", "", 1);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_link) + appPackage)));
        } catch (Exception anfe) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(homePage));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Bundle extras = new Bundle();
                int color = activity.getResources().getColor(R.color.theme_color);
                // The session extra is put even with a null binder, because the presence of that
                // key is what marks the intent for custom tabs.
                IBinder mSession = null;
                extras.putBinder("android.support.customtabs.extra.SESSION", mSession);
                i.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", color);
                i.putExtras(extras);
            }
            activity.startActivity(i);
        }
    }

    /**
     * Shows at most one update dialog from remote config values and returns false only when a
     * forced dialog of type 2 was shown. A new-app offer has priority: it needs newAppUpdate above
     * 0 and an appLink package that is not installed. Otherwise an update prompt appears when
     * appUpdate is above 0 and the remote version is newer. With isMenu set and no dialog shown, a
     * latest-version dialog confirms the installed version.
     */
    public static boolean checkUpdateInformation(final Activity activity, HashMap<String, String> hash, boolean isMenu)
    {
        int forceUpdate = -1;
        int newUpdate = -1;
        int minOS = 0;
        String link = "";
        boolean checkVersion = true;
        // set once an update dialog has been brought up; suppresses the "latest version" dialog
        boolean updateHandled = false;
        // The numeric entries are parsed without a guard, so a non-numeric value throws
        // NumberFormatException to the caller.
        if (hash.containsKey("appUpdate"))
            forceUpdate = Integer.parseInt(hash.get("appUpdate"));
        if (hash.containsKey("newAppUpdate"))
            newUpdate = Integer.parseInt(hash.get("newAppUpdate"));
        if (hash.containsKey("minOS"))
            minOS = Integer.parseInt(hash.get("minOS"));
        if (hash.containsKey("appLink"))
            link = hash.get("appLink");

        // Both prompts sit inside this check, so a missing or zero minOS, or one above the device
        // API level, suppresses every update dialog.
        if (Build.VERSION.SDK_INT >= minOS && minOS > 0) {
            if (newUpdate > 0 && link.length() > 0 && !isExist(link, activity)) {
                String update = hash.get("newAppMessage");
                final String link2 = hash.get("appLink");
                // Without a message from config, type 1 uses the optional-upgrade text and any
                // other positive type uses the forced text.
                if (update == null) {
                    if (newUpdate == 1)
                        update = activity.getString(R.string.upgrade_alert);
                    else
                        update = activity.getString(R.string.upgrade_alert_force);
                }
                try {
                    AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
                    msgDialog.setTitle(R.string.upgrade_title);
                    // Type 2 blocks: it has only an OK button, cannot be cancelled, and OK opens
                    // the new app's store page and finishes this activity with a close flag in its
                    // result.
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
                        // Dismissing an optional prompt sends a cancel event from this listener.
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
                // Identical version strings skip the prompt; otherwise the dotted parts are
                // compared numerically.
                if (!currentVersion.equals(hash.get("version"))) {
                    if (forceUpdate > 0 || isMenu) {
                        boolean isCurrent = false;
                        if (!currentVersion.equals("")) {
                            String[] newVersion = hash.get("version").split("\\.");
                            String[] oldVersion = currentVersion.split("\\.");
                            // Different part counts are compared position by position with missing
                            // parts as 0: remote 3.2 against local 3.1.5 is newer at the second
                            // part, while remote 3.1 against local 3.1.0 stays current. Equal part
                            // counts compare only the first three parts, so such versions need at
                            // least three parts; remote 3.2.0 against local 3.1.9 is newer because
                            // 2 > 1.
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
                            String update2 = activity.getString(R.string.update_alert).replace("$", hash.get("version"));
                            try {
                                AlertDialog.Builder msgDialog2 = new AlertDialog.Builder(activity);
                                msgDialog2.setTitle(R.string.update_title);
                                // appUpdate 2 mirrors the forced new-app dialog but sends the user
                                // to this app's own store page.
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
                                updateHandled = true;
                            } catch (Exception e) {
                                appendLog(e);
                            }
                        }
                    }
                }
            }
        }
        // The confirmation appears only on the menu path and shows the installed versionName in
        // its title.
        if (!updateHandled) {
            if (isMenu) {
                try {
                    AlertDialog.Builder msgDialog3 = new AlertDialog.Builder(activity);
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
        return checkVersion;
    }


	/**
	 * Fetches the remote text configuration on the calling thread, which must not be the main
	 * thread because network calls there throw NetworkOnMainThreadException. It picks a reachable
	 * URL, reads key=value lines, saves them when the file names this package in a verify line,
	 * then refreshes ad settings and the statics through getAdsConfiguration and loadConfig, and
	 * finally posts a Message to myHandler.
	 */
	public static void getConfiguration(Handler myHandler, Activity myActivity) {
		// The message's what is 0 for a verified file, -1 for an unverified one, -2 for no network
		// or a non-200 reply, and -3 for an exception; obj holds the update keys whenever a 200
		// reply was read.
		Message newMessage = new Message();
		Bundle data = new Bundle();

		SharedPreferences settings = PreferenceManager
		.getDefaultSharedPreferences(myActivity);

		// Check for network availability
		if (checkConnection(myActivity) == false) {

			// Without a network it reports -2 and returns at once, skipping the ad settings fetch
			// and loadConfig.
			newMessage.what = -2;
			try{
				String versionName = myActivity.getPackageManager().getPackageInfo(
								myActivity.getPackageName(), 0).versionName;
				
				SharedClass.sendTrackerEvent(myActivity, "Get configuration",
						"Internet connection is required to get configuration.", versionName, 1);
			}catch (Exception e) {
			}
			myHandler
			.sendMessage(newMessage);
			return;
		}

		try {
			String targetURL = myActivity.getString(R.string.config_link);

			URL myurl = new URL(targetURL);
			// URL choice: a configured http link that does not answer 200 is retried as https; if
			// that also fails, the host part is swapped between the two hosts written in the code
			// and the https retry is repeated. Each probe is a full GET through testSoundLink, so
			// a slow server can cost several timeouts before the real request.
			if(SharedClass.testSoundLink(myActivity.getString(R.string.config_link))==HttpURLConnection.HTTP_OK){
			}
			else if(!myActivity.getString(R.string.config_link).startsWith("https://")){
				targetURL = targetURL.replace("http://", "https://");
				myurl = new URL(targetURL);
			}
			
			if(SharedClass.testSoundLink(targetURL)!=HttpURLConnection.HTTP_OK){
				if(myActivity.getString(R.string.config_link).contains("primary.example/")){
					// The swap starts again from the original resource link, so an https change
					// made above is replaced here.
					targetURL = myActivity.getString(R.string.config_link).replace("primary.example/", "secondary.example/");
					myurl = new URL(targetURL);
				}
				else if(myActivity.getString(R.string.config_link).contains("secondary.example/")){
					targetURL = myActivity.getString(R.string.config_link).replace("secondary.example/", "primary.example/");
					myurl = new URL(targetURL);
				}
				
				if(SharedClass.testSoundLink(targetURL)==HttpURLConnection.HTTP_OK){
				}
				else if(!targetURL.startsWith("https://")){
					targetURL = targetURL.replace("http://", "https://");
					myurl = new URL(targetURL);
				}
			}

			HttpURLConnection connection = null;
			// Create connection
			if (targetURL.startsWith("https://")) {
				connection = (HttpsURLConnection) myurl.openConnection();
			} else {
				connection = (HttpURLConnection) myurl.openConnection();
			}
			// Read and connect timeouts come from the statics, so values saved by an earlier run
			// apply to this request.
			connection.setReadTimeout(SharedClass.session_timeout);
			connection.setConnectTimeout(SharedClass.socket_timeout);

			connection.setRequestMethod("GET");
			// The User-Agent keeps the platform's http.agent text from its first parenthesis
			// onward after a browser-style prefix; a value without a parenthesis makes substring
			// throw, which ends in code -3.
			connection
			.addRequestProperty("User-Agent", "Mozilla/5.0 "
					+ System.getProperty("http.agent").substring(
							System.getProperty("http.agent").indexOf(
									"(")));

			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader bufRead = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuilder response = new StringBuilder();
				ArrayList<String> arrConfig = new ArrayList<String>();

				boolean isVerified = false;
				while ((inputLine = bufRead.readLine()) != null) {
					// Comment lines starting with # and blank lines are ignored, and the verify
					// line is kept out of arrConfig.
					if (inputLine.startsWith("#")|| inputLine.trim().length() == 0) {
						continue;
					}
					SharedClass.appendLog(inputLine);

					if (inputLine.startsWith("verify=")) {
						if (inputLine.equals("verify="+ myActivity.getPackageName())) {
							isVerified = true;
						}
					} else {
						arrConfig.add(inputLine);
					}
				}
				bufRead.close();

				HashMap<String, String> updateInfo = new HashMap<String, String>();

				// Only a verified file clears and rewrites the keys, so an unverified reply leaves
				// the previous configuration in place.
				if (isVerified == true) {

					// We should remove the previous records
					SharedPreferences.Editor editor = settings.edit();
					// Every key the file may set is removed first, so a parameter dropped from the
					// remote file falls back to its default in loadConfig.
					editor.remove("config"); // clean up
					editor.remove("dictLink");
					editor.remove("twitPage");
					editor.remove("twitAppPage");
					editor.remove("fbPage");
					editor.remove("fbAppPage");
					editor.remove("homepage");
					editor.remove("share");
					editor.remove("policyLink");
					editor.remove("instagramPage");
					editor.remove("email");

					editor.remove("nativeAdRange");
					editor.remove("nativeAdLine");
					editor.remove("nextAdProvider");
					editor.remove("sessionTimeout");
					editor.remove("socketTimeout");
					editor.remove("nativeTimeout");

					editor.remove("isFullTracker");
					editor.remove("cacheDate");
					editor.remove("cacheLife");
					editor.remove("nativeAdLimit");
					
					editor.remove("videoAdLimit");
					editor.remove("newIAP");
					editor.remove("recordSendThreshold");

					editor.remove("ADMOB_NATIVE_ID");
					editor.remove("FACEBOOK_NATIVE_ID");
					editor.remove("FLURRY_NATIVE_ID");
					editor.remove("ADMOB_STANDARD_ID");
					editor.remove("ADMOB_INTERSTITIAL_ID");
					editor.remove("ADMOB_REWARDED_VIDEO_ID");
					editor.remove("MOPUB_NATIVE_ID");
					
					editor.commit();

					for (String value : arrConfig) {
						// Each line splits at its first =, so values may themselves contain =; a
						// line without = makes substring throw, stopping the parse with code -3
						// after the old keys have already been removed.
						String paramName = value.substring(0,value.indexOf("="));
						String paramValue = value.substring(value.indexOf("=") + 1);

						// The version and update keys go into updateInfo for
						// checkUpdateInformation and are not saved.
						if(value.startsWith("version=")){
							updateInfo.put(paramName, paramValue);
						}
						else if(value.startsWith("minOS=")){
							updateInfo.put(paramName, paramValue);
						}
						else if(value.startsWith("appUpdate=")){
							updateInfo.put(paramName, paramValue);
						}
						else if(value.startsWith("appLink=")){
							updateInfo.put(paramName, paramValue);
						}
						else if(value.startsWith("newAppUpdate=")){
							updateInfo.put(paramName, paramValue);
						}
						else if(value.startsWith("newAppMessage=")){
							updateInfo.put(paramName, paramValue);
						}
						else if(value.startsWith("verify=")){
							updateInfo.put(paramName, paramValue);
						}
						else if(value.startsWith("nativeAdLine=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							else editorMachine.putInt(paramName, SharedClass.default_native_line_limit);
							editorMachine.commit();
						}
						else if(value.startsWith("sessionTimeout=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							// Timeouts arrive in seconds, possibly fractional, and are saved in
							// milliseconds, so 2.5 becomes 2500; an empty value saves the default
							// instead.
							if(paramValue.length()>0)editorMachine.putInt(paramName, (int)(Float.parseFloat(paramValue)*1000));
							else editorMachine.putInt(paramName, SharedClass.default_session_timeout);
							editorMachine.commit();
						}
						else if(value.startsWith("socketTimeout=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, (int)(Float.parseFloat(paramValue)*1000));
							else editorMachine.putInt(paramName, SharedClass.default_socket_timeout);
							editorMachine.commit();
						}
						else if(value.startsWith("nativeTimeout=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, (int)(Float.parseFloat(paramValue)*1000));
							else editorMachine.putInt(paramName, SharedClass.default_native_timeout);
							editorMachine.commit();
						}
						else if(value.startsWith("cacheLife=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							else editorMachine.putInt(paramName, SharedClass.defaultCacheLifeTime);
							editorMachine.commit();
						}
						else if(value.startsWith("nativeAdLimit=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							else editorMachine.putInt(paramName, SharedClass.defaultNativeAdLimit);
							editorMachine.commit();
						}
						else if(value.startsWith("videoAdLimit=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							// For this key and the next two, an empty value writes nothing,
							// leaving the key removed so loadConfig uses its code default.
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							editorMachine.commit();
						}
						else if(value.startsWith("newIAP=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							editorMachine.commit();
						}
						else if(value.startsWith("recordSendThreshold=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							editorMachine.commit();
						}
						else if(value.startsWith("isFullTracker=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0){
								// T in either case means true, any other non-empty value false,
								// and an empty value true.
								if(paramValue.equalsIgnoreCase("T"))editorMachine.putBoolean(paramName, true);
								else editorMachine.putBoolean(paramName, false);
							}
							else editorMachine.putBoolean(paramName, true);
							editorMachine.commit();
						}
						else {
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							// Every other parameter is saved as a string under its own name, which
							// is how the link and ad ID keys read by loadConfig are filled.
							editorMachine.putString(paramName, paramValue);
							editorMachine.commit();
						}

					}
				}

				SharedPreferences.Editor editor = settings.edit();
				// config becomes true only for a verified file; an unverified reply leaves
				// whatever value was stored before.
				if (isVerified == true) editor.putBoolean("config", true); // Set the configuration
				editor.commit();

				newMessage.obj = updateInfo;
				newMessage.what = isVerified ? 0 : -1;

			} else {
				newMessage.what = -2;
			}
			connection.disconnect();
		} catch (Exception e) {
			SharedClass.appendLog(e);
			newMessage.what = -3;
			try{
				String versionName = myActivity.getPackageManager().getPackageInfo(
								myActivity.getPackageName(), 0).versionName;
				
				SharedClass.sendTrackerEvent(myActivity, "Get configuration", 
						"Unable to get the configuration", versionName, 1);
			}catch (Exception e2) {
			}
			
		}
		
		// A -2 from a non-200 reply is logged here; the no-network case logged and returned
		// earlier.
		if(newMessage.what == -2)
		{
			try{
				String versionName = myActivity.getPackageManager().getPackageInfo(
								myActivity.getPackageName(), 0).versionName;
				
				SharedClass.sendTrackerEvent(myActivity, "Get configuration",
						"Internet connection is required to get configuration.", versionName, 1);
			}catch (Exception e) {
			}
		}
		else if(newMessage.what == 0) {
			try{
				if(SharedClass.isFullTracker)
				{
					String versionName = myActivity.getPackageManager().getPackageInfo(
									myActivity.getPackageName(), 0).versionName;
					
					SharedClass.sendTrackerEvent(myActivity, "Get configuration", 
							"Get configuration successfully", versionName, 1);
				}
			}catch (Exception e) {
			}
		}
		// Both refreshes run after every outcome that reaches this point, including errors, so the
		// statics are reloaded from whatever is stored.
		getAdsConfiguration(myActivity);
		loadConfig(myActivity);
		
		
		newMessage.setData(data);
		myHandler
		.sendMessage(newMessage);
	}
	/**
	 * Returns an uppercase country code of one to three letters: the SIM country when present,
	 * else the network country on non-CDMA phones, else the default locale's country. Any
	 * exception, such as a missing telephony service, falls back to the locale country.
	 */
	public static String getLocation(Context ctx) {
		String res= Locale.getDefault().getCountry();
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() <= 3 && simCountry.length() > 0 ) { // SIM country code is available 
				res = simCountry.toUpperCase(Locale.US);
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() <= 3 && networkCountry.length() > 0) {
					res = networkCountry.toUpperCase(Locale.US); // network country code is available 
				}
			}
		}
		catch (Exception e) {e.printStackTrace();}
		return res;
	}
    
    /**
     * Fetches ad placement settings for this package, country and screen class, with the same URL
     * fallback as getConfiguration, and stores NATIVE_AD_RANGE and NEXT_AD_PROVIDER when the reply
     * verifies with a VERIFY line naming the package. Returns 0 for a verified reply and -1
     * otherwise, including on any exception.
     */
    public static int getAdsConfiguration(Activity myActivity){
    	 
        try {
            String origURL = myActivity.getString(R.string.ads_config_link);
            // Example: country CA on a large screen gives
            // ?device_type=android&app_bundle=<package>&size=3&country_code=CA&tablet=true.
            String target =  "?device_type=android&app_bundle=" + myActivity.getPackageName() + "&size=3&country_code="+SharedClass.getLocation(myActivity);
        	if(isLargeScreen(myActivity)==true)target = target+ "&tablet=true";
        	else target = target+ "&tablet=false";
            String targetURL = origURL + target;
            // Reachability is probed with an extra log=false parameter, while the real request
            // omits it.
            String checkURL = myActivity.getString(R.string.ads_config_link) + target+"&log=false";
            if(testSoundLink(checkURL)==HttpURLConnection.HTTP_OK){
            }
            else if(!myActivity.getString(R.string.ads_config_link).startsWith("https://")){
                targetURL = myActivity.getString(R.string.ads_config_link).replace("http://", "https://") + target;
            }
            
            if(SharedClass.testSoundLink(targetURL)!=HttpURLConnection.HTTP_OK){
                if(myActivity.getString(R.string.ads_config_link).contains("primary.example/")){
                	targetURL = myActivity.getString(R.string.ads_config_link).replace("primary.example/", "secondary.example/") + target;
                }
                else if(myActivity.getString(R.string.ads_config_link).contains("secondary.example/")){
                	targetURL = myActivity.getString(R.string.ads_config_link).replace("secondary.example/", "primary.example/") + target;
                }
                
                if(SharedClass.testSoundLink(targetURL)==HttpURLConnection.HTTP_OK){
                }
               else if(!targetURL.startsWith("https://")){
                	targetURL = targetURL.replace("http://", "https://");
                }
            }
        	
        	URL url = new URL(targetURL);
            
        	HttpURLConnection connection = null; 
            // Create connection
        	if(targetURL.startsWith("https://")) {
        		connection = (HttpsURLConnection) url.openConnection();	
        	}
        	else {
        		connection = (HttpURLConnection) url.openConnection();
        	}
            connection.setReadTimeout(SharedClass.session_timeout);
            connection.setConnectTimeout(SharedClass.socket_timeout);

            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
            
            int responseCode = connection.getResponseCode();
    		SharedClass.appendLog(targetURL +" "+responseCode);

           if (responseCode == HttpURLConnection.HTTP_OK){
        	   SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(myActivity);

            	SharedPreferences.Editor editor = settings.edit();
            	// Both keys are removed on any 200 reply, before verification, so an unverified
            	// reply leaves them absent and loadConfig falls back to the older nativeAdRange
            	// and nextAdProvider keys.
            	editor.remove("NATIVE_AD_RANGE"); //clean up
            	editor.remove("NEXT_AD_PROVIDER"); 
            	editor.commit();
            
            BufferedReader bufRead = new BufferedReader(new InputStreamReader(connection.getInputStream()));
               
            ArrayList<String> arrAdsConfig = new ArrayList<String>();
            
            String value;
            boolean isVerified = false;
            while((value = bufRead.readLine())!= null){
            	if(value.startsWith("#") || value.trim().length()==0)continue;
                SharedClass.appendLog(value);
                
           	 	// The verify key is uppercase here, unlike the lowercase verify= of the main
           	 	// configuration file.
           	 	if(value.startsWith("VERIFY=")){
           		 	if(value.equals("VERIFY=" + myActivity.getPackageName())){
           		 		isVerified = true;
                   }
           	 	}
           	 	else {
           	 		arrAdsConfig.add(value);
           	 	}            
            }
            if( isVerified == true){
                for (String v:arrAdsConfig ){
                    String paramName = v.substring(0, v.indexOf("="));
                    String paramValue = v.substring(v.indexOf("=") + 1);
                    SharedClass.appendLog(paramName+" "+paramValue);
                    // Only these two parameters are stored; other verified lines are just logged.
                    if(v.startsWith("NATIVE_AD_RANGE=")){
                    String machine = settings.getString("NATIVE_AD_RANGE", "");
                    editor = settings.edit();
                    editor.putString("NATIVE_AD_RANGE", paramValue);
                    editor.commit();
                   }
                    else if(v.startsWith("NEXT_AD_PROVIDER=")){
                         String machine = settings.getString("NEXT_AD_PROVIDER", "");
                         editor = settings.edit();
                         editor.putString("NEXT_AD_PROVIDER", paramValue);
                         editor.commit();
                    }
                    
                 }
               	bufRead.close();
                connection.getInputStream().close();
               	connection.disconnect();
               	return 0;
               
            }
            else {
               	bufRead.close();
            	connection.getInputStream().close();
               	connection.disconnect();
               	return -1;
            }
                
        	   
           }
           connection.disconnect();
        } catch(Exception e) {
       	}

        return -1;
    }
	/**
	 * Sends an analytics event through the application's app tracker; the activity's Application
	 * must be PhrasebookApplication or the cast throws.
	 */
	public static void sendTrackerEvent(Activity myActivity, String category, String action, String label)
	{
		Tracker mTracker = ((PhrasebookApplication) myActivity.getApplication()).getTracker(
				PhrasebookApplication.TrackerName.APP_TRACKER);
		SharedClass.sendTrackerEvent(mTracker,category, action, label);
		SharedClass.appendLog(myActivity.getClass().getSimpleName()+"sent tracker "+category+"|"+action+"|"+label);
	}
	/**
	 * A null tracker is ignored and send errors are swallowed, so analytics problems do not reach
	 * the caller.
	 */
	public static void sendTrackerEvent(Tracker mTracker, String category, String action, String label)
	{
		if(mTracker == null)return ;		
		try{
			mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
			SharedClass.appendLog("sent tracker "+category+"|"+action+"|"+label);
		}catch (Exception e) {
		}	
		
	}
	/**
	 * Same as the three-label form, plus a numeric event value.
	 */
	public static void sendTrackerEvent(Activity myActivity, String category, String action, String label, long value)
	{
		Tracker mTracker = ((PhrasebookApplication) myActivity.getApplication()).getTracker(
				PhrasebookApplication.TrackerName.APP_TRACKER);
		SharedClass.sendTrackerEvent(mTracker,category, action, label, value);
		SharedClass.appendLog(myActivity.getClass().getSimpleName()+"sent tracker "+category+"|"+action+"|"+label+"|"+value);
	}
	public static void sendTrackerEvent(Tracker mTracker, String category, String action, String label, long value)
	{
		if(mTracker == null)return ;		
		try{
			mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
			SharedClass.appendLog("sent tracker "+category+"|"+action+"|"+label+"|"+value);
		}catch (Exception e) {
		}		
	}
    public static void slideInTransition(Context context){
    	slideInTransition(context, false);
    }
    public static void slideOutTransition(Context context){
    	slideOutTransition(context, false);
    }
    /**
     * overridePendingTransition must be called right after startActivity or finish to affect that
     * transition, and context must be an Activity. The top-bottom style slides the new screen in
     * from the top, the other from the left, while the old screen fades back.
     */
    public static void slideInTransition(Context context, boolean isTopBottom){
    	if(isTopBottom==true)((Activity) context).overridePendingTransition(R.anim.page_slide_in_top, R.anim.page_fade_back);
    	else ((Activity) context).overridePendingTransition(R.anim.page_slide_in_left, R.anim.page_fade_back);
    }
    /**
     * Exit counterpart: the leaving screen slides out to the bottom or right while the screen
     * below fades forward.
     */
    public static void slideOutTransition(Context context, boolean isTopBottom){
    	if(isTopBottom==true)((Activity) context).overridePendingTransition(R.anim.page_fade_forward, R.anim.page_slide_out_bottom);
    	else ((Activity) context).overridePendingTransition(R.anim.page_fade_forward, R.anim.page_slide_out_right);
    }


    /**
     * Shows a tinted icon from a drawable resource. On API 21 and later it applies a SRC_IN colour
     * filter and, with enable_tint, swaps to click_color while a finger is down and back on up or
     * cancel. Older APIs wrap the drawable with DrawableCompat and apply tint_resource's colour
     * state list after shrinking wide bitmaps. Any failure falls back to the plain resource.
     */
    public static void setTint(final Context context, final ImageView iv, final int resource,int tint_resource, final int normal_color, final int click_color, final boolean enable_tint)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iv.setImageDrawable(ContextCompat.getDrawable(context, resource).getConstantState().newDrawable().mutate());
                if(enable_tint) {
                    iv.setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                    iv.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                ((ImageView) v).clearColorFilter();
                                ((ImageView) v).setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                            } else {
                                ((ImageView) v).clearColorFilter();
                                ((ImageView) v).setColorFilter(context.getResources().getColor(click_color), PorterDuff.Mode.SRC_IN);
                            }
                            // Returning false leaves the event unconsumed, so click listeners on
                            // the view still fire.
                            return false;
                        }
                    });
                    // Touches on the parent are forwarded so the icon shows its pressed tint
                    ((View)iv.getParent()).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            iv.dispatchTouchEvent(event);
                            return false;
                        }
                    });
                }else{
                    iv.clearColorFilter();
                    // Without tint the normal colour is applied with ImageView's default SRC_ATOP
                    // mode and no touch feedback is installed.
                    iv.setColorFilter(context.getResources().getColor(normal_color));
                }
            } else {
                Drawable tempDrawable = null;
                try{
                    tempDrawable = ContextCompat.getDrawable(context, resource);
                }catch (Exception ex){
                    tempDrawable = AppCompatDrawableManager.get().getDrawable(context, resource);
                }
                if(tempDrawable!=null)
                {
                    // A mutated copy keeps the tint from spreading to other drawables loaded from
                    // the same resource.
                    tempDrawable = tempDrawable.getConstantState().newDrawable().mutate();
                    try {
                        // Non-bitmap drawables fail this cast and skip resizing. An oversized
                        // bitmap is scaled to native_ads_icon_size2 wide, keeping its aspect
                        // ratio: a 96x48 icon with a 48-pixel limit gives ratio 0.5 and becomes
                        // 48x24.
                        Bitmap sourceBitmap = ((BitmapDrawable) tempDrawable).getBitmap();
                        float iconSize = context.getResources().getDimension(R.dimen.native_ads_icon_size2);
                        if (tempDrawable.getIntrinsicWidth() > context.getResources().getDimension(R.dimen.native_ads_icon_size2) || tempDrawable.getIntrinsicHeight() > context.getResources().getDimension(R.dimen.native_ads_icon_size2)) {
                            float ratio = iconSize / tempDrawable.getIntrinsicWidth();
                            float scaledHeight = Math.round(tempDrawable.getIntrinsicHeight() * ratio);
                            Bitmap convertedBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) iconSize, (int) scaledHeight, false);
                            tempDrawable = new BitmapDrawable(context.getResources(), convertedBitmap);
                        }
                    }catch (Exception ignored){

                    }
                    if(tempDrawable!=null) {
                        Drawable wrappeddrawable = DrawableCompat.wrap(tempDrawable);
                        if(enable_tint){
                            // With tint enabled the colour state list supplies the pressed
                            // colours, so older APIs need no touch listener.
                            DrawableCompat.setTintList(wrappeddrawable, context.getResources().getColorStateList(tint_resource));
                        }else{
                            DrawableCompat.setTint(wrappeddrawable, context.getResources().getColor(normal_color));
                        }
                        iv.setImageDrawable(wrappeddrawable);
                    }else{
                        iv.setImageResource(resource);
                    }
                }else{
                    iv.setImageResource(resource);
                }
            }
        }catch (Exception ex){
            iv.setImageResource(resource);
        }
    }

    /**
     * Drawable-based variant of setTint with the same behaviour; on API 21 and later rdrawable is
     * set directly without a mutated copy, and on older APIs it must have a constant state.
     */
    public static void setTint(final Context context, final ImageView iv, final Drawable rdrawable, final int tint_resource, final int normal_color,final int click_color,final boolean enable_tint)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv.setImageDrawable(rdrawable);
            if(enable_tint) {
                iv.setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                iv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                        } else {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(context.getResources().getColor(click_color), PorterDuff.Mode.SRC_IN);
                        }
                        return false;
                    }
                });
                ((View)iv.getParent()).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        iv.dispatchTouchEvent(event);
                        return false;
                    }
                });
            }else{
                iv.clearColorFilter();
                iv.setColorFilter(context.getResources().getColor(normal_color));
            }
        } else {
            Drawable tempDrawable = rdrawable.getConstantState().newDrawable().mutate();
            try {
                Bitmap sourceBitmap = ((BitmapDrawable) tempDrawable).getBitmap();
                float iconSize = context.getResources().getDimension(R.dimen.native_ads_icon_size2);
                if (tempDrawable.getIntrinsicWidth() > context.getResources().getDimension(R.dimen.native_ads_icon_size2) || tempDrawable.getIntrinsicHeight() > context.getResources().getDimension(R.dimen.native_ads_icon_size2)) {
                    float ratio = iconSize / tempDrawable.getIntrinsicWidth();
                    float scaledHeight = Math.round(tempDrawable.getIntrinsicHeight() * ratio);
                    Bitmap convertedBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) iconSize, (int) scaledHeight, false);
                    tempDrawable = new BitmapDrawable(context.getResources(), convertedBitmap);
                }
            }catch (Exception ignored){

            }
            if(tempDrawable!=null) {
                Drawable wrappeddrawable = DrawableCompat.wrap(tempDrawable);
                if(enable_tint){
                    DrawableCompat.setTintList(wrappeddrawable, context.getResources().getColorStateList(tint_resource));
                }else{
                    DrawableCompat.setTint(wrappeddrawable, context.getResources().getColor(normal_color));
                }
                iv.setImageDrawable(wrappeddrawable);
            }
        }
    }

    /**
     * Draws a bitmap clipped to a rounded rectangle inset by mMargin and darkened toward its edges
     * by a radial vignette.
     */
    static class StreamDrawable extends Drawable {

        private final Paint mPaint;
        private final RectF mRect = new RectF();
        private final BitmapShader mBitmapShader;
        private final float mCornerRadius;
        private final int mMargin;

        private static final boolean USE_VIGNETTE = true;

        StreamDrawable(final Bitmap bitmap, final float cornerRadius, final int margin) {
            mCornerRadius = cornerRadius;

            // CLAMP repeats edge pixels where the shape extends past the bitmap, and the shader is
            // not scaled, so the bitmap is drawn at its own size from the top left.
            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setShader(mBitmapShader);

            mMargin = margin;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // The drawing rectangle is recomputed on every bounds change so the inset follows the
            // drawable's size.
            mRect.set(mMargin, mMargin, bounds.width() - mMargin, bounds.height()
                    - mMargin);

            if (USE_VIGNETTE) {
                // The gradient is transparent out to 70% of its radius and then fades to
                // half-opaque black at 1.3 times the rectangle's half-width. Its centre y is
                // divided by 0.7 because the matrix below scales y by 0.7, which moves the centre
                // back to mid-height and squashes the circle into an oval.
                final RadialGradient vignette = new RadialGradient(
                        mRect.centerX(), mRect.centerY() * 1.0f / 0.7f, mRect.centerX()
                        * 1.3f, new int[] {
                        0, 0, 0x7f000000
                },
                        new float[] {
                                0.0f, 0.7f, 1.0f
                        }, Shader.TileMode.CLAMP);

                final Matrix oval = new Matrix();
                oval.setScale(1.0f, 0.7f);
                vignette.setLocalMatrix(oval);

                // SRC_OVER composes the vignette over the bitmap; this replaces the plain bitmap
                // shader set in the constructor.
                mPaint.setShader(new ComposeShader(mBitmapShader, vignette, PorterDuff.Mode.SRC_OVER));
            }
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Opens a share chooser with the text plus the configured share link, the title as subject,
     * and the icon Uri from getIconFile as a stream, which may be null. The read-grant flag lets
     * the receiving app open the FileProvider Uri on API 24 and later.
     */
    public static void shareItem(Activity context, String content_title, String content_text){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, content_text+"\n"+getShareLink2(context));
        share.putExtra(Intent.EXTRA_SUBJECT, content_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        share.putExtra(Intent.EXTRA_STREAM, getIconFile(context));
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share)));
    }

    public static boolean getShowCard(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("show_card", false);
    }

    public static void setShowCard(Context context,boolean show_card){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_card", show_card);
        editor.commit();
    }

    /**
     * Deletes files ending in _2.wav or _3.wav in extra_path; extra_path must already be set,
     * because new File(null) throws before the try.
     */
    public static void clearAllProcessedSoundFiles(){
        File directory = new File(extra_path);
        try {
            if (directory.exists() && directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    if (!file.isFile() || !file.exists()) continue;
                    if (file.getName().endsWith("_2.wav")) {
                        file.delete();
                    }
                    if (file.getName().endsWith("_3.wav")) {
                        file.delete();
                    }
                }
            }
        } catch (Exception ex){
            appendLog(ex);
        }
    }

    /**
     * Deletes only .wav files in path, leaving other files and subfolders.
     */
    public static void clearAllSoundFiles(String path){
        try {
            File directory = new File(path);
            if (directory.exists() && directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    if (!file.isFile() || !file.exists()) continue;
                    if (file.getName().endsWith(".wav")) {
                        file.delete();
                    }
                }
            }
        }catch (Exception ex){
            appendLog(ex);
        }
    }

    /**
     * Deletes every file in path but skips directories, so the record/ subfolder and its contents
     * survive the sound-version wipe.
     */
    public static void clearAllSoundFiles2(String path){
        File directory = new File(path);
        try {
            if (directory.exists() && directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    if (!file.isFile() || !file.exists()) continue;
                    file.delete();
                }
            }
        } catch (Exception ex){
            appendLog(ex);
        }
    }

    /**
     * True only for de and ja.
     */
    public static boolean hasGender(String language_code){
        //de and ja
        boolean has_gender=false;
        if(language_code.equals("de")){
            has_gender=true;
        }else if(language_code.equals("ja")){
            has_gender=true;
        }else{
            has_gender=false;
        }
        return has_gender;
    }

    /**
     * True only for the listed voice languages, accepting en alongside en_US.
     */
    public static boolean hasGenderVoice(String language_code){
        boolean has_gender=false;
        if(language_code.equals("en_US") || language_code.equals("en")){
            has_gender=true;
        }else if(language_code.equals("de")){
            has_gender=true;
        }else if(language_code.equals("fr")){
            has_gender=true;
        }else if(language_code.equals("it")){
            has_gender=true;
        }else if(language_code.equals("ja")){
            has_gender=true;
        }else if(language_code.equals("zh_Hans")){
            has_gender=true;
        }else if(language_code.equals("zh_Hant")){
            has_gender=true;
        }else{
            has_gender=false;
        }
        return has_gender;
    }

    public static void setVoiceType(Context context,String voice_type){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("voice_type", voice_type);
        editor.commit();
        SharedClass.voice_type=voice_type;
    }

    /**
     * Stores the context that showRewardAds uses for its screen-size check.
     */
    public static void setContext(Context context){
        mContext=context;
    }

    /**
     * Probes a URL with a full GET using the static timeouts and returns the HTTP status code, or
     * -1 for an empty URL or any failure. It runs on the calling thread, so it must be called off
     * the main thread.
     */
    public static int testSoundLink(String url){
        int code=-1;

        if(url.length()==0) return code;

        if(url.startsWith("https")) {
            try {
                HttpsURLConnection connection = (HttpsURLConnection)
                        new URL(url).openConnection();
                connection.setReadTimeout(session_timeout);
                connection.setConnectTimeout(socket_timeout);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                connection.setRequestMethod("GET");
                connection.connect();

                code = connection.getResponseCode();
                connection.disconnect();

            } catch (Exception e1) {
                appendLog(e1);
                return code;
            }
        }else{
            try {
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(url).openConnection();
                connection.setReadTimeout(session_timeout);
                connection.setConnectTimeout(socket_timeout);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                connection.setRequestMethod("GET");
                connection.connect();

                code = connection.getResponseCode();
                connection.disconnect();

            } catch (Exception e1) {
                appendLog(e1);
                return code;
            }
        }
        return code;
    }

    /**
     * Counts down the prompt-skip budget: a positive value drops by one and is saved, so 2 becomes
     * 1; 0 or below becomes -1 in memory only, and dataInitialization later turns a saved 0 into
     * -1 as well.
     */
    public static void updateDialogShowCount(Context context){
        if(dialog_show_count>0) {
            dialog_show_count = dialog_show_count - 1;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("dialog_show_count", dialog_show_count);
            editor.commit();
        }else{
            dialog_show_count=-1;
        }
    }

    /**
     * Every appendLog call in the class ends here, and the empty body does nothing with the text.
     */
    public static void appendLog(String s){

    }
}
