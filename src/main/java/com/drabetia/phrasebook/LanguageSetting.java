/*
 * Shows the languages a user can learn as flag tiles and, on a tap, either records the chosen
 * learn language and restarts the main Phrasebook screen, or first fetches and unpacks that
 * language's sound archive. Small screens use a RecyclerView fed by CountryAdapter; large screens
 * get a grid of LinearLayout rows built by updateText. The download path runs from a tile click
 * through an optional confirm dialog to startDownload, whose installRunnable thread picks a zip
 * path and a reachable link and posts a bundle to downloadHandler. downloadHandler then starts
 * CheckSoundSizeTask, which downloads on a downloadRunnable thread, extracts on an unzipRunnable
 * thread, and polls file size and entry count until done. Choosing a native language in
 * WheelDialog returns through onActivityResult, which reports it and rebuilds the tiles.
 */
package com.drabetia.phrasebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Uses screen_w, screen_h, isLarge, setActionBar, slideInTransition and sendTrackerEvent without
 * declaring them, so they are inherited from ActivityClass.
 */
public class LanguageSetting extends ActivityClass {
	/**
	 * Holds a RecyclerView when isLarge is false, otherwise a ViewGroup that receives one
	 * LinearLayout per row of tiles; onDestroy sets it to null, after which the large-screen
	 * branch of updateText returns early.
	 */
	ViewGroup parent;
	/**
	 * Learn languages minus the preferred language and its regional variants; updateText clears
	 * and replaces it on each refresh.
	 */
	ArrayList<String> learn_lang_list;
	String learn_lang;
	String preferred_lang;
	/**
	 * create is true between onCreate and onStart; back_press records that one back press is
	 * waiting for a second one and is reset by any touch or most key presses.
	 */
	boolean create = false, back_press;
	/**
	 * Indeterminate spinner made once by startDownload and reused; either handler cancels it when
	 * a result or progress message arrives.
	 */
	ProgressDialog loading_dialog;
	boolean reload = false;
	CheckSoundSizeTask task;
	/**
	 * Horizontal progress dialog made lazily by downloadHandler and reused across downloads; it
	 * counts kilobytes while downloading and extracted names while unzipping.
	 */
	ProgressDialog download_dialog;
	CountryAdapter country_adapter;
	/**
	 * Tiles per grid row on large screens: 4 in landscape, 2 in portrait; it stays 0 on small
	 * screens, where the grid code in updateText is not reached.
	 */
	int row_count;
	/**
	 * Request code for WheelDialog; onActivityResult acts only on this code with RESULT_OK.
	 */
	final int LEARN_SETTNG = 1;
	/**
	 * content_w is set to screen_w in onCreate and read by CountryAdapter to size the tag strip;
	 * content_dimension is the side of one grid cell on large screens.
	 */
	float content_w = 0, content_dimension = 0;

	/**
	 * Receives the bundle posted by installRunnable from a background thread; created with the
	 * no-argument Handler constructor while the activity is built, so it is bound to the main
	 * looper and may touch dialogs here.
	 */
	public Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// A true "start" means installRunnable found a zip location or an existing zip; the
			// four strings are its results and feed the new task.
			if (bundle.getBoolean("start")) {
				if (download_dialog == null) {
					download_dialog = new ProgressDialog(LanguageSetting.this);

					download_dialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					download_dialog.setCancelable(false);
				}
				// Resets progress so a reused dialog does not show the previous run's count.
				download_dialog.setProgress(0);

				task = new CheckSoundSizeTask(bundle.getString("lang"),
						bundle.getString("zip_path"),
						bundle.getString("sound_path"),
						bundle.getString("download_link"));
				task.execute();

			} else {
				// On a false "start", the spinner is closed and "msg" shows whichever error text
				// installRunnable chose.
				if (loading_dialog != null && loading_dialog.isShowing())
					loading_dialog.cancel();
				Toast.makeText(LanguageSetting.this,
						bundle.getString("msg"), Toast.LENGTH_SHORT)
						.show();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Takes a status text from CheckSoundSizeTask's background thread and swaps the spinner for
	 * the progress dialog with that text; runOnUiThread runs the Runnable at once because this
	 * handler already runs on the main thread.
	 */
	public Handler downloadProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Bundle bundle = msg.getData();
			final String message = bundle.getString("msg");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The spinner is cancelled first so only the progress dialog stays on screen.
					if (loading_dialog != null && loading_dialog.isShowing())
						loading_dialog.cancel();
					if (download_dialog != null) {
						download_dialog.setMessage(message);
						download_dialog.show();
					}
				}
			});
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The default locale is captured only once per process through the static flag.
			if (!SharedClass.get_default_lang) {
				SharedClass.default_lang = Locale.getDefault().toString();
				SharedClass.default_country = Locale.getDefault().getCountry();
				SharedClass.get_default_lang = true;
			}

			super.onCreate(savedInstanceState);
			// With the "start" extra the screen only forwards to Phrasebook in a fresh task and
			// finishes; the return leaves the try, so neither the layout setup nor the Shadow
			// calls below run on this path.
			if (getIntent().getBooleanExtra("start", false)) {
				Intent intent = new Intent(this, Phrasebook.class);
				intent.putExtra("start", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// NEW_TASK with CLEAR_TASK discards the existing task, including this activity,
				// before Phrasebook starts.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				try {
					// Zero animations make the redirect look instant; any exception from this call
					// is ignored.
					overridePendingTransition(0, 0);
				} catch (Exception e) {
				}
				finish();
				return;
			}
			// Only large screens follow the user's rotation setting; others keep the orientation
			// the manifest or theme gives.
			if (SharedClass.isLargeScreen(this))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			create = true;
			back_press = false;

			setContentView(R.layout.language_selector);

			setActionBar();
			// The shading view is made visible only below Lollipop.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				findViewById(R.id.shading).setVisibility(View.VISIBLE);

			String learn_lang = SharedClass.getLearnLanguageSetting(this);
			String preferred_lang = SharedClass
					.getPreferredLanguageSetting(this);
			// The Up arrow appears only when a learn language is already stored and differs from
			// the preferred one, with es, zh and en variants counted as the same language:
			// preferred "es_ES" with learn "es_LA" gives no arrow.
			if (!learn_lang.equals("")
					&& !(preferred_lang.startsWith("es") && learn_lang
							.startsWith("es"))
					&& !(preferred_lang.startsWith("zh") && learn_lang
							.startsWith("zh"))
					&& !(preferred_lang.startsWith("en") && learn_lang
							.startsWith("en")) && !preferred_lang.equals(learn_lang)) {
				ActionBar ab = getSupportActionBar();
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setHomeButtonEnabled(true);
			}

			// Full screen width; CountryAdapter subtracts the flag's width from it to get the tag
			// strip width.
			content_w = screen_w;

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			// One-time migration: when the stored sound_version is below 2, the extra sound files
			// of every language are deleted, using the first two characters of each array entry as
			// the language prefix, and 2 is stored so the next start skips this.
			if (2 > sp.getInt("sound_version", 0)) {
				String[] lang_array = getResources().getStringArray(
						R.array.array_language);
				for (String token : lang_array) {
					SharedClass.clearAllSoundFiles2(SharedClass
							.getExtraSoundFilePath(this,
									token.substring(0, 2)));
				}
				Editor editor = sp.edit();
				editor.putInt("sound_version", 2);
				editor.commit();
			}

			// Filled only when resolving the theme's action bar height in the large landscape
			// branch.
			TypedValue tv = new TypedValue();
			// Small screens get a vertical list; setHasFixedSize tells the RecyclerView its size
			// does not depend on the adapter's contents.
			if (!isLarge) {
				parent = (RecyclerView) findViewById(R.id.container);
				RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
						this);
				((RecyclerView) parent).setHasFixedSize(true);
				((RecyclerView) parent)
						.setItemAnimator(new DefaultItemAnimator());
				((RecyclerView) parent).setLayoutManager(mLayoutManager);
			} else {
				parent = (ViewGroup) findViewById(R.id.container);
				// In landscape each "row" is a vertical column of 4 cells, so one cell's side is
				// the screen height minus the action bar, divided by 4: 1200 px minus 112 px gives
				// 272 px.
				if (SharedClass.isLandscape(this)) {
					row_count = 4;
					content_dimension = (screen_h - getResources()
							.getDimension(R.dimen.action_bar_height))
							/ row_count;

					// The theme's actionBarSize is preferred; the dimen resource is the fallback
					// when the attribute does not resolve.
					if (getTheme().resolveAttribute(R.attr.actionBarSize, tv,
							true)) {
						content_dimension = (float) (screen_h - TypedValue
								.complexToDimensionPixelSize(tv.data,
										getResources().getDisplayMetrics()))
								/ row_count;
					} else {
						content_dimension = (screen_h - getResources()
								.getDimension(R.dimen.action_bar_height))
								/ row_count;
					}
				} else {
					// In portrait, two cells share the width: a 1600 px screen gives 800 px cells.
					row_count = 2;
					content_dimension = (float) screen_w / row_count;

				}
			}
		} catch (Exception e) {
			// Any setup failure is only logged; the activity stays open with whatever fields were
			// set before the exception.
			SharedClass.appendLog(e);
		}
		// Placed after the try, so these calls still run when setup threw, but not on the early
		// "start" redirect.
		Shadow shadow = Shadow.sharedInstance();
		shadow.showWebView(this);
		shadow.showBanner(this);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			updateUI();

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		parent = null;
		if (learn_lang_list != null)
			learn_lang_list.clear();
		learn_lang_list = null;
		if (!isLarge && country_adapter != null) {
			country_adapter.clearAll();
			country_adapter = null;
		}
		if (task != null && !task.isCancelled())
			task.cancel(true);
		task = null;
		if (download_dialog != null) {
			if (download_dialog.isShowing())
				download_dialog.cancel();
			SharedClass.unbindDrawables(download_dialog.getWindow()
					.getDecorView());
		}
		download_dialog = null;
	}

	@Override
	public void onStart() {
		// Tiles are rebuilt on every start, so settings changed elsewhere show when the screen
		// returns; the "start" redirect skips this because it already called finish.
		super.onStart();
		create = false;
		if (!getIntent().getBooleanExtra("start", false))
			updateText();
		SharedClass.appendLog("Lang Start");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		back_press = false;
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// With has_close_action the first press only shows exit_msg and arms back_press; the next
		// press falls through to finish. Without it, one press finishes with the slide transition.
		if (SharedClass.has_close_action) {
			if (!back_press) {
				back_press = true;
				Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				finish();
			}
		}
		finish();
		slideInTransition();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK && !SharedClass.pending)) {
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
		}
		back_press = false;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reloads the language settings, removes the preferred language from the learnable list, then
	 * refreshes the adapter or rebuilds the grid. For zh, en and es both regional variants are
	 * removed, so preferred "zh_Hant" drops "zh_Hans" and "zh_Hant"; any other code removes only
	 * an exact match.
	 */
	private void updateText() {
		SharedClass.loadLangSetting(this);
		if (learn_lang_list != null)
			learn_lang_list.clear();
		// The old list is emptied before it is replaced; the adapter receives the new list object
		// below.
		learn_lang_list = SharedClass.getLearnLanguagelist(this);
		learn_lang = SharedClass.getLearnLanguageSetting(this);
		preferred_lang = SharedClass.getPreferredLanguageSetting(this);
		if (preferred_lang.startsWith("zh")) {
			learn_lang_list.remove("zh_Hans");
			learn_lang_list.remove("zh_Hant");
		} else if (preferred_lang.startsWith("en")) {
			learn_lang_list.remove("en_US");
			learn_lang_list.remove("en_GB");
		} else if (preferred_lang.startsWith("es")) {
			learn_lang_list.remove("es_ES");
			learn_lang_list.remove("es_LA");
		} else
			learn_lang_list.remove(preferred_lang);
		// On small screens the adapter is created once and later only handed the new list;
		// notifyDataSetChanged redraws in both cases.
		if (!isLarge) {
			if (country_adapter == null) {
				country_adapter = new CountryAdapter(this, learn_lang_list,
						(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				((RecyclerView) parent).setAdapter(country_adapter);
			} else {
				country_adapter.updateList(learn_lang_list);
			}
			country_adapter.notifyDataSetChanged();
		} else {
			if (parent == null)
				return;
			// On large screens every row is removed and the grid is rebuilt from scratch.
			parent.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = new LinearLayout(this);

			// Portrait rows span the width; in landscape the params are replaced so each column
			// spans the height.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (SharedClass.isLandscape(this)) {
				llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
			}

			parent.addView(layout, llp);
			// The en_us flag serves as the aspect ratio for every flag in the grid.
			Drawable draw = ContextCompat.getDrawable(this, R.drawable.en_us).getConstantState()
					.newDrawable().mutate();
			// flag size for this grid, kept apart from the content_w field
			float content_h, content_w;
			// Landscape: height is the cell minus twice the top and bottom padding, times 0.8, and
			// width follows the flag ratio; with a 272 px cell, 8 px padding and a 60×40 flag:
			// (272−16−16)×0.8 = 192 high, 192/40×60 = 288 wide. Portrait: an 800 px cell gives
			// 800−16−16 = 768 wide and 768/60×40 = 512 high.
			if (SharedClass.isLandscape(this)) {
				layout.setOrientation(LinearLayout.VERTICAL);
				content_h = (content_dimension
						- parent.getPaddingTop() * 2 - parent
						.getPaddingBottom() * 2) * 0.8f;
				content_w = content_h / draw.getIntrinsicHeight()
						* draw.getIntrinsicWidth();

			} else {
				layout.setOrientation(LinearLayout.HORIZONTAL);
				content_w = content_dimension - parent.getPaddingLeft()
						* 2 - parent.getPaddingRight() * 2;
				content_h = content_w / draw.getIntrinsicWidth()
						* draw.getIntrinsicHeight();

			}
			// A new row starts at every multiple of row_count after the first: 7 languages with
			// row_count 2 start rows at 2, 4 and 6, so there are 4 rows and the last holds one
			// tile.
			for (int i = 0; i < learn_lang_list.size(); i++) {
				if (i % row_count == 0 && i > 0) {
					layout = new LinearLayout(this);
					if (SharedClass.isLandscape(this))
						layout.setOrientation(LinearLayout.VERTICAL);
					else
						layout.setOrientation(LinearLayout.HORIZONTAL);
					parent.addView(layout, llp);
				}
				try {
					// Inflated against parent only for its layout params; the tile is added to the
					// current row further down.
					View v = inflater.inflate(R.layout.flag, parent, false);
					TextView text = (TextView) v
							.findViewById(R.id.country_name);
					// The name comes from the string resource "<code lowercased>_name" and the
					// flag from the drawable with the lowercased code, so "en_US" uses
					// "en_us_name" and "en_us".
					text.setText(this.getString(SharedClass.getResource(this,
							learn_lang_list.get(i).toLowerCase() + "_name",
							"string")));
					ImageView image = (ImageView) v.findViewById(R.id.flag);

					// The flag is decoded down to the computed tile size; when decoding returns
					// null the resource is set directly at full size.
					Bitmap bitmap = SharedClass.decodeSampledBitmapFromResource(getResources(),
							SharedClass.getResource(this, learn_lang_list.get(i)
									.toLowerCase(), "drawable"), content_w, content_h);
					if (bitmap != null)
						image.setImageBitmap(bitmap);
					else
						image.setImageResource(SharedClass.getResource(this,
								learn_lang_list.get(i).toLowerCase(),
								"drawable"));
					// The tag carries the language code that the click listener reads back.
					v.setTag(learn_lang_list.get(i));
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							String lang_prefix;
							final String flang = (String) view.getTag();
							// An extra language without its sound files needs a download first.
							// Its prefix is the text before the first "_" or "-" ("zh_Hant" gives
							// "zh"), which names the two integer resources whose sum is shown in
							// the confirm message.
							if (SharedClass.isExtraLang(LanguageSetting.this,
									flang)
									&& !SharedClass.hasExtraSoundFile(
											LanguageSetting.this, flang)) {
								if (flang.contains("_"))
									lang_prefix = flang.substring(0,
											flang.indexOf("_"));
								else if (flang.contains("-"))
									lang_prefix = flang.substring(0,
											flang.indexOf("-"));
								else
									lang_prefix = flang;
								final int size_zip = getResources().getInteger(
										(SharedClass.getResource(
												LanguageSetting.this,
												lang_prefix + "_size_zipped",
												"integer")));
								final int size = getResources().getInteger(
										(SharedClass.getResource(
												LanguageSetting.this,
												lang_prefix + "_size",
												"integer")));
								// A zip already on the device skips the dialog and goes straight
								// to install; without a zip, a connection is needed for the
								// dialog, otherwise error_internet is shown.
								if (SharedClass.hasZipFile(
										LanguageSetting.this, flang)) {
									startDownload(flang);
								} else if (SharedClass
										.checkConnection(LanguageSetting.this)) {
									// start confirm dialog
									try {
										Builder confirm_download = new AlertDialog.Builder(
												LanguageSetting.this);
										// Every "$" in msg_download is replaced with the formatted
										// total of the zipped and unpacked sizes.
										confirm_download
												.setMessage(getString(R.string.msg_download)
														.replace(
																"$",
																AvailableSpaceHandler
																		.getFileString(size_zip
																				+ size)));
										confirm_download
												.setPositiveButton(
														getString(R.string.ok),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																startDownload(flang);
																dialog.dismiss();
															}
														});
										confirm_download
												.setNegativeButton(
														getString(R.string.cancel),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														});
										confirm_download.create().show();
									} catch (Exception e) {
									}
									// end confirm dialog
								} else {
									Toast.makeText(LanguageSetting.this,
											R.string.error_internet,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// Languages that are not extra or already have sounds are selected
								// at once.
								selectLang((String) view.getTag());
							}

						}
					});
					// Zero size with weight 1 along the row's axis makes all tiles of a row share
					// it equally; the margins copy the container's padding.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					if (SharedClass.isLandscape(this)) {
						params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
					}

					params.weight = 1;
					params.topMargin = parent.getPaddingTop();
					params.bottomMargin = parent.getPaddingBottom();
					params.leftMargin = parent.getPaddingLeft();
					params.rightMargin = parent.getPaddingRight();
					layout.addView(v, params);

				} catch (Exception e) {
					SharedClass.appendLog(e);
					SharedClass.appendLog(learn_lang_list.get(i) + " error");
				}
			}

			// fill the last incomplete row with a tile that scrolls back to the top
			if (learn_lang_list.size() % row_count != 0) {
				try {
					// A filler tile with the theme colour and a circular icon fills the last row
					// and shares its space equally with the leftover tiles; 7 languages with
					// row_count 2 leave 7 % 2 = 1 tile, so the filler takes the other half.
					LinearLayout null_layout = new LinearLayout(this);
					null_layout.setGravity(Gravity.CENTER);
					null_layout.setBackgroundResource(R.color.theme_color);
					ImageView image_null = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);

					// The icon sits inside margins three times the container padding.
					params.topMargin = parent.getPaddingTop() * 3;
					params.bottomMargin = parent.getPaddingBottom() * 3;
					params.gravity = Gravity.CENTER;
					image_null.setAdjustViewBounds(true);
					RoundedBitmapDrawable image_icon = RoundedBitmapDrawableFactory
							.create(getResources(), BitmapFactory
									.decodeResource(getResources(),
											R.drawable.icon_parrot));
					image_icon.setCircular(true);
					image_null.setImageDrawable(image_icon);
					null_layout.addView(image_null, params);
					null_layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// The scroller differs by orientation: a HorizontalScrollView with id
							// scroller2 in landscape, a NestedScrollView with id scroller in
							// portrait.
							if (SharedClass.isLandscape(LanguageSetting.this)) {
								((HorizontalScrollView) LanguageSetting.this
										.findViewById(R.id.scroller2))
										.smoothScrollTo(0, 0);
							} else {
								((NestedScrollView) LanguageSetting.this
										.findViewById(R.id.scroller))
										.smoothScrollTo(0, 0);
							}
						}
					});

					params = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT);
					if (SharedClass.isLandscape(this)) {
						// In landscape the filler is given the flag width so its column lines up
						// with the tiles.
						params = new LinearLayout.LayoutParams((int) content_w,
								0);
					}
					params.weight = 1;
					params.topMargin = parent.getPaddingTop();
					params.bottomMargin = parent.getPaddingBottom();
					params.leftMargin = parent.getPaddingLeft();
					params.rightMargin = parent.getPaddingRight();

					layout.addView(null_layout, params);
				} catch (Exception e) {
					SharedClass.appendLog(e);
				}
			}

		}
		// The options menu and title are refreshed after every rebuild.
		invalidateOptionsMenu();
		setTitle(R.string.app_name);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedClass.appendLog("code " + requestCode);
		if (requestCode == LEARN_SETTNG && resultCode == RESULT_OK) {
			String preferredLang = SharedClass.getPreferredLanguageSetting(this);
			String[] preLangList;
			// Get the Preferred language list
			preLangList = getResources().getStringArray(
					R.array.array_preferred_language_old);
			int i;
			boolean match = false;
			for (i = 0; i < preLangList.length; i++) {
				if (preLangList[i].equals(preferredLang)) {
					if (preferredLang.startsWith("zh"))
						new Thread( new MessageRunnable(this, "prefer_lang",
								preferredLang, new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
							}
						})).start();
					else
						new Thread( new MessageRunnable(this, "prefer_lang",
								preferredLang.substring(0, 2), new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
							}
						})).start();
					 match = true;
					break;
				} else if (preLangList[i].startsWith("es") && preferredLang.startsWith("es")){
					new Thread(new MessageRunnable(this, "prefer_lang",
							"es", new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
						}
					})).start();
					match = true;
					break;
				} else if (preLangList[i].startsWith("en") && preferredLang.startsWith("en")){
					new Thread(new MessageRunnable(this, "prefer_lang",
							"en", new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
						}
					})).start();
					match = true;
					break;
				}
			}
			if(!match)
				new Thread(new MessageRunnable(this, "prefer_lang",
						"en", new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
					}
				})).start();
			// The tiles are rebuilt because the preferred language decides which language is left
			// out.
			updateText();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.language_options, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu item's title is reset to select_language each time the menu is prepared.
		MenuItem item = menu.findItem(R.id.language_option);

		item.setTitle(R.string.select_language);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The language item opens WheelDialog expecting a result under LEARN_SETTNG; the home
		// button acts like back.
		switch (item.getItemId()) {
		case R.id.language_option:
			Intent i = new Intent(this, WheelDialog.class);
			startActivityForResult(i, LEARN_SETTNG);
			return true;
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows the reused spinner, then runs installRunnable on a new thread; its outcome comes back
	 * through downloadHandler.
	 */
	private void startDownload(final String lang) {
		if (loading_dialog == null) {
			loading_dialog = ProgressDialog.show(LanguageSetting.this, "",
					getResources().getString(R.string.loading), true);
			
		}
		loading_dialog.show();
		new Thread(new installRunnable(this, lang)).start();
	}

	/**
	 * Tries each domain in array_cloud in order and returns the first URL that answers HTTP 200,
	 * or "" when none do. The default URL is domain + prefix + "_pic.jpg"; domains containing
	 * either of two markers instead use a string resource named "<marker>_<prefix>" with spaces
	 * turned into %20. A failing domain is printed and the next one is tried.
	 */
	private String getDownloadLink(String lang) {
		String prefix;
		if (lang.contains("_"))
			prefix = lang.substring(0, lang.indexOf("_"));
		else if (lang.contains("-"))
			prefix = lang.substring(0, lang.indexOf("-"));
		else
			prefix = lang;
		HttpsURLConnection https_con;
		HttpURLConnection con;
		URL url;
		String path;
		for (String domain : getResources().getStringArray(R.array.array_cloud)) {
			try {
				path = domain + prefix + "_pic.jpg";
				if (domain.contains("softlayer"))
					path = getResources().getString(
							SharedClass.getResource(this, "softlayer_"
									+ prefix, "string")).replace(" ", "%20");
				else if (domain.contains("dropbox"))
					path = getResources().getString(
							SharedClass.getResource(this, "dropbox_" + prefix,
									"string")).replace(" ", "%20");
				SharedClass.appendLog(path + " U");
				url = new URL(path);
				if (path.startsWith("https")) {
					https_con = (HttpsURLConnection) url.openConnection();
					// "Connection: close" asks the server not to keep the connection open, since
					// only the status code is read here.
					https_con.setRequestProperty("Connection", "close");
					https_con.connect();
					SharedClass.appendLog(path + " " + https_con.getResponseCode());
					if (https_con.getResponseCode() == HttpURLConnection.HTTP_OK)
						return path; // file found
				} else {
					con = (HttpURLConnection) url.openConnection();
					con.setRequestProperty("Connection", "close");
					con.connect();
					SharedClass.appendLog(path + " " + con.getResponseCode());
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
						return path; // file found
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Moves lang to the front of the stored learn list, removing its old position so it appears
	 * once, saves it as the current learn language, reports it, sends tracker events and restarts
	 * Phrasebook in a new cleared task.
	 */
	private void selectLang(String lang) {
		ArrayList<String> langs = SharedClass.getLearnLanguagelist(this);
		langs.remove(lang);
		langs.add(0, lang);
		SharedClass.setLearnLanguageList(this, langs);
		SharedClass.setLearnLanguage(this, lang);
		// Any failure while collecting or reporting, such as phrasebean being null, is swallowed
		// so the selection still completes below.
		try {
			CategoryBean[] categories = SharedClass.phrasebean
					.getCategoryBeanArray();
			String scenarioIds = "";
			// Joins the ids of scenarios unlocked for lang with "|": unlocked ids 3 and 7 give
			// "3|7", reported for "es_LA" as "es|3|7".
			for (int i = 0; i < categories.length; i++) {
				ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
				for (int j = 0; j < scenarios.length; j++) {
					// collect the ids of the scenarios unlocked for this language
					if (scenarios[j].getUnlock(lang)) {
						if (scenarioIds.length() > 0)
							scenarioIds = scenarioIds + "|";
						scenarioIds = scenarioIds + scenarios[j].getSid();
					}
				}
			}
			String[] lang_old = getResources().getStringArray(
					R.array.array_language_old);
			// Uses the same zh, exact and prefix rules as onActivityResult, but a code with no
			// match in array_language_old is not reported at all.
			for (int i = 0; i < lang_old.length; i++) {
				if (lang_old[i].equals(lang)) {
					if (lang.startsWith("zh"))
						new Thread(new MessageRunnable(this, "learn_lang", lang + "|" + scenarioIds,
								new Handler() {
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
									}
								})).start();
					else {
						new Thread( new MessageRunnable( this, "learn_lang", lang.substring(0, 2) + "|" + scenarioIds,
								new Handler() {
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
									}
								})).start();
					}
					break;
				} else if (lang_old[i].startsWith("es") && lang.startsWith("es")){
					new Thread(new MessageRunnable(this, "learn_lang", "es|" + scenarioIds,
							new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
						}
					})).start();
					break;
				} else if (lang_old[i].startsWith("en") && lang.startsWith("en")){
					new Thread(new MessageRunnable(this, "learn_lang", "en|" + scenarioIds,
							new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
						}
					})).start();
					break;
				}
			}
		} catch (Exception e) {
		}
		try {
			// preferred_lang is the value read by the last updateText.
			sendTrackerEvent("Language Preference", "User Language", preferred_lang);
			sendTrackerEvent("Language Preference", "Learn Language", lang);
			sendTrackerEvent("Language Pattern", preferred_lang, lang);
		} catch (Exception e) {
		}
		Intent intent = new Intent(this, Phrasebook.class);
		// first_page false tells Phrasebook not to treat this start as its first page.
		intent.putExtra("first_page", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		slideInTransition();
	}

	private void updateUI() {
	}

	/**
	 * Runs off the main thread and decides where the zip goes, where sounds go and which link to
	 * use, then posts the result to downloadHandler.
	 */
	private class installRunnable implements Runnable {
		Context c;
		String lang, lang_prefix;

		/**
		 * The prefix is the code before the first "_" or "-"; a code with neither stays whole.
		 */
		public installRunnable(Context c, String lang) {
			this.c = c;
			this.lang = lang;
			lang_prefix = lang;
			if (lang_prefix.contains("_"))
				lang_prefix = lang_prefix.substring(0,
						lang_prefix.indexOf("_"));
			else if (lang_prefix.contains("-"))
				lang_prefix = lang_prefix.substring(0,
						lang_prefix.indexOf("-"));
		}

		public void run() {
			boolean start = false;
			String path = "", message = "", sound_path = "", download_link = "";
			// Three cases: a zip already present is reused and starts only when a sound path can
			// be set; with a connection a link is looked up; otherwise the no-internet text is
			// returned.
			if (SharedClass.hasZipFile(c, lang)) {
				path = SharedClass.getZipFile(c, lang);
				sound_path = SharedClass.setSoundPath(c, lang);
				if (sound_path.length() != 0)
					start = true;
			} else if (SharedClass.checkConnection(c)) {
				// get downloadLink
				download_link = getDownloadLink(lang);
				SharedClass.appendLog(download_link);
				// When no domain serves the file, the failure is sent to the stats URL with domain
				// "FAIL" and the download error text is returned; start stays false.
				if (download_link.length() == 0) {
					final String manufacturer = Build.MANUFACTURER;
					final String model = Build.MODEL;
					// If the model name already begins with the manufacturer, only the capitalized
					// model is used; otherwise "Manufacturer model".
					final String phoneModel = model.startsWith(manufacturer) ? SharedClass
							.capitalize(model)
							: SharedClass.capitalize(manufacturer) + " "
									+ model;

					final int size_zip = getResources().getInteger(
							(SharedClass.getResource(LanguageSetting.this,
									lang_prefix + "_size_zipped", "integer")));
					// report the failed lookup to the stats server
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");

						sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
						// The device id is the build serial, or the Android id when the serial
						// reads "unknown".
						String device_id = Build.SERIAL;
						if ("unknown".equals(Build.SERIAL))
							device_id = Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID);
						// Country is the SIM ISO code if it has two letters, else the network ISO
						// code on non-CDMA phones, else the default_country captured in onCreate;
						// codes are uppercased with Locale.US.
						String country = SharedClass.default_country;
						try {
							String tel_country = null;
							TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
							tel_country = manager.getSimCountryIso();
							if (tel_country != null && tel_country.length() == 2) {
								country = tel_country.toUpperCase(Locale.US);
							} else {
								if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
									tel_country = manager.getNetworkCountryIso();
									if (tel_country != null && tel_country
											.length() == 2) {
										country = tel_country
												.toUpperCase(Locale.US);
									}
								}
							}
						} catch (Exception e) {
							// remain with default locale country code
							e.printStackTrace();
						}
						try {
							// The time is formatted in GMT and URL-encoded; reading
							// getResponseCode is what actually sends the GET.
							HttpURLConnection connection = (HttpURLConnection) new URL(
									getString(R.string.cloud_stat)
											+ "package="
											+ getPackageName()
											+ "&time="
											+ URLEncoder.encode(sdf.format(
													new Date()), "UTF-8")
											+ "&lang=" + lang + "&domain="
											+ "FAIL" + "&size=" + size_zip
											+ "&os=android" + "&country="
											+ country + "&id="
											+ URLEncoder.encode(device_id + " "
													+ phoneModel, "UTF-8"))
									.openConnection();
							connection.setReadTimeout(SharedClass.session_timeout);
							connection.setConnectTimeout(SharedClass.socket_timeout);
							connection.setRequestMethod("GET");
							// The agent keeps "Mozilla/5.0 " plus http.agent from its first "(";
							// without a "(", substring throws and the catch skips the report.
							connection.addRequestProperty(
									"User-Agent",
									"Mozilla/5.0 "
											+ System.getProperty("http.agent")
													.substring(
															System.getProperty(
																	"http.agent")
																	.indexOf(
																			"(")));
							SharedClass.appendLog("Log response "
									+ connection.getResponseCode());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					message = getString(R.string.msg_download_error);
				} else {

					// try to get zip path
					path = SharedClass.setZipPath(c, lang);
					if (path.length() == 0) {
						// try the alternative zip path
						path = SharedClass.setZipPath2(c, lang);
						if (path.length() == 0) {
							// no space available
							message = c.getString(R.string.msg_no_space);
						} else
							start = true;

					} else {
						sound_path = SharedClass.setSoundPath(c, lang, path);
						start = true;
					}
				}
			} else {
				message = getString(R.string.error_internet);
			}
			// These keys must match those downloadHandler reads when building CheckSoundSizeTask.
			Bundle bundle = new Bundle();
			bundle.putBoolean("start", start);
			bundle.putString("msg", message);
			bundle.putString("lang", lang);
			bundle.putString("zip_path", path);
			bundle.putString("sound_path", sound_path);
			bundle.putString("download_link", download_link);
			Message msg = new Message();
			msg.setData(bundle);
			downloadHandler.sendMessage(msg);

		}
	}

	/**
	 * Extracts each entry to destPath + entry name, so destPath must end with a separator. Entries
	 * that resolve outside the destination are skipped, directory entries are created, file
	 * entries are written over any existing file, and one entry's failure is printed without
	 * stopping the rest.
	 */
	private class unzipRunnable implements Runnable {
		String zipPath, destPath;

		public unzipRunnable(String mZipPath, String mDestPath) {
			zipPath = mZipPath;
			destPath = mDestPath;
		}

		@Override
		public void run() {
			try (ZipInputStream zis = new ZipInputStream(
						new BufferedInputStream(new FileInputStream(zipPath)))) {
				ZipEntry ze;
				int count;
				byte[] buffer = new byte[1024];
				File destDir = new File(destPath);
				while ((ze = zis.getNextEntry()) != null) {
					String filename = ze.getName();
					File target = new File(destPath + filename);
					// The canonical check rejects names such as "../x" that would land outside
					// destPath.
					if (!isInsideFolder(destDir, target)) {
						zis.closeEntry();
						continue;
					}

					// directory entries are created instead of written
					if (ze.isDirectory()) {
						target.mkdirs();
						continue;
					}
					// A file entry is written only if its parent directory already exists;
					// otherwise the stream fails and the catch skips that entry.
					try (FileOutputStream fout = new FileOutputStream(target)) {

						while ((count = zis.read(buffer)) != -1) {
							fout.write(buffer, 0, count);
						}

						zis.closeEntry();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Accepts the base itself or any path under base plus a separator; adding the separator
		 * keeps "/a/b" from accepting "/a/bc".
		 */
		private boolean isInsideFolder(File base, File target) throws IOException {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		}

	}
	/**
	 * Copies the connection's body into filePath in 20460-byte chunks; on an exception it prints
	 * it and stops, leaving a partial file that the polling task detects once this thread has
	 * ended.
	 */
	private class downloadRunnable implements Runnable { 
		URLConnection con;
		String filePath;
		public downloadRunnable(URLConnection con, String file_path){
			this.con = con;
			filePath = file_path;
		}
		@Override
		public void run() {
			try {
                if (this.con != null) {
                    int count;
                    this.con.getContentLength();
                    InputStream instr = con.getInputStream();
                    OutputStream ostr = new FileOutputStream(filePath);
                    byte[] buffer = new byte[20460];
                    while ((count = instr.read(buffer)) != -1) {
                        ostr.write(buffer, 0, count);
                    }
                    ostr.flush();
                    ostr.close();
                    instr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		
	}
	/**
	 * Runs the download and extraction phases in doInBackground, feeds progress to download_dialog
	 * through onProgressUpdate and downloadProgressHandler, and selects the language or shows an
	 * error in onPostExecute.
	 */
	class CheckSoundSizeTask extends AsyncTask<Void, Integer, Boolean> {
		String lang, lang_prefix, zip_path, sound_path, link;

		public CheckSoundSizeTask(String lang, String zip_path,
				String sound_path, String link) {
			this.lang = lang;
			// The local file name uses the full code plus "_pic.jpg", while the remote name uses
			// only the prefix.
			this.zip_path = zip_path + lang + "_pic.jpg";
			this.sound_path = sound_path;
			this.link = link;
			this.lang_prefix = lang;
			if (lang_prefix.contains("_"))
				lang_prefix = lang_prefix.substring(0,
						lang_prefix.indexOf("_"));
			else if (lang_prefix.contains("-"))
				lang_prefix = lang_prefix.substring(0,
						lang_prefix.indexOf("-"));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File f;
			try {
				f = new File(zip_path);
				final int size = getResources().getInteger(
						(SharedClass.getResource(LanguageSetting.this,
								lang_prefix + "_size_zipped", "integer")));
				// An empty link means installRunnable reused a zip already on the device, so the
				// download phase is skipped.
				if (link.length() > 0) {
					// report the download to the stats server
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						final String manufacturer = Build.MANUFACTURER;
						final String model = Build.MODEL;
						final String phoneModel = model.startsWith(manufacturer) ? SharedClass
								.capitalize(model)
								: SharedClass.capitalize(manufacturer) + " "
										+ model;
						sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
						String device_id = Build.SERIAL;
						if ("unknown".equals(Build.SERIAL))
							device_id = Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID);
						// Same country fallback order as in installRunnable: SIM, then network on
						// non-CDMA phones, then default_country.
						String country = SharedClass.default_country;
						try {
							String tel_country = null;
							TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
							tel_country = manager.getSimCountryIso();
							if (tel_country != null && tel_country.length() == 2) {
								country = tel_country.toUpperCase(Locale.US);
							} else {
								if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
									tel_country = manager.getNetworkCountryIso();
									if (tel_country != null && tel_country
											.length() == 2) {
										country = tel_country
												.toUpperCase(Locale.US);
									}
								}
							}
						} catch (Exception e) {
							// remain with default locale country code
							e.printStackTrace();
						}
						try {
							// The reported domain is the link up to "<prefix>_pic.jpg", so
							// "<base>zh_pic.jpg" reports "<base>"; when the link lacks that text,
							// substring throws and the catch skips the report.
							HttpURLConnection connection = (HttpURLConnection) new URL(
									getString(R.string.cloud_stat)
											+ "package="
											+ getPackageName()
											+ "&time="
											+ URLEncoder.encode(sdf.format(
													new Date()), "UTF-8")
											+ "&lang="
											+ lang
											+ "&domain="
											+ URLEncoder.encode(link.substring(
													0,
													link.indexOf(lang_prefix
															+ "_pic.jpg")),
													"UTF-8") + "&size=" + size
											+ "&os=android" + "&country="
											+ country + "&id="
											+ URLEncoder.encode(device_id + " "
													+ phoneModel, "UTF-8"))
									.openConnection();
							connection.setReadTimeout(SharedClass.session_timeout);
							connection.setConnectTimeout(SharedClass.socket_timeout);
							connection.setRequestMethod("GET");
							connection.addRequestProperty(
									"User-Agent",
									"Mozilla/5.0 "
											+ System.getProperty("http.agent")
													.substring(
															System.getProperty(
																	"http.agent")
																	.indexOf(
																			"(")));
							SharedClass.appendLog("Log response "
									+ connection.getResponseCode());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					try{
						URL url = new URL(link);
						Thread downloadTask;
						if (link.startsWith("https")) {
							HttpsURLConnection con = (HttpsURLConnection) url
									.openConnection();
							con.setReadTimeout(SharedClass.session_timeout);
							con.setConnectTimeout(SharedClass.socket_timeout);
							con.setRequestMethod("GET");
							con.addRequestProperty("User-Agent",
									"Mozilla/5.0 "
											+ System.getProperty("http.agent")
													.substring(
															System.getProperty(
																	"http.agent")
																	.indexOf(
																			"(")));
							// A non-200 answer ends the task with false, which shows the download
							// error toast.
							if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
								return false;
							}
							// The body is copied on its own thread while this background thread
							// polls the file's size.
							downloadTask = new Thread(new downloadRunnable(con,zip_path));
							downloadTask.start();

						} else {
							HttpURLConnection con = (HttpURLConnection) url
									.openConnection();
							con.setReadTimeout(SharedClass.session_timeout);
							con.setConnectTimeout(SharedClass.socket_timeout);
							con.setRequestMethod("GET");
							con.addRequestProperty("User-Agent",
									"Mozilla/5.0 "
											+ System.getProperty("http.agent")
													.substring(
															System.getProperty(
																	"http.agent")
																	.indexOf(
																			"(")));
							if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
								return false;
							}
							downloadTask = new Thread(new downloadRunnable(con,zip_path));
							downloadTask.start();
						}
						// Progress max is the expected size in KB: 5242880 bytes gives 5120, shown
						// as "%1d KB / %2d KB".
						if (download_dialog != null) {
							publishProgress(0);
							Bundle bundle = new Bundle();
							bundle.putString("msg",
									getString(R.string.downloading));
							Message msg1 = new Message();
							msg1.setData(bundle);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								download_dialog
										.setProgressNumberFormat("%1d KB / %2d KB");
							download_dialog.setMax((int) ((size * 1.0) / 1024.0)); // set progress max
							downloadProgressHandler.sendMessage(msg1);
						}

					// wait until the downloaded file reaches the expected size, or the download thread
					// ends short of it
					while (true) {
						publishProgress((int) ((f.length() * 1.0) / 1024.0));
						if (isCancelled())
							return false;
						// Completion is judged by length reaching the size resource, not by the
						// thread ending; a file at least that large counts as done.
						if (f.length() >= size)
							break;
						// A finished download thread with a short file means the transfer failed.
						if (!downloadTask.isAlive() && f.length() < size)
							return false;
					}
					}catch(Exception e){
						e.printStackTrace();
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			int size;
			Thread unzipTask;
			try {
				// Computes the sound path here when installRunnable used the alternative zip path
				// and left it empty.
				if (sound_path.length() == 0)
					sound_path = SharedClass.setSoundPath(LanguageSetting.this,
							lang);
				if (sound_path.length() == 0)
					return false;

				// The dialog is closed before extraction; downloadProgressHandler shows it again
				// with the copying text.
				if (download_dialog.isShowing())
					download_dialog.cancel();
				f = new File(sound_path);
				if (!f.exists())
					f.mkdirs();
				try {
					// The entry count becomes the extraction target; a file that does not open as
					// a zip ends the task with false.
					ZipFile zipFile = new ZipFile(zip_path);
					size = zipFile.size();
					zipFile.close();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				unzipTask = new Thread(new unzipRunnable(zip_path,sound_path));
				unzipTask.start();
				if (download_dialog != null) {
					publishProgress(0);
					Bundle bundle = new Bundle();
					bundle.putString("msg", getString(R.string.copying));
					Message msg1 = new Message();
					msg1.setData(bundle);
					downloadProgressHandler.sendMessage(msg1);
					// Progress max becomes the entry count and the null format removes the KB
					// text.
					download_dialog.setMax(size); // set progress max
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						download_dialog
								.setProgressNumberFormat(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// wait until every zip entry has been extracted
			try {
				// Extraction is complete only when the number of names directly inside sound_path
				// reaches the archive's entry count. The loop exits only on that, on cancellation,
				// when the unzip thread has ended short of that count, or when f.list() fails and
				// the catch returns false.
				while (true) {
					publishProgress(f.list().length);
					if (isCancelled())
						return false;
					if (f.list().length >= size)
						return true;
					if (!unzipTask.isAlive() && f.list().length < size)
						return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (download_dialog != null)
				download_dialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (download_dialog.isShowing())
				download_dialog.cancel();
			if (result) {

				try {
					selectLang(lang);
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(LanguageSetting.this,
						getString(R.string.msg_download_error),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Caches the name, flag and tag views of one inflated flag layout.
	 */
	class CountryViewHolder extends RecyclerView.ViewHolder {

		TextView text;
		ImageView flag, flag_tag;

		public CountryViewHolder(View itemView) {

			super(itemView);
			text = (TextView) itemView.findViewById(R.id.country_name);
			flag = (ImageView) itemView.findViewById(R.id.flag);
			flag_tag = (ImageView) itemView.findViewById(R.id.flag_tag);

		}
	}

	/**
	 * List adapter for small screens; the tag strip bitmap is scaled once in the constructor and
	 * shared by every row.
	 */
	public class CountryAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<String> country;
		private Activity mContext;
		private LayoutInflater inflater;
		Drawable flag_tag;
		int sizeX, sizeY, sizeY_flag, padding;
		float phoneDensity;

		public CountryAdapter(Activity context, ArrayList<String> country_list,
				LayoutInflater inflate) {
			country = country_list;
			mContext = context;
			inflater = inflate;
			// sizeY is the tag height; the flag height is the tag height minus one large margin,
			// or minus 1.8 margins when isLarge.
			sizeY = (int) mContext.getResources().getDimension(
					R.dimen.tag_height);
			Drawable draw = ContextCompat.getDrawable(mContext, R.drawable.en_us).getConstantState()
					.newDrawable().mutate();
			float layout_scale;

			sizeY_flag = (int) (mContext.getResources().getDimension(R.dimen.tag_height) - mContext.getResources().getDimension(
					R.dimen.content_margin_large));
			if (isLarge) {
				sizeY_flag = (int) (mContext.getResources().getDimension(R.dimen.tag_height) - mContext
						.getResources().getDimension(
								R.dimen.content_margin_large) * 1.8f);

			}

			// The flag width at that height is subtracted from content_w to get the tag width: tag
			// 120, margin 24 gives a 96 px flag; a 60×40 drawable scales by 2.4 to 144 px, so a
			// 1080 px content_w leaves sizeX 936.
			layout_scale = (float) sizeY_flag / draw.getIntrinsicHeight();
			sizeX = (int) (content_w - draw.getIntrinsicWidth()
					* layout_scale);
			Bitmap image = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.flag_tag
				).getConstantState()
				.newDrawable().mutate()).getBitmap();
			SharedClass.appendLog(sizeX + " " + sizeY);
			// The flag_tag bitmap is stretched to sizeX by sizeY; false turns off filtering during
			// scaling.
			image = Bitmap.createScaledBitmap(image, sizeX, sizeY, false);
			flag_tag = new BitmapDrawable(mContext.getResources(), image);
		}

		/**
		 * Only replaces the reference; the caller must call notifyDataSetChanged, as updateText
		 * does.
		 */
		public void updateList(ArrayList<String> country_list) {
			country = country_list;
		}

		public String getItem(int position) {
			return country.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they shift whenever the list changes.
			return position;
		}

		@Override
		public CountryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

			return new CountryViewHolder(LayoutInflater
					.from(viewGroup.getContext()).inflate(R.layout.flag,
							viewGroup, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			final String current_country_c = country.get(position);
			try {

				// The left area is set to sizeX on every bind so the tag fills the width the flag
				// does not use.
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ((CountryViewHolder) viewHolder).itemView
						.findViewById(R.id.left).getLayoutParams();
				llp.width = sizeX;
				((CountryViewHolder) viewHolder).itemView.findViewById(
						R.id.left).setLayoutParams(llp);
				((CountryViewHolder) viewHolder).text.setText(LanguageSetting.this
						.getString(SharedClass.getResource(mContext,
								current_country_c.toLowerCase() + "_name",
								"string")));
				ImageView image = ((CountryViewHolder) viewHolder).flag;
				((CountryViewHolder) viewHolder).flag_tag
						.setImageDrawable(flag_tag);

				// The flag height is fixed to sizeY_flag, and the bitmap is decoded for the width
				// left after the tag strip, screen_w − sizeX.
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) image
						.getLayoutParams();
				rlp.height = sizeY_flag;
				image.setLayoutParams(rlp);

				Bitmap bitmap = SharedClass.decodeSampledBitmapFromResource(mContext.getResources(),
						SharedClass.getResource(mContext, current_country_c
								.toLowerCase(), "drawable"), screen_w - sizeX, sizeY_flag);
				if (bitmap != null)
					image.setImageBitmap(bitmap);
				else
					image.setImageResource(SharedClass.getResource(mContext,
							current_country_c.toLowerCase(), "drawable"));
				viewHolder.itemView.setTag(current_country_c);
				// Same download-or-select logic as the large-screen grid tiles in updateText.
				viewHolder.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						String lang_prefix;
						final String flang = (String) view.getTag();
						if (SharedClass.isExtraLang(LanguageSetting.this,
								flang)
								&& !SharedClass.hasExtraSoundFile(
										LanguageSetting.this, flang)) {
							if (flang.contains("_"))
								lang_prefix = flang.substring(0,
										flang.indexOf("_"));
							else if (flang.contains("-"))
								lang_prefix = flang.substring(0,
										flang.indexOf("-"));
							else
								lang_prefix = flang;
							final int size_zip = getResources().getInteger(
									(SharedClass.getResource(
											LanguageSetting.this, lang_prefix
													+ "_size_zipped",
											"integer")));
							final int size = getResources().getInteger(
									(SharedClass.getResource(
											LanguageSetting.this, lang_prefix
													+ "_size", "integer")));
							if (SharedClass.hasZipFile(LanguageSetting.this,
									flang)) {
								startDownload(flang);
							} else if (SharedClass
									.checkConnection(LanguageSetting.this)) {
								// start confirm dialog
								try {
									Builder confirm_download = new AlertDialog.Builder(
											LanguageSetting.this);
									confirm_download.setMessage(getString(
											R.string.msg_download).replace(
											"$",
											AvailableSpaceHandler
													.getFileString(size_zip
															+ size)));
									confirm_download.setPositiveButton(
											getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													startDownload(flang);
													dialog.dismiss();
												}
											});
									confirm_download.setNegativeButton(
											getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									confirm_download.create().show();
								} catch (Exception e) {
								}
								// end confirm dialog
							} else {
								Toast.makeText(LanguageSetting.this,
										R.string.error_internet,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							selectLang((String) view.getTag());
						}

					}
				});

			} catch (Exception e) {
				SharedClass.appendLog(e);
				SharedClass.appendLog(current_country_c
						+ " error");
			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 after clearAll has set the list to null.
			return country != null ? country.size() : 0;
		}

		/**
		 * The list cleared here is the same object updateText passed in, so clearing it also
		 * empties the activity's learn_lang_list if that field still holds it.
		 */
		public void clearAll() {
			mContext = null;
			if (country != null && country.size() > 0)
				country.clear();
			country = null;
			inflater = null;
			flag_tag = null;
		}

	}

}
