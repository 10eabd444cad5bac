/*
 * Hosts the phrasebook's home screen: a splash overlay, a two-tab pager with a scenario menu page
 * and a favourites page, and the first-run flow that downloads and unpacks the sound archive for
 * languages that need one. onCreate either sends the user to LanguageSetting or builds the pager
 * and starts CreateTask, which runs shared data setup in the background and then waits for the
 * pager and for onResume. Its onPostExecute then either posts to launchHandler, which fades out
 * the splash, or runs installRunnable, downloadHandler and CheckSoundSizeTask to fetch and unzip
 * sounds before posting to launchHandler. Saved instance state is kept in reload_data and replayed
 * through pageHandler and pageHandler2 once the splash is gone. Background threads report back
 * only through the Handler fields, which run on the main thread and touch views.
 */
package com.drabetia.phrasebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.shadow.lib.Shadow;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Activity that owns the home pager, the splash and the sound download flow; several steps depend
 * on the pause field and SharedClass statics such as pending, biller and pro, which other screens
 * also read and write.
 */
public class Phrasebook extends ActivityClass{

    /**
     * Both the adapter and the pager are created in onCreate and set to null in onDestroy, so
     * every handler and callback checks them for null before use.
     */
    HomePageViewPagerAdapter adapter;
    CustomViewPager viewPager;

    TabLayout slidingTabLayout;
    View splash;
    /**
     * Last tab the pager actually moved to; on large screens it is used to reselect that tab when
     * the separate favourites activity returns.
     */
    int last_tab_index = 0;

    /**
     * reload is true when the activity was rebuilt from a saved Bundle, and create is true until
     * the first onResume; together they make onResume jump back to page 0 once after a rebuild.
     */
    boolean reload = false;
    boolean create = false;
    boolean checkUpdate = false;

    /**
     * Receives the configuration map that the worker thread started in onCreate gets through
     * SharedClass.getConfiguration, and passes it to the update check on the main thread.
     */
    Handler configHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (isFinishing()) return;
            // isDestroyed exists only from API 17, so on older devices the isFinishing check above
            // is the only guard against using a dead activity.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) if (isDestroyed()) return;

            // A negative what value skips the update check, so the sender can report a failure
            // without a map.
            if (msg.what >= 0) {
                if (msg.obj != null) {

                    // The sender has to put a HashMap of strings in obj; any other type makes this
                    // cast throw.
                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    SharedClass.checkUpdateInformation(Phrasebook.this, map, false);
                    // The map is emptied once checkUpdateInformation returns, so the sender should
                    // not reuse it afterwards.
                    map.clear();
                }
            }
        }
    };

    /**
     * Ends the launch phase: it fades out the splash, brings in the app bar and pager, replays the
     * saved state if there is any, and clears SharedClass.pending. CreateTask posts here for
     * normal languages, and CheckSoundSizeTask posts here after a successful sound install.
     */
    Handler launchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){

            if (isFinishing()) return;

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) if (isDestroyed()) return;

            // If loading or starting an animation throws, the catch below sets the final
            // visibility of every view directly, so the home screen still appears without the
            // transition.
            try {
                Animation animate_splash_out = AnimationUtils.loadAnimation(Phrasebook.this, R.anim.anim_tran_out);
                animate_splash_out.setFillAfter(false);
                animate_splash_out.setDuration(500);//Set animation time to 500ms
                animate_splash_out.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //Hide the splash once the animation is finished
                        if(splash!=null) splash.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                //Only animate when the splash is shown

                if(splash.getVisibility()==View.VISIBLE) splash.startAnimation(animate_splash_out);
                else splash.setVisibility(View.GONE);

                // Before Lollipop the shading view is made visible; from Lollipop on it is left as
                // the layout sets it.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) findViewById(R.id.shading).setVisibility(View.VISIBLE);

                Animation animate_tab_in = AnimationUtils.loadAnimation(Phrasebook.this, R.anim.anim_tran_in);
                animate_tab_in.setFillAfter(false);
                animate_tab_in.setDuration(500);//Set animation time to 500ms
                animate_tab_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The app bar is made visible when its slide-in begins rather than when it
                        // ends, so the animation can be seen; the pager appears only at the end.
                        findViewById(R.id.appbar).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //Show the pages once the animation is finished
                        if(viewPager!=null) viewPager.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                //Only animate when the splash is shown

                if(splash.getVisibility()==View.VISIBLE) findViewById(R.id.appbar).startAnimation(animate_tab_in);
                else findViewById(R.id.appbar).setVisibility(View.VISIBLE);
            }
            catch (Exception ex){

                // This fallback mirrors the end state of both animations: the splash gone, and the
                // app bar and pager visible.
                SharedClass.appendLog(ex);
                splash.setVisibility(View.GONE);
                findViewById(R.id.appbar).setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) findViewById(R.id.shading).setVisibility(View.VISIBLE);
            }

            SharedClass.appendLog("has reload_data "+ reload);
            // reload_data is present only after a rebuild from saved state; pageHandler consumes
            // it and sets it to null, so the replay runs once.
            if(reload && reload_data!=null) {
                SharedClass.appendLog("has reload_data pageHandler");
                pageHandler.sendMessage(new Message());
            }

            // Large screens may rotate freely once launch is done.
            if(SharedClass.isLargeScreen(Phrasebook.this)) {
                Phrasebook.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                SharedClass.appendLog("can rotate");
            }

            // Clearing pending lets the next CreateTask run dataInitialization again, and lets
            // onKeyDown pass the back key straight through.
            SharedClass.pending = false;

            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the main thread with the result of installRunnable. When start is true it creates
     * CheckSoundSizeTask from the paths and link in the bundle; otherwise it shows the error text
     * the runnable chose.
     */
    public android.os.Handler downloadHandler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg){

            Bundle bundle = msg.getData();
            if(bundle.getBoolean("start")){

                task = new CheckSoundSizeTask(bundle.getString("lang"), bundle.getString("zip_path"), bundle.getString("sound_path"), bundle.getString("download_link"));
                task.execute();
            }
            else Toast.makeText(Phrasebook.this, bundle.getString("msg"), Toast.LENGTH_SHORT).show();

            super.handleMessage(msg);
        }
    };

    /**
     * Shows a progress caption such as downloading or copying in loading_msg, and closes the modal
     * loading dialog so the inline bar and text take over. If the layout has no loading_msg view
     * it returns without calling super.
     */
    public android.os.Handler downloadProgressHandler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg){

            Bundle bundle = msg.getData();
            String msg_string = bundle.getString("msg");

            // The dialog opened by startDownload is cancelled here on the first progress message,
            // which is sent just after the download or unzip thread starts.
            if(loading_dialog!=null) if(loading_dialog.isShowing()) loading_dialog.cancel();
            if(findViewById(R.id.loading_msg)!=null) {

                ((TextView)findViewById(R.id.loading_msg)).setText(msg_string);
                findViewById(R.id.loading_msg).setVisibility(View.VISIBLE);
            }
            else return;

            super.handleMessage(msg);
        }
    };

    /**
     * Second step of the state replay. A what of 0 refreshes both pages for the current item, and
     * a positive what selects that page.
     */
    Handler pageHandler2 = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if (isFinishing()) return;

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) if (isDestroyed()) return;

            if (viewPager == null) return;
            if (adapter == null) return;

            // what values below zero are ignored.
            if (msg.what >= 0) {
                if (msg.what == 0) {

                    updatePage1();
                    updatePage2();
                }
                else viewPager.setCurrentItem(msg.what);
            }
        }
    };

    /**
     * Replays the saved Bundle after launch. For page 0 it reopens the LearnerFragment that was
     * showing on the first tab, restores the opened term on the favourites page, then hands off to
     * pageHandler2 or selects the saved page. reload_data is cleared at the end so the replay
     * happens once.
     */
    Handler pageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg){

            if (isFinishing()) return;

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) if (isDestroyed()) return;

            if (viewPager == null) return;
            if (adapter == null) return;
            // Without saved state there is nothing to replay.
            if (reload_data == null) return;

            //special handle after reload
            int current_page = reload_data.getInt("current_page", -1);
            // PAGE_COUNT is 2, so getCount() - 1 is 1 and only current_page 0 passes this test; a
            // saved page 1 skips straight to setCurrentItem, and the default of -1 skips both
            // branches.
            if(current_page>=0 && current_page < adapter.getCount()-1){

                // Scenario data in SharedClass.phrasebean has to be loaded before any
                // LearnerFragment can be restored.
                if(SharedClass.phrasebean!=null) {

                    Fragment fragment2 = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
                    if (fragment2 != null && fragment2 instanceof LearnerFragment) {

                        // A failure to restore the opened favourite term is ignored, and the rest
                        // of the replay still runs.
                        try {
                            ((LearnerFragment) fragment2).setOpenedTerm(reload_data.getString("opened2", ""));
                        } catch (Exception ex) {
                        }
                    }
                }

                // category1 is saved only when the first tab showed a non-suggestion
                // LearnerFragment, so its default of -1 means the menu was showing and no fragment
                // is rebuilt.
                if(SharedClass.phrasebean!=null && reload_data.getInt("category1", -1)>-1){

                    String preferred_language = SharedClass.getPreferredLanguageSetting(Phrasebook.this);
                    String learn_language = SharedClass.getLearnLanguageSetting(Phrasebook.this);

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    Fragment fragment = new LearnerFragment();
                    Bundle args1 = new Bundle();
                    args1.putInt("id", reload_data.getInt("scenario_id1", -1));
                    args1.putInt("category", reload_data.getInt("category1", -1));
                    args1.putString("filename", reload_data.getString("scenario1", ""));
                    // Indexes the category and scenario arrays with the saved numbers; a saved
                    // scenario_id1 that is missing or out of range throws here.
                    ScenarioBean bean = SharedClass.phrasebean.getCategoryBeanArray()[reload_data.getInt("category1", -1)].getScenarioBeanArray()[reload_data.getInt("scenario_id1", -1)];
                    args1.putString("name", bean.getTitle(preferred_language));
                    args1.putBoolean("search", false);
                    args1.putBoolean("favourite", false);
                    args1.putBoolean("unlock", bean.getUnlock(learn_language));
                    args1.putBoolean("first", false);
                    args1.putBoolean("card", SharedClass.getShowCard(Phrasebook.this));
                    args1.putBoolean("open", reload_data.getBoolean("open1", false));
                    args1.putInt("scroll", reload_data.getInt("scroll1", -1));
                    args1.putString("opened", reload_data.getString("opened1", ""));

                    // The menu fragment stays under the new learner fragment, so it is told to
                    // stop showing its menu.
                    if (current_page == 0 && fm.findFragmentById(R.id.page1_fragment)!=null) {

                        Fragment fragment_pre = fm.findFragmentById(R.id.page1_fragment);
                        if (fragment_pre != null && fragment_pre instanceof MenuScenarioFragment)
                            ((MenuScenarioFragment) fragment_pre).setShowMenu(false);
                    }

                    SharedClass.appendLog("reload " + current_page + " " + bean.getTitle(preferred_language));

                    fragment.setArguments(args1);
                    // Putting the learner fragment on the back stack lets onBackPressed pop it and
                    // show the scenario menu again.
                    fragmentTransaction.addToBackStack("learn");
                    fragmentTransaction.add(R.id.page1_fragment, fragment, "learn");
                    try {
                        // A commit that throws, for example after state has been saved, is only
                        // logged; the tab title below is still set.
                        fragmentTransaction.commit();
                    } catch (Exception ex) {
                        SharedClass.appendLog(ex);
                    }

                    //Show the reopened scenario title on the first tab
                    updateTabTitle(bean.getTitle(preferred_language));
                }
            }

            // Page 0 is refreshed through pageHandler2 as a separate message, so the fragment
            // transaction above can run first.
            if(current_page==0){

                Message send_msg = new Message();
                send_msg.what = current_page;
                pageHandler2.sendMessage(send_msg);
            }
            else viewPager.setCurrentItem(current_page);
            // Clearing this also changes onSaveInstanceState, which from now on saves live pager
            // state instead of passing the old Bundle through.
            reload_data = null;

        }
    };


    /**
     * Starts the parrot hide animation; the timer set in onCreate posts here one second after the
     * show animation ends.
     */
    public Handler animateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(findViewById(R.id.parrot)!=null) findViewById(R.id.parrot).startAnimation(animate_hide);

            super.handleMessage(msg);
        }
    };

    /**
     * CreateTask and CheckSoundSizeTask are kept so onDestroy can cancel them.
     */
    CreateTask createTask;
    ProgressDialog loading_dialog;
    /**
     * Saved instance state waiting to be replayed, or null once pageHandler has used it or when
     * there was none.
     */
    Bundle reload_data;

    CheckSoundSizeTask task;

    /**
     * Set by the first back press on the menu when SharedClass.has_close_action is on; any touch
     * resets it, so exiting takes two back presses in a row.
     */
    boolean back_press;

    Intent menu_intent;
    /**
     * When true, onDestroy leaves SharedClass.biller alone, because the code that set it has
     * already cleared the biller or has handed off to another screen.
     */
    boolean clear_biller;


    /**
     * Finds the first working sound archive URL for a language. Each base in R.array.array_cloud
     * is joined with the language prefix and "_pic.jpg" and checked with a request; the first one
     * that answers HTTP 200 is returned. Redirects, errors and exceptions move on to the next
     * base, and an empty string means none worked.
     */
    private String getDownloadLink(String lang){

        String prefix = lang;

        // Keeps only the part of the code before the first underscore or hyphen; for example
        // "pt_BR" becomes "pt" and "zh-TW" becomes "zh", and a code with neither stays as it is.
        if(prefix.contains("_")) prefix = prefix.substring(0, prefix.indexOf("_"));
        else if (prefix.contains("-")) prefix = prefix.substring(0, prefix.indexOf("-"));

        // The order of this array sets the order in which servers are tried.
        String[] clouds = getResources().getStringArray(R.array.array_cloud);

        for(String cloud:clouds){

            String link = cloud + prefix + "_pic.jpg";

            try {

                URL url;

                HttpsURLConnection urlConnection;
                HttpURLConnection connection;

                // For bases that contain this marker, the link comes from a per-language string
                // resource named with that marker and the prefix, with spaces encoded as %20.
                if(cloud.contains("softlayer")){

                    link = getResources().getString(SharedClass.getResource(this, "softlayer_"+prefix, "string")).replace(" ", "%20");
                }

                url = new URL(link);

                // The cast depends on the scheme: https URLs open an HttpsURLConnection, and
                // everything else is treated as plain HTTP.
                if(link.startsWith("https")) {

                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Connection", "close");
                    urlConnection.connect();

                    SharedClass.appendLog(link+" "+urlConnection.getResponseCode());

                    // Only a 200 response is accepted; any other status falls through to the next
                    // base.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        return link;
                    }
                }
                else{

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Connection", "close");
                    connection.connect();

                    SharedClass.appendLog(link+" "+connection.getResponseCode());

                    if(connection.getResponseCode()==HttpURLConnection.HTTP_OK) return link;

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The empty string is the failure value that installRunnable tests for with length() == 0.
        return "";
    }

    /**
     * Downloads the sound archive if a link is given, then unzips it into the sound folder. Both
     * steps run on their own threads while doInBackground polls their progress. It returns true
     * once all archive entries are present; any failure returns false, and onPostExecute sends the
     * user back to LanguageSetting.
     */
    class CheckSoundSizeTask extends AsyncTask<Void, Integer, Boolean> {

        String lang;
        String lang_prefix;
        String zip_path;
        String sound_path;
        String link;

        public CheckSoundSizeTask(String lang, String zip_path, String sound_path, String link){

            this.lang = lang;
            // zip_path comes in as a folder and the local file name uses the full language code,
            // while the remote file name built in getDownloadLink uses only the prefix.
            this.zip_path = zip_path+lang+"_pic.jpg";
            this.sound_path = sound_path;
            this.link = link;

            this.lang_prefix = lang;
            if(lang_prefix.contains("_")) lang_prefix = lang_prefix.substring(0,lang_prefix.indexOf("_"));
            else if (lang_prefix.contains("-")) lang_prefix = lang_prefix.substring(0,lang_prefix.indexOf("-"));
        }

        /**
         * Turns the loading bar into a determinate bar from 0 to 100, ready for the percentages
         * from publishProgress.
         */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            if(findViewById(R.id.loading_bar)!=null) {

                ((ProgressBar)findViewById(R.id.loading_bar)).setIndeterminate(false);
                ((ProgressBar)findViewById(R.id.loading_bar)).setProgress(0);
                ((ProgressBar)findViewById(R.id.loading_bar)).setMax(100);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                File zip_file = new File(zip_path);

                // The expected archive size in bytes comes from an integer resource named
                // "<prefix>_size_zipped"; the download counts as finished once the file reaches
                // this length.
                int size_zipped = getResources().getInteger(SharedClass.getResource(Phrasebook.this, lang_prefix+"_size_zipped", "integer"));

                // An empty link means an archive is already on disk, so the download and its
                // statistics request are skipped and only the unzip runs.
                if(link.length()>0) {

                    //Send log
                    try {

                        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        df.setTimeZone(TimeZone.getTimeZone("GMT"));

                        // Uses the build serial, or ANDROID_ID when the serial reads "unknown",
                        // together with the device name as the id sent in the statistics request.
                        String id = !"unknown".equals(Build.SERIAL) ? Build.SERIAL : Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                        String country = SharedClass.default_country;

                        try {

                            TelephonyManager telephoneyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            String simCountryIso = telephoneyManager.getSimCountryIso();
                            // Country is the SIM's two-letter ISO code in upper case; if that is
                            // missing it uses the network country, except on CDMA phones. If both
                            // fail it keeps SharedClass.default_country.
                            if(simCountryIso != null && simCountryIso.length()==2)
                                country = simCountryIso.toUpperCase(Locale.US);
                            else if (telephoneyManager.getPhoneType()!=TelephonyManager.PHONE_TYPE_CDMA){

                                String networkCountryIso = telephoneyManager.getNetworkCountryIso();
                                if(networkCountryIso != null && networkCountryIso.length()==2)
                                    country = networkCountryIso.toUpperCase(Locale.US);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        // Avoids repeating the maker, so a model that already starts with the
                        // manufacturer is used alone.
                        String device_name = model.startsWith(manufacturer) ? SharedClass.capitalize(model) : SharedClass.capitalize(manufacturer) + " " + model;

                        try {

                            // Reports a download start to the statistics URL with the server base,
                            // cut from the link before "<prefix>_pic.jpg", as domain. If the link
                            // does not contain that name, substring throws and only this request
                            // is skipped.
                            HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.cloud_stat)
                                    + "package=" + getPackageName()
                                    + "&time=" + URLEncoder.encode(df.format(new Date()), "UTF-8")
                                    + "&lang=" + lang
                                    + "&domain=" + URLEncoder.encode(link.substring(0,link.indexOf(lang_prefix+"_pic.jpg")), "UTF-8")
                                    + "&size=" + size_zipped
                                    + "&os=android"
                                    + "&country=" + country
                                    + "&id=" + URLEncoder.encode((id + " " + device_name), "UTF-8")).openConnection();
                            /** Defining a new connection */
                            connection.setReadTimeout(SharedClass.session_timeout);
                            connection.setConnectTimeout(SharedClass.socket_timeout);
                            connection.setRequestMethod("GET");
                            // The user agent is "Mozilla/5.0" followed by the system http.agent
                            // from its first parenthesis on; getResponseCode below sends the
                            // request.
                            connection.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                            /** Opening the new connection using HTTP GET method */
                            SharedClass.appendLog("Log response " + connection.getResponseCode());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Thread download_thread;

                    try {

                        URL url;
                        HttpURLConnection connection;

                        url = new URL(link);

                        if(link.startsWith("https")){

                            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                            urlConnection.setReadTimeout(SharedClass.session_timeout);
                            urlConnection.setConnectTimeout(SharedClass.socket_timeout);
                            urlConnection.setRequestMethod("GET");
                            urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 "+ System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));

                            // A status other than 200 ends the task with false before anything is
                            // written to disk.
                            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                return false;
                            }
                            else (download_thread = new Thread(new downloadRunnable(urlConnection, zip_path))).start();
                        }
                        else {

                            connection = (HttpURLConnection) url.openConnection();
                            connection.setReadTimeout(SharedClass.session_timeout);
                            connection.setConnectTimeout(SharedClass.socket_timeout);
                            connection.setRequestMethod("GET");
                            connection.addRequestProperty("User-Agent", "Mozilla/5.0 "+ System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));

                            if(connection.getResponseCode()!=HttpURLConnection.HTTP_OK) return false;
                            else (download_thread = new Thread(new downloadRunnable(connection, zip_path))).start();
                        }

                        // Resets the bar for the download phase, and the message below changes the
                        // caption to the downloading text.
                        publishProgress(0);

                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("msg", getString(R.string.downloading));
                        Message send_msg = new Message();
                        send_msg.setData(send_bundle);
                        downloadProgressHandler.sendMessage(send_msg);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }

                    // Polls the file size as a percentage of the expected size; for example 512000
                    // of 1024000 bytes publishes 50. The loop ends when the file reaches the
                    // expected size, and fails on cancel or when the writer thread has died short
                    // of it.
                    while(true ){

                        try {

                            publishProgress((int) ((zip_file.length() * 1.0 / size_zipped) * 100.0));
                            if (isCancelled()) return false;
                            if (zip_file.length() >= size_zipped) break;
                            // The download thread dies early on any stream error, and this check
                            // turns that into a false result instead of polling forever.
                            if (!download_thread.isAlive() && zip_file.length() < size_zipped) return false;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return false;
                        }
                    }
                }

                // When the sound path was left empty upstream, for example after setZipPath2 chose
                // the zip location, it is worked out here; if it is still empty the install fails.
                if(sound_path.length()==0) sound_path = SharedClass.setSoundPath(Phrasebook.this, lang);
                if(sound_path.length()==0) return false;

                File sound_dir = new File(sound_path);
                if(!sound_dir.exists()) sound_dir.mkdirs();

                int size_uncompressed = 0;

                try {

                    // size counts the archive's entries, so the unzip is measured in files rather
                    // than bytes.
                    ZipFile zipFile = new ZipFile(zip_path);
                    size_uncompressed = zipFile.size();
                    zipFile.close();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    return false;
                }

                // The unzip runs on its own thread while this background task polls the folder to
                // drive the bar.
                Thread unzip_thread = new Thread(new unzipRunnable(zip_path, sound_path));
                unzip_thread.start();

                publishProgress(0);

                Bundle send_bundle = new Bundle();
                send_bundle.putString("msg", getString(R.string.copying));
                Message send_msg = new Message();
                send_msg.setData(send_bundle);
                downloadProgressHandler.sendMessage(send_msg);
                // Progress is the number of items directly in the sound folder against the entry
                // count; for example 30 of 120 gives 25. It finishes once the count reaches the
                // total, and fails on cancel or if the unzip thread ends first.
                while(true){

                    try {

                        publishProgress((int) ((sound_dir.list().length * 1.0 / size_uncompressed) * 100.0));
                        if(isCancelled()) return false;
                        if(sound_dir.list().length>=size_uncompressed) break;
                        if(!unzip_thread.isAlive() && sound_dir.list().length<size_uncompressed) return false;
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        return false;
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
                return false;
            }

            // true is returned only after the unzip loop reached the full entry count, or after
            // the download loop when no unzip was needed before it.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Runs on the main thread; the bar is updated only while the layout still has it.
            if(findViewById(R.id.loading_bar)!=null) ((ProgressBar)findViewById(R.id.loading_bar)).setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Success continues the normal launch through launchHandler, which hides the splash.
            if(aBoolean){

                if(launchHandler!=null) launchHandler.sendMessage(new Message());
            }
            else{

                Toast.makeText(Phrasebook.this, getString(R.string.msg_download_error), Toast.LENGTH_SHORT).show();

                // Failure sends the user back to language selection with request code 900 and
                // closes this activity; clear_biller stops onDestroy from tearing down the shared
                // biller.
                menu_intent = new Intent(Phrasebook.this, LanguageSetting.class);
                startActivityForResult(menu_intent, 900);
                try {
                    overridePendingTransition(R.anim.anim_tran_in, R.anim.anim_tran_out);
                } catch (Exception ex) {
                }

                clear_biller = true;
                Phrasebook.this.finish();
            }

            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Shows a modal loading dialog and works out paths and link on a new thread, because
     * getDownloadLink makes network requests; the result returns through downloadHandler.
     */
    private void startDownload(String lang){

        // The dialog is created once and reused, and downloadProgressHandler or onDestroy cancels
        // it.
        if(loading_dialog==null) loading_dialog = ProgressDialog.show(Phrasebook.this, "", getResources().getString(R.string.loading), true);
        loading_dialog.show();

        new Thread(new installRunnable(Phrasebook.this, lang)).start();
    }

    /**
     * Decides how the sound install will run and posts the decision to downloadHandler. An archive
     * already on disk is used directly; otherwise it looks for a working download link and chooses
     * a zip location. The bundle carries start, an error message, and the language, paths and
     * link.
     */
    private class installRunnable implements Runnable{

        Context context;
        String lang;
        String lang_prefix;

        public installRunnable(Context context, String lang){

            this.context = context; this.lang = lang;

            this.lang_prefix = lang;
            if(lang_prefix.contains("_")) lang_prefix = lang_prefix.substring(0,lang_prefix.indexOf("_"));
            else if (lang_prefix.contains("-")) lang_prefix = lang_prefix.substring(0,lang_prefix.indexOf("-"));
        }

        @Override
        public void run() {

            String zip_path = "";
            String sound_path = "";
            String download_link = "";

            String error_msg = "";

            boolean start = false;

            // A local archive needs no link, so download_link stays empty and CheckSoundSizeTask
            // skips straight to unzipping.
            if(SharedClass.hasZipFile(context, lang)){

                start = true;
                zip_path = SharedClass.getZipFile(context, lang);
                sound_path = SharedClass.setSoundPath(context, lang);

                if(sound_path.length()==0) start = false;
            }
            else{

                // Without a connection the message is the internet error and start stays false.
                if(SharedClass.checkConnection(context)){

                    //download link
                    download_link = getDownloadLink(lang);
                    SharedClass.appendLog(download_link);
                    // No server answered, so a statistics request with domain FAIL is sent before
                    // the download error message is set.
                    if (download_link.length() == 0) {

                        //Send log
                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        String device_name = model.startsWith(manufacturer) ? SharedClass.capitalize(model) : SharedClass.capitalize(manufacturer) + " " + model;

                        int size_zipped = getResources().getInteger(SharedClass.getResource(Phrasebook.this, lang_prefix+"_size_zipped", "integer"));

                        try {

                            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            df.setTimeZone(TimeZone.getTimeZone("GMT"));

                            String id = !"unknown".equals(Build.SERIAL) ? Build.SERIAL : Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                            String country = SharedClass.default_country;

                            try {

                                TelephonyManager telephoneyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                String simCountryIso = telephoneyManager.getSimCountryIso();
                                if(simCountryIso != null && simCountryIso.length()==2)
                                    country = simCountryIso.toUpperCase(Locale.US);
                                else if (telephoneyManager.getPhoneType()!=TelephonyManager.PHONE_TYPE_CDMA){

                                    String networkCountryIso = telephoneyManager.getNetworkCountryIso();
                                    if(networkCountryIso != null && networkCountryIso.length()==2)
                                        country = networkCountryIso.toUpperCase(Locale.US);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.cloud_stat)
                                        + "package=" + getPackageName()
                                        + "&time=" + URLEncoder.encode(df.format(new Date()), "UTF-8")
                                        + "&lang=" + lang
                                        + "&domain=" + "FAIL"
                                        + "&size=" + size_zipped
                                        + "&os=android"
                                        + "&country=" + country
                                        + "&id=" + URLEncoder.encode((id + " " + device_name), "UTF-8")).openConnection();
                                /** Defining a new connection */
                                connection.setReadTimeout(SharedClass.session_timeout);
                                connection.setConnectTimeout(SharedClass.socket_timeout);
                                connection.setRequestMethod("GET");
                                connection.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                                /** Opening the new connection using HTTP GET method */
                                SharedClass.appendLog("Log response " + connection.getResponseCode());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        error_msg = getString(R.string.msg_download_error);
                    } else {

                        //zip path
                        zip_path = SharedClass.setZipPath(context, lang);
                        // If setZipPath gives nothing, setZipPath2 is tried; failing both means
                        // there is no space. When setZipPath2 is used, sound_path stays empty and
                        // is filled later in CheckSoundSizeTask.
                        if (zip_path.length() == 0) {

                            zip_path = SharedClass.setZipPath2(context, lang);

                            if (zip_path.length() == 0) error_msg = context.getString(R.string.msg_no_space);
                            else start = true;
                        } else {

                            // The sound path is worked out from the chosen zip path when the first
                            // location is used.
                            sound_path = SharedClass.setSoundPath(context, lang, zip_path);

                            start = true;
                        }
                    }
                }
                else{

                    error_msg = getString(R.string.error_internet);
                }
            }

            // Every key is always filled, with empty strings where nothing applies, so the handler
            // can read them without checks.
            Bundle send_bundle = new Bundle();
            send_bundle.putBoolean("start", start);
            send_bundle.putString("msg", error_msg);
            send_bundle.putString("lang", lang);
            send_bundle.putString("zip_path", zip_path);
            send_bundle.putString("sound_path", sound_path);
            send_bundle.putString("download_link", download_link);
            Message send_msg = new Message();
            send_msg.setData(send_bundle);
            downloadHandler.sendMessage(send_msg);

        }
    }

    /**
     * Extracts every entry of the zip into soundPath. Entry names are appended straight to
     * soundPath, so soundPath needs a trailing separator for entries to land inside it. Errors on
     * one file are printed and that entry is left incomplete, while an error on the archive ends
     * the whole extraction.
     */
    private class unzipRunnable implements Runnable{

        String zipPath;
        String soundPath;

        public unzipRunnable(String zipPath, String soundPath){

            this.zipPath = zipPath;
            this.soundPath = soundPath;
        }

        /**
         * Compares canonical paths, so "..", "." and symlinks are resolved first; the target
         * counts as inside only if it is the folder itself or lies under the folder followed by a
         * separator.
         */
        private boolean isInsideDir(File dir, File target) throws IOException {

            String dirPath = dir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(dirPath) || targetPath.startsWith(dirPath + File.separator);
        }

        @Override
        public void run() {

            try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {

                ZipEntry entry;
                String name;

                byte[] buffer = new byte[1024];
                File baseDir = new File(soundPath);

                while ((entry = zipIn.getNextEntry()) != null){

                    name = entry.getName();

                    // Entries whose path resolves outside soundPath, such as "../x", are skipped
                    // and not written.
                    if(!isInsideDir(baseDir, new File(soundPath+name))) {
                        zipIn.closeEntry();
                        continue;
                    }

                    // Directory entries are created as folders; file entries are copied below
                    // through the 1 KB buffer.
                    if(entry.isDirectory()) new File(soundPath+name).mkdirs();
                    else{

                        // try-with-resources closes each output file even if a read fails; the
                        // loop then goes on to the next entry.
                        try(FileOutputStream out = new FileOutputStream(soundPath+name)){

                            int len;
                            while ((len = zipIn.read(buffer)) != -1) out.write(buffer, 0, len);

                            // Close the zip entry
                            zipIn.closeEntry();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a connection's response body to a file on its own thread. It has no result and no
     * callback: CheckSoundSizeTask watches the file length and whether this thread is still alive.
     */
    private class downloadRunnable implements Runnable{

        URLConnection connection;
        String path;

        public downloadRunnable(URLConnection connection, String path){

            this.connection = connection;
            this.path = path;
        }

        @Override
        public void run() {

            OutputStream output;

            try {

                if (connection != null){

                    connection.getContentLength();

                    InputStream instream = connection.getInputStream();

                    // Write to a file
                    output = new FileOutputStream(path);

                    byte[] b = new byte[20460];
                    int l;

                    // Reads until end of stream; an exception stops the copy and leaves a partial
                    // file, which the waiting loop sees as a short file from a dead thread.
                    while ((l = instream.read(b)) != -1) {

                        output.write(b, 0, l);
                    }

                    output.flush();
                    output.close();
                    instream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the second half of startup in the background, waits until the pager has built its pages
     * and the activity has resumed, then on the main thread prepares the menu suggestion and
     * billing and either starts the sound install or posts to launchHandler.
     */
    class CreateTask extends AsyncTask<Void, Integer, Boolean>{

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                //second part of initialization here
                if (!SharedClass.pending) {

                    // pending makes the shared data setup run once until launchHandler clears it;
                    // a second activity created meanwhile skips setup and waits.
                    SharedClass.pending = true;

                    SharedClass.appendLog("Thread");
                    SharedClass.appendLog("Thread dataInitialization");
                    SharedClass.dataInitialization(Phrasebook.this);
                    SharedClass.appendLog("Thread generateSuggestTermList");
                    SharedClass.generateSuggestTermList(SharedClass.getLearnLanguageSetting(Phrasebook.this), SharedClass.getPreferredLanguageSetting(Phrasebook.this), Phrasebook.this);
                }

                //need to wait onResume()
                if (adapter != null) {
                    // Waits until instantiateItem has run for at least getCount() - 1 pages, which
                    // is 1 with two pages, so the first page's fragment exists before
                    // onPostExecute uses it.
                    while (adapter.getCountPage() < adapter.getCount() - 1 && adapter != null) {
                        if (adapter.getCountPage() >= adapter.getCount() - 1) break;
                    }

                    SharedClass.appendLog("CreateTask 1 " + pause);
                    // pause is cleared in onResume, so this waits until the activity is in the
                    // foreground; cancelling the task ends the wait with false.
                    while(pause){
                        if(pause) if(isCancelled()) return false;
                    }
                    SharedClass.appendLog("CreateTask 2 " + pause);
                }

                SharedClass.appendLog("Thread End " + pause);
                // A cancel issued by onDestroy during setup turns into false, so onPostExecute
                // does nothing.
                if(isCancelled()) return false;
            } catch (Exception ex) {
                SharedClass.appendLog(ex);
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            if(aBoolean){

                // The menu fragment is found by the "menu" tag that instantiateItem gives it.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("menu");
                if(fragment!=null && fragment instanceof MenuScenarioFragment){

                    MenuScenarioFragment menuScenarioFragment = (MenuScenarioFragment) fragment;
                    // Chooses a random suggestion only when none is set yet; this needs a
                    // non-empty SharedClass.suggestionList, since nextInt(0) throws.
                    if(menuScenarioFragment.getSuggestTerm()==null) {
                        Random random = new Random();
                        menuScenarioFragment.setSuggestTerm(SharedClass.retrivalTerm(SharedClass.suggestionList.get(random.nextInt(SharedClass.suggestionList.size())), SharedClass.getLearnLanguageSetting(Phrasebook.this), SharedClass.getPreferredLanguageSetting(Phrasebook.this), 0, Phrasebook.this));
                    }
                }

                // Any existing biller is cleared first, and a new one is created only for users
                // without pro.
                if(SharedClass.biller!=null) {
                    if(SharedClass.biller.getBiller()!=null) SharedClass.biller.clear();
                }

                if(!SharedClass.pro) {

                    SharedClass.biller = new BillingController(Phrasebook.this);
                    SharedClass.biller.init(false);
                }

                // Makes getItemPosition run for each page, which refreshes both fragments through
                // updatePage1 and updatePage2.
                adapter.notifyDataSetChanged();
                last_tab_index = 0;

                String learn_language = SharedClass.getLearnLanguageSetting(Phrasebook.this);

                //has no sound file for extra lang
                if (SharedClass.isExtraLang(Phrasebook.this, learn_language) && !SharedClass.hasExtraSoundFile(Phrasebook.this, learn_language)){

                    // Same prefix rule as in getDownloadLink, used to name the size resources.
                    String lang_prefix = learn_language;
                    if(lang_prefix.contains("_")) lang_prefix = lang_prefix.substring(0,lang_prefix.indexOf("_"));
                    else if (lang_prefix.contains("-")) lang_prefix = lang_prefix.substring(0,lang_prefix.indexOf("-"));

                    // The dialog shows the sum of the zipped and unzipped sizes, since both have
                    // to fit on the device.
                    final int size_zipped = getResources().getInteger(SharedClass.getResource(Phrasebook.this, lang_prefix+"_size_zipped", "integer"));
                    int size_unzipped = getResources().getInteger(SharedClass.getResource(Phrasebook.this, lang_prefix+"_size", "integer"));

                    final String lang = learn_language;

                    // An archive already on disk is installed without asking; otherwise a
                    // connection is needed and the user has to confirm.
                    if(SharedClass.hasZipFile(Phrasebook.this, lang)) startDownload(lang);
                    else{

                        if(SharedClass.checkConnection(Phrasebook.this)){

                            try {

                                //ask before downloading
                                AlertDialog.Builder builder = new AlertDialog.Builder(Phrasebook.this);

                                // The "$" in the message is replaced with the formatted total size
                                // from AvailableSpaceHandler.
                                builder.setMessage(getString(R.string.msg_download).replace("$", AvailableSpaceHandler.getFileString(size_zipped + size_unzipped)));
                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        startDownload(lang);

                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                        // Declining the download returns to language selection
                                        // with request code 900 and finishes, like the failure
                                        // path in CheckSoundSizeTask.
                                        menu_intent = new Intent(Phrasebook.this, LanguageSetting.class);
                                        startActivityForResult(menu_intent, 900);
                                        try {
                                            overridePendingTransition(R.anim.anim_tran_in, R.anim.anim_tran_out);
                                        } catch (Exception ex) {
                                        }

                                        clear_biller = true;
                                        Phrasebook.this.finish();
                                    }
                                });

                                AlertDialog alert_dialog = builder.create();
                                // Not cancelable, so the user has to choose OK or cancel and
                                // cannot leave the splash up with nothing running.
                                alert_dialog.setCancelable(false);

                                alert_dialog.show();
                            }
                            catch (Exception ex){
                            }
                        }
                        else {

                            // No archive and no connection: it shows the internet error and goes
                            // back to language selection.
                            Toast.makeText(Phrasebook.this, R.string.error_internet, Toast.LENGTH_SHORT).show();

                            menu_intent = new Intent(Phrasebook.this, LanguageSetting.class);
                            startActivityForResult(menu_intent, 900);
                            try {
                                overridePendingTransition(R.anim.anim_tran_in, R.anim.anim_tran_out);
                            } catch (Exception ex) {
                            }

                            clear_biller = true;
                            Phrasebook.this.finish();
                        }
                    }
                }
                //normal lang
                else{

                    // Languages without an extra sound download go straight to the end of launch.
                    launchHandler.sendMessage(new Message());
                }
            }

            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Logs where a deep-link launch came from, then either builds the home screen or sends the
     * user to LanguageSetting. The home screen is built only when SharedClass.pending is set or
     * the intent carries start=false; a plain launch without that extra goes to LanguageSetting
     * with start=true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Try to detect if is open by app link
        Intent i = getIntent();

        try{

            // Referrer lookup is wrapped so that a missing scheme or bad URI only gets logged and
            // never stops startup.
            Uri referrer = getReferrer();

            if(referrer!=null){

                SharedClass.appendLog("URI "+referrer);
                SharedClass.appendLog("URI Scheme "+referrer.getScheme());

                // Web referrers report their host as the deep-link referer.
                if(referrer.getScheme().equals("http") || referrer.getScheme().equals("https")){

                    String  refer = referrer.getHost();
                    SharedClass.appendLog("refer "+refer);
                    sendTrackerEvent("App Indexing", "Deep Link Referer", refer);
                }
                else{

                    // android-app referrers are parsed to find the calling package: the search app
                    // reports the deep link's host, a crawler package is ignored, and any other
                    // package reports the deep link host, or its own package name when there is no
                    // host.
                    if (referrer.getScheme().equals("android-app")) {

                        AndroidAppUri androidAppUri = AndroidAppUri.newAndroidAppUri(referrer);

                        String referrerPackage = androidAppUri.getPackageName();
                        SharedClass.appendLog("referrerPackage "+referrerPackage);

                        // Google app, which launches the action from the URL.
                        if ("com.google.android.googlequicksearchbox".equals(referrerPackage)) {
                            Uri url = androidAppUri.getDeepLinkUri();

                            String refer = url.getHost();
                            SharedClass.appendLog("refer "+refer);
                            sendTrackerEvent("App Indexing", "Deep Link Referer", refer);
                        } else if ("com.google.appcrawler".equals(referrerPackage)) {
                            // Do nothing, as this activity is triggered by a crawler
                        } else {

                            if(androidAppUri.getDeepLinkUri()!=null){

                                String refer = androidAppUri.getDeepLinkUri().getHost();
                                if (refer != null) {

                                    SharedClass.appendLog("refer "+refer);
                                    sendTrackerEvent("App Indexing", "Deep Link Referer", refer);
                                }
                                else sendTrackerEvent("App Indexing", "Deep Link Referer", referrerPackage);
                            }
                            else sendTrackerEvent("App Indexing", "Deep Link Referer", referrerPackage);

                        }
                    }
                }
            }
        }
        catch (Exception ex){
            SharedClass.appendLog(ex);
        }

        // getBooleanExtra defaults to true, so this branch needs either a pending setup or an
        // explicit start=false in the intent.
        if(SharedClass.pending || !i.getBooleanExtra("start", true)){

            setContentView(R.layout.homepage);
            setActionBar();
            findViewById(R.id.appbar).setVisibility(View.INVISIBLE);

            try {

                // Resets per-launch flags and SharedClass statics so state left by an earlier
                // instance does not carry over.
                reload = false;
                create = true;
                clear_biller = false;

                back_press = false;
                SharedClass.first_load = false;
                SharedClass.support_billing = false;
                SharedClass.pending = false;

                SharedClass.currentActivity = Phrasebook.this;
                SharedClass.package_name = getPackageName();
                SharedClass.search_scenario = "";

                this.reload_data = null;

                SharedClass.getPreferences(this);

                // A fresh start drops any stored "rewarded" flag; a restore keeps the saved Bundle
                // for the replay in pageHandler.
                if (savedInstanceState==null) {

                    SharedClass.first_load = false;
                    SharedClass.support_billing = false;

                    //remove rewarded
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.remove("rewarded");
                    editor.commit();
                }
                else {
                    reload = true;
                    this.reload_data = savedInstanceState;

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    // A reward stored in preferences while the activity was gone is moved into
                    // open1, but only when the saved state has open1 set to false; the preference
                    // is then removed so it is used once.
                    if(pref.contains("rewarded") && this.reload_data.containsKey("open1") && !this.reload_data.getBoolean("open1", false)){

                        this.reload_data.putBoolean("open1", pref.getBoolean("rewarded", false));
                        SharedPreferences.Editor editor = pref.edit();
                        editor.remove("rewarded");
                        editor.commit();
                    }

                    if(this.reload_data!=null) SharedClass.appendLog("has reload_data");
                    else SharedClass.appendLog("NO reload_data");

                    // support_billing is restored from the Bundle written by onSaveInstanceState.
                    SharedClass.support_billing = savedInstanceState.getBoolean("support_billing", false);
                }

                if (getIntent()!=null){

                    if(getIntent().getAction()!=null) SharedClass.appendLog("intent action "+getIntent().getAction());

                    SharedClass.appendLog("intent "+getIntent().getStringExtra("learn_lang"));
                    Bundle extra = getIntent().getExtras();
                    if(extra!=null) SharedClass.appendLog("intent "+extra.getString("learn_lang"));
                }

                // The DataHelper is created once with the application context and reused by later
                // instances, which just refresh its status.
                if (SharedClass.helper == null) {
                    SharedClass.helper = new DataHelper(getApplication().getApplicationContext());
                }
                else SharedClass.helper.upateStatus();

                //Original Page Layout
                splash = findViewById(R.id.splash);
                // Returning true takes every touch on the splash, so views behind it cannot be
                // tapped while it shows.
                splash.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        //disable behind click
                        return true;
                    }
                });

                //Only show when first start
                if (savedInstanceState==null) {

                    //Show Loading
                    int size = (int) (screen_w * .65f);

                    // The logo width is a share of screen width: 0.65 on phones, 0.5 on large and
                    // extra large screens, and 0.3 or 0.4 in landscape; for example a 1080 px wide
                    // phone gives 702 px.
                    if(isExtraLarge){

                        size = (int) (screen_w * .5f);
                        if(SharedClass.isLandscape(this)) size = (int) (screen_w * .4f);
                    }
                    else if(isLarge){

                        size = (int) (screen_w * .5f);
                        if(SharedClass.isLandscape(this)) size = (int) (screen_w * .3f);
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT);
                    splash.findViewById(R.id.splash_img).setLayoutParams(params);

                    // A mutable copy of the drawable is used, so the shared brand drawable is not
                    // changed elsewhere.
                    Drawable brand = ContextCompat.getDrawable(this, R.drawable.brand).getConstantState().newDrawable().mutate();
                    Bitmap brand_bitmap = ((BitmapDrawable) brand).getBitmap();
                    SharedClass.appendLog(size +" w "+brand.getIntrinsicWidth());
                    // Height keeps the logo's aspect ratio; for example a 400 by 200 logo at width
                    // 702 gives 351.
                    int height = Math.round(size * 1.0f / brand.getIntrinsicWidth() * brand.getIntrinsicHeight());
                    SharedClass.appendLog(size+" "+height);
                    Bitmap resize = Bitmap.createScaledBitmap(brand_bitmap, size, height, false);
                    BitmapDrawable drawable_resize = new BitmapDrawable(getResources(),resize);
                    ((ImageView) splash.findViewById(R.id.splash_img)).setImageDrawable(drawable_resize);

                    // The splash is shown only on a fresh start; after a restore it is invisible,
                    // and launchHandler hides it without animating.
                    splash.setVisibility(View.VISIBLE);
                }
                else splash.setVisibility(View.INVISIBLE);

                //View Pager
                viewPager = (CustomViewPager) findViewById(R.id.viewpager);

                //TabLayout
                slidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
                slidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
                slidingTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                // The adapter is attached before setupWithViewPager so the tabs take their titles
                // from getPageTitle.
                adapter = new HomePageViewPagerAdapter(Phrasebook.this);
                viewPager.setAdapter(adapter);

                slidingTabLayout.setupWithViewPager(viewPager);

                //Set OnTabSelectListener
                TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        // Tab selection is ignored while the splash is visible or animating, that
                        // is until it is GONE.
                        if (splash != null) {
                            SharedClass.appendLog("splash.getVisibility() " + splash.getVisibility());
                            if (splash.getVisibility() != View.GONE) return;
                        }

                        SharedClass.appendLog("last " + last_tab_index + " " + tab.getPosition());
                        int index = tab.getPosition();

                        // On large screens the second tab opens the favourites in a separate
                        // Learner activity with request code 600 instead of scrolling the pager;
                        // onActivityResult then reselects last_tab_index.
                        if(isLarge && tab.getPosition()==1){

                            Intent intent = new Intent(Phrasebook.this, Learner.class);
                            intent.putExtra("favourite", true);
                            startActivityForResult(intent, 600);
                            SharedClass.slideInTransition(Phrasebook.this);
                        }
                        else{

                            if(viewPager!=null) viewPager.setCurrentItem(tab.getPosition());

                            last_tab_index = index;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                };
                slidingTabLayout.addOnTabSelectedListener(listener);

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Page refreshes are held back until the splash is gone, just like tab
                        // selection.
                        if (splash!=null) if (splash.getVisibility() != View.GONE) return;

                        updatePage1();
                        updatePage2();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                String learn_language = SharedClass.getLearnLanguageSetting(this);
                String preferred_language = SharedClass.getPreferredLanguageSetting(this);

                if(!SharedClass.pending) {

                    // The home screen needs a learning language that differs from the preferred
                    // one, and two Chinese variants count as the same; otherwise it goes back to
                    // LanguageSetting.
                    if (learn_language.equals("") || (preferred_language.startsWith("zh") && learn_language.startsWith("zh")) || preferred_language.equals(learn_language)) {

                        menu_intent = new Intent(Phrasebook.this, LanguageSetting.class);
                        startActivityForResult(menu_intent, 900);
                        try {
                            overridePendingTransition(R.anim.anim_tran_in, R.anim.anim_tran_out);
                        } catch (Exception ex) {
                        }

                        clear_biller = true;
                        Phrasebook.this.finish();
                        return;
                    } else {

                        // Configuration is fetched on a plain thread, and the result comes back
                        // through configHandler on the main thread.
                        Thread worker = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                SharedClass.getConfiguration(configHandler, Phrasebook.this);
                            }
                        };
                        worker.start();

                        try {
                            sendTrackerEvent("Language Preference", "User Language", preferred_language);
                            sendTrackerEvent("Language Preference", "Learn Language", learn_language);
                            sendTrackerEvent("Language Pattern", preferred_language, learn_language);
                        } catch (Exception ex) {}

                        // CreateTask starts last, after the pager and its listeners are ready,
                        // because it waits for the adapter to build pages.
                        createTask = new CreateTask();
                        createTask.execute();
                    }
                }

                fab = (FloatingActionButton) findViewById(R.id.fab);
                // The FAB starts hidden; updatePage1 shows it only for an open, non-suggestion
                // learner page on tab 0.
                fab.hide();

                // The language name comes from a string resource named "<learn code in lower
                // case>_name", and every code starting with "zh" uses the shared Chinese name.
                String language_name = getString(SharedClass.getResource(this, learn_language.toLowerCase() + "_name", "string"));
                if (learn_language.startsWith("zh")) language_name = getString(R.string.zh_name);

                // Extra large screens put the name into the learn_title template in place of "%".
                if(!SharedClass.isExtraLargeScreen(this)) setTitle(language_name);
                else setTitle(getString(R.string.learn_title).replace("%", language_name));

                animate_show = AnimationUtils.loadAnimation(this, R.anim.parrot_show);
                animate_hide = AnimationUtils.loadAnimation(this, R.anim.parrot_hide);

                animate_show.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // One second after the show animation ends, a one-shot timer posts to
                        // animateHandler, which starts the hide animation on the main thread.
                        Timer t = new Timer();
                        t.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                if(animateHandler!=null) animateHandler.sendMessage(new Message());
                                t.cancel();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            catch (Exception ex){
                SharedClass.appendLog(ex);
            }

            Shadow shadow = Shadow.sharedInstance();
            shadow.showWebView(this);
            shadow.showBanner(this);
        }
        else{

            //Enter Setting
            menu_intent = new Intent(this, LanguageSetting.class);
            // start=true tells LanguageSetting this is the first launch, and this activity
            // finishes at once without animation.
            menu_intent.putExtra("start", true);

            menu_intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.startActivity(menu_intent);
            try {
                overridePendingTransition(0, 0);
            } catch (Exception ex) {
            }
            clear_biller = true;
            Phrasebook.this.finish();
        }
    }

    /**
     * Recreates the biller when the activity comes back from a pause and there is none; it also
     * clears pause, which releases the wait in CreateTask.
     */
    @Override
    public void onResume(){
        super.onResume();

        //Billing
        if(SharedClass.biller==null && !SharedClass.pro && pause){

            SharedClass.biller = new BillingController(this);
            SharedClass.biller.init(false, this);

            SharedClass.appendLog("recreate biller");
        }

        //Show page 1 again after recreation
        if(reload && create) viewPager.setCurrentItem(0);
        // pause is set false here and CreateTask polls it from its background thread.
        pause = false;
        create = false;

        SharedClass.appendLog("Phrasebook Resume");
    }

    /**
     * Saves what pageHandler and instantiateItem need to rebuild the pages: the current page, and
     * for each tab's LearnerFragment its scenario, category, scroll position, open state and
     * opened term.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // If the previous saved state has not been replayed yet, it is saved again as it is, so a
        // second rebuild before launch finishes does not lose it.
        if(reload_data!=null) {

            outState.putAll(reload_data);
            SharedClass.appendLog("onSaveInstanceState reload_data");
        }
        else{

            outState.putBoolean("first_load", SharedClass.first_load);
            outState.putBoolean("support_billing", SharedClass.support_billing);

            // Large screens keep only the two billing flags and no page or fragment state.
            if(isLarge) return;
            if(viewPager==null) return;

            // current_page is what pageHandler reads; only page 0 leads to restoring a
            // LearnerFragment.
            outState.putInt("current_page", viewPager.getCurrentItem());

            //special handle for Scenariofragment and Learnerfragment
            if(viewPager.findViewById(R.id.page1_fragment)!=null) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                if (fragment != null) {

                    if (fragment instanceof MenuScenarioFragment) {
                    } else if (fragment instanceof LearnerFragment) {

                        LearnerFragment learnerFragment = (LearnerFragment) fragment;
                        // Suggestion pages are not saved, so a restore shows the menu instead.
                        if (!learnerFragment.isSuggest()) {

                            outState.putInt("scenario_id1", learnerFragment.getScenarioId());
                            outState.putString("scenario1", learnerFragment.getScenario());
                            outState.putInt("category1", learnerFragment.getCategory());
                            outState.putInt("scroll1", learnerFragment.getOpenedTermPosition());
                            outState.putBoolean("open1", learnerFragment.isOpen());

                            if(learnerFragment.getOpenedTerm()!=null) outState.putString("opened1", learnerFragment.getOpenedTerm().getLocalId());
                        }
                    }
                }
            }

            if(viewPager.findViewById(R.id.page2_fragment)!=null) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
                if (fragment != null && fragment instanceof LearnerFragment){

                    // The favourites page saves no scenario2 name, so instantiateItem falls back
                    // to an empty filename.
                    outState.putInt("current_page2", viewPager.getCurrentItem());
                    outState.putInt("scenario_id2", ((LearnerFragment) fragment).getScenarioId());
                    outState.putInt("category2", ((LearnerFragment) fragment).getCategory());
                    outState.putInt("scroll2", ((LearnerFragment) fragment).getOpenedTermPosition());
                    outState.putBoolean("open2", ((LearnerFragment) fragment).isOpen());
                    if(((LearnerFragment) fragment).getOpenedTerm()!=null) {
                        try {
                            outState.putString("opened2", ((LearnerFragment) fragment).getOpenedTerm().getLocalId());
                        }
                        catch (Exception ex){
                        }
                    }
                }
            }
        }
    }


    /**
     * When the activity is finishing, the biller is cleared here and clear_biller is set, so
     * onDestroy does not clear it a second time.
     */
    @Override
    public void onPause(){
        super.onPause();

        if(SharedClass.biller!=null && isFinishing() && !SharedClass.pro) {

            if(SharedClass.biller.getBiller()!=null) SharedClass.biller.clear();
            SharedClass.biller = null;

            clear_biller = true;
        }

        SharedClass.appendLog("Learner Pause ");
    }

    /**
     * Every touch cancels a pending exit confirmation.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        back_press = false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back goes to page 0 from any later page, does nothing while the splash is up, and on page 0
     * either asks for a second press on the menu or closes the open learner fragment. Only the
     * remaining case falls through to the default back action, which finishes the activity.
     */
    @Override
    public void onBackPressed() {

        if(viewPager!=null) if(viewPager.getCurrentItem()>=1){

            viewPager.setCurrentItem(0, true);
            return;
        }

        if(splash!=null) if(splash.getVisibility()==View.VISIBLE) return;

        SharedClass.appendLog("PH onBackPressed()");
        if(viewPager!=null){

            if(viewPager.getCurrentItem()==0) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);

                if (fragment instanceof MenuScenarioFragment) {

                    SharedClass.appendLog("fragment instanceof MenuScenarioFragment ");

                    // With has_close_action on, the first press on the menu only shows the exit
                    // hint; a second press with no touch in between exits.
                    if(SharedClass.has_close_action){

                        if(!back_press){

                            back_press = true;
                            Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT).show();

                            return;
                        }
                    }
                }
                else{

                    if (fragment instanceof LearnerFragment) {

                        // The learner fragment can handle the press itself, for example to close
                        // an open item, and returning true stops here.
                        if(((LearnerFragment) fragment).handleClose()) return;
                    }

                    //Remove outdate fragment
                    FragmentManager fm = getSupportFragmentManager();

                    SharedClass.appendLog("fragment instanceof "+fm.getBackStackEntryCount());

                    try{

                        if (fm.getBackStackEntryCount() > 0) {

                            // Pops everything from the first back-stack entry on, inclusive, which
                            // removes the learner fragment and shows the menu again.
                            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                    catch (Exception ex){

                    }

                    return;
                }
            }
        }

        // clear_biller is set before leaving, so onDestroy keeps the shared biller.
        clear_biller = true;
        super.onBackPressed();
    }

    /**
     * While setup is not pending, the back key goes straight to the default handling and
     * back_press stays as it is; every other key, and back while pending, clears back_press first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {

            // back key keeps the exit confirmation state when not pending
            if (keyCode == KeyEvent.KEYCODE_BACK && !SharedClass.pending) {

                return super.onKeyDown(keyCode, event);
            }
        }
        catch (Exception ex){

        }

        back_press = false;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drops views, tasks, animations and dialogs so late messages and callbacks find nulls and
     * return. The biller is cleared only when no other path has set clear_biller and the user has
     * no pro.
     */
    @Override
    protected void onDestroy(){

        splash = null;
        if(viewPager!=null) viewPager.removeAllViews();
        viewPager = null;
        adapter = null;
        slidingTabLayout = null;

        if(createTask!=null) if(!createTask.isCancelled()) createTask.cancel(true);
        createTask = null;

        animate_show = null;
        animate_hide = null;

        animateHandler = null;

        if(task!=null) if(!task.isCancelled()) task.cancel(true);
        task = null;

        if(SharedClass.biller!=null) {
            if(!clear_biller && !SharedClass.pro){

                if(SharedClass.biller.getBiller()!=null) SharedClass.biller.clear();
                SharedClass.biller = null;
            }
        }

        if(loading_dialog!=null) if(loading_dialog.isShowing()) loading_dialog.cancel();
        loading_dialog = null;

        reload_data = null;

        try{
            super.onDestroy();
        }
        catch (Exception e){
        }
    }

    /**
     * getReferrer exists only from API 22; older devices read the referrer from the intent extras.
     */
    @Override
    public Uri getReferrer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        } else {
            return getReferrerCompatible();
        }
    }

    // reads the referrer from the intent extras on older versions
    private Uri getReferrerCompatible() {
        // Tries EXTRA_REFERRER as a Uri first, then EXTRA_REFERRER_NAME as a string; null means
        // neither was given.
        Intent intent = getIntent();

        // try to get referrer as a URI
        Uri referrerUri = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (referrerUri != null) {
            return referrerUri;
        }

        // try to get referrer name as a String, and convert to Uri
        String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (referrerName != null) {
            try {
                referrerUri = Uri.parse(referrerName);
            } catch (ParseException e) {
                referrerUri = null;
            }
            return referrerUri;
        }

        return null;
    }

    /**
     * ViewPagerAdapter
     *
     */
    class HomePageViewPagerAdapter extends PagerAdapter {

        /**
         * Two pages: the scenario menu and the favourites.
         */
        final int PAGE_COUNT = 2;

        private String[] tabTitles = new String[]{getString(R.string.phrases), getString(R.string.fav)};
        private Context context;
        /**
         * Counts how many pages have been instantiated; it is volatile because CreateTask reads it
         * from a background thread.
         */
        private volatile int count_page = 0;

        public HomePageViewPagerAdapter(Context context) {

            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position){
            return tabTitles[position];
        }

        /**
         * Called for each page view on notifyDataSetChanged; it refreshes the fragment on that
         * page and returns the default, so the views are kept.
         */
        @Override
        public int getItemPosition(Object object) {

            SharedClass.appendLog("getItemPosition ");

            if (object instanceof View) {

                if(((View)object).findViewById(R.id.page1_fragment)!=null){

                    SharedClass.appendLog(" page1_fragmentgetItemPosition V " + viewPager.indexOfChild((View) object)+" "+viewPager.getCurrentItem());
                    updatePage1();
                }
                else if(((View)object).findViewById(R.id.page2_fragment)!=null){

                    SharedClass.appendLog(" page2_fragmentgetItemPosition V " + viewPager.indexOfChild((View) object)+" "+viewPager.getCurrentItem());
                    updatePage2();
                }
            }

            return super.getItemPosition(object);
        }

        /**
         * Inflates the page layout and adds its fragment with the activity's fragment manager.
         * Page 0 always gets a new MenuScenarioFragment tagged "menu", and page 1 gets a
         * favourites LearnerFragment tagged "fav", except on large screens.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position){

            View view;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Fragment fragment;
            FragmentManager fm;
            FragmentTransaction fragmentTransaction;

            switch(position){

                case 0:

                    view = inflater.inflate(R.layout.page1, null);

                    fm = getSupportFragmentManager();
                    fragmentTransaction = fm.beginTransaction();
                    fragment = new MenuScenarioFragment();

                    // A commit that throws is ignored, leaving the page empty.
                    fragmentTransaction.add(R.id.page1_fragment, fragment, "menu");
                    try {
                        fragmentTransaction.commit();
                    }
                    catch (Exception ex){
                    }

                    break;
                case 1:

                    // On large screens the favourites page is an empty frame, because the tab
                    // opens a separate activity.
                    if(isLarge) view = new FrameLayout(Phrasebook.this);
                    else{

                        view = inflater.inflate(R.layout.page2, null);

                        fm = getSupportFragmentManager();
                        fragmentTransaction = fm.beginTransaction();
                        fragment = new LearnerFragment();

                        Bundle args = new Bundle();
                        args.putBoolean("favourite", true);
                        // After a rebuild, the favourites fragment gets back its scenario, scroll
                        // position and opened term from the saved keys, with -1 or empty defaults.
                        if(reload_data!=null){

                            args.putInt("id", reload_data.getInt("scenario_id2", -1));
                            args.putInt("category", reload_data.getInt("category2", -1));
                            args.putString("filename", reload_data.getString("scenario2", ""));
                            args.putInt("scroll", reload_data.getInt("scroll2", -1));
                            args.putString("opened", reload_data.getString("opened2", ""));
                        }
                        fragment.setArguments(args);
                        fragmentTransaction.add(R.id.page2_fragment, fragment, "fav");
                        try {
                            fragmentTransaction.commit();
                        }
                        catch (Exception ex){
                        }
                    }

                    break;
                default:

                    view = new FrameLayout(Phrasebook.this);
                    break;
            }

            // Incremented for every page, including the empty frames, which is what CreateTask's
            // wait counts.
            count_page++;
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){

            container.removeView((View) object);
        }

        /**
         * Read by CreateTask to know when page 0 exists.
         */
        public int getCountPage(){

            return count_page;
        }

        @Override
        public int getCount() {

            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {

            return o == view;
        }
    }

    /**
     * Syncs the first tab's fragment with the current page: the fragment shows its menu only when
     * tab 0 is selected, the FAB follows the learner's open state, and the options menu is
     * rebuilt.
     */
    private void updatePage1(){

        if(viewPager==null) return;
        if(viewPager.findViewById(R.id.page1_fragment)==null) return;

        SharedClass.appendLog("updatePage1() "+viewPager.getCurrentItem());

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
        if (fragment != null) {

            if (fragment instanceof MenuScenarioFragment) {

                // Ads are refreshed every time the menu page becomes the current one.
                if(viewPager.getCurrentItem()==0) {

                    ((MenuScenarioFragment) fragment).setShowMenu(true);
                    ((MenuScenarioFragment) fragment).generateAds();

                    hideFAB();
                }
                else ((MenuScenarioFragment) fragment).setShowMenu(false);

                ((MenuScenarioFragment) fragment).updateMenu();

                invalidateOptionsMenu();
            }
            else if (fragment instanceof LearnerFragment) {

                if(viewPager.getCurrentItem()==0) {

                    ((LearnerFragment) fragment).updateList();

                    ((LearnerFragment) fragment).setShowMenu(true);

                    // The FAB shows only for an open, non-suggestion learner page; every other
                    // case hides it.
                    if(!((LearnerFragment) fragment).isSuggest()){

                        if(((LearnerFragment) fragment).isOpen()) showFAB();
                        else hideFAB();
                    }
                    else hideFAB();
                }
                else ((LearnerFragment) fragment).setShowMenu(false);

                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Same as updatePage1 for the favourites page, which shows its menu only while tab 1 is
     * selected.
     */
    private void updatePage2(){

        if(viewPager==null) return;
        if(viewPager.findViewById(R.id.page2_fragment)==null) return;

        SharedClass.appendLog("updatePage2() "+viewPager.getCurrentItem());

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
        if (fragment != null){

            if (fragment instanceof LearnerFragment) {

                if(viewPager.getCurrentItem()==1) {

                    ((LearnerFragment) fragment).updateList();

                    ((LearnerFragment) fragment).setShowMenu(true);
                }
                else ((LearnerFragment) fragment).setShowMenu(false);

                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Sets the first tab's text; an empty title puts back the default "phrases" title from the
     * adapter.
     */
    public void updateTabTitle(String title){

        if(slidingTabLayout==null) return;
        if(adapter==null) return;

        // Needs a non-null title, since length() is called on it.
        if(title.length()>0) slidingTabLayout.getTabAt(0).setText(title);
        else slidingTabLayout.getTabAt(0).setText(adapter.getPageTitle(0));
    }

    private Animation animate_show;
    private Animation animate_hide;

    /**
     * The show animation's listener posts the hide one second after it ends.
     */
    public void showParrotAnimation(){

        if(findViewById(R.id.parrot)!=null) findViewById(R.id.parrot).startAnimation(animate_show);
        findViewById(R.id.parrot).setVisibility(View.VISIBLE);
    }

    public View getTopView(){

        return findViewById(R.id.top_wrapper);
    }

    /**
     * Handles results from the purchase dialogs, the suggestion picker, settings and the
     * large-screen favourites activity. Most cases act on the LearnerFragment or
     * MenuScenarioFragment of the selected tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SharedClass.appendLog("code "+requestCode);
        LearnerFragment fragment = null;
        MenuScenarioFragment menuScenarioFragment = null;

        switch (requestCode) {

            // Action 1 shows an ad to unlock the scenario, 2 buys all languages, and 3 buys only
            // the current learning language.
            case SharedClass.PURCHASE_DIALOG:

                if (data != null) {

                    if(slidingTabLayout!=null && !isLarge){
                        if(slidingTabLayout.getSelectedTabPosition()==0){

                            Fragment fragment_pre = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                            if (fragment_pre != null && fragment_pre instanceof LearnerFragment)
                                fragment = (LearnerFragment) fragment_pre;
                        }
                        else {

                            Fragment fragment_pre = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
                            if (fragment_pre != null && fragment_pre instanceof LearnerFragment)
                                fragment = (LearnerFragment) fragment_pre;
                        }
                    }

                    if (fragment != null) {

                        if (data.getIntExtra("action", -1) == 1) {

                            sendTrackerEvent("Unlock scenario", "See ads", fragment.scenario);
                            SharedClass.showAds(fragment.adsHandler);
                        }
                        else if (data.getIntExtra("action", -1) == 2) {

                            sendTrackerEvent("Unlock scenario", "Go upgrade for all languages", fragment.scenario);

                            SharedClass.purchase(SharedClass.getLearnLanguageSetting(this));
                        }
                        else if (data.getIntExtra("action", -1) == 3) {

                            sendTrackerEvent("Unlock scenario", "Go upgrade for " + SharedClass.getLearnLanguageSetting(this), fragment.scenario);

                            SharedClass.purchase2(SharedClass.getLearnLanguageSetting(this));
                        }
                    }
                }

                break;

            // Returning from the large-screen favourites activity reselects the tab that was
            // showing before.
            case 600:

                if(isLarge) {

                    slidingTabLayout.getTabAt(last_tab_index).select();
                    slidingTabLayout.setScrollPosition(last_tab_index, 0.0f, false);
                }

                break;

            // The tab is reselected first; the returned suggestion is then set on the menu, and on
            // the menu only when the screen is large and tab 0 is selected.
            case SharedClass.SUGGESTION:

                slidingTabLayout.getTabAt(last_tab_index).select();
                slidingTabLayout.setScrollPosition(last_tab_index, 0.0f, false);

                if (data != null) {

                    if(slidingTabLayout!=null && isLarge && slidingTabLayout.getSelectedTabPosition()==0){

                        Fragment fragment_pre = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                        if (fragment_pre != null && fragment_pre instanceof MenuScenarioFragment)
                            menuScenarioFragment = (MenuScenarioFragment) fragment_pre;
                    }

                    if (menuScenarioFragment != null) {

                        if (data.getStringExtra("suggestion") != null) {

                            menuScenarioFragment.setSuggestTerm(SharedClass.retrivalTerm(data.getStringExtra("suggestion"), SharedClass.getLearnLanguageSetting(this), SharedClass.getPreferredLanguageSetting(this), 0, this));
                            menuScenarioFragment.showSuggestion(true);
                        }
                    }
                }

                break;

            // After settings, ads on the menu page are rebuilt in case the settings changed them.
            case SharedClass.SETTINGS:

                if(slidingTabLayout!=null && !isLarge){

                    if (slidingTabLayout.getSelectedTabPosition() == 0) {

                        Fragment fragment_pre = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                        if (fragment_pre != null && fragment_pre instanceof MenuScenarioFragment)
                            ((MenuScenarioFragment) fragment_pre).generateAds();
                    }
                }

                break;

            // Same as PURCHASE_DIALOG for actions 2 and 3; any other action tries showAds2, and if
            // that returns false the term click is reset and the back action runs.
            case SharedClass.PURCHASE_DIALOG2:

                if (data != null) {

                    if(slidingTabLayout!=null && !isLarge){
                        if(slidingTabLayout.getSelectedTabPosition()==0){

                            Fragment fragment_pre = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                            if (fragment_pre != null && fragment_pre instanceof LearnerFragment)
                                fragment = (LearnerFragment) fragment_pre;
                        }
                        else {

                            Fragment fragment_pre = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
                            if (fragment_pre != null && fragment_pre instanceof LearnerFragment)
                                fragment = (LearnerFragment) fragment_pre;
                        }
                    }

                    if (fragment != null) {

                        if (data.getIntExtra("action", -1) == 2) {

                            sendTrackerEvent("Unlock scenario", "Go upgrade for all languages", fragment.scenario);

                            SharedClass.purchase(SharedClass.getLearnLanguageSetting(this));
                        }
                        else if (data.getIntExtra("action", -1) == 3) {

                            sendTrackerEvent("Unlock scenario", "Go upgrade for " + SharedClass.getLearnLanguageSetting(this), fragment.scenario);

                            SharedClass.purchase2(SharedClass.getLearnLanguageSetting(this));
                        }
                        else if (!SharedClass.showAds2(fragment.adsHandler, this)) {

                            fragment.setClickTerm(false);
                            onBackPressed();
                        }
                    }
                }

                break;

            default:

                break;
        }
    }

    /**
     * Only the recorder request is handled: when permission is granted, recording starts in the
     * selected tab's LearnerFragment, and a denial shows a snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case SharedClass.PERMISSION_RECORDER: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Large screens skip this, so no recorder is started from here on them.
                    Fragment fragment;
                    if (slidingTabLayout != null && !isLarge) {
                        if (slidingTabLayout.getSelectedTabPosition() == 0) {

                            fragment = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                            if (fragment != null && fragment instanceof LearnerFragment)
                                ((LearnerFragment)fragment).startRecorder();
                        }
                        else {

                            fragment = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
                            if (fragment != null && fragment instanceof LearnerFragment)
                                ((LearnerFragment)fragment).startRecorder();
                        }
                    }

                } else Snackbar.make(getTopView(), getString(R.string.record_deny), Snackbar.LENGTH_SHORT).show();
                // Returns right away, so the grant is not passed on to any other handling.
                return;
            }
        }
    }

}
