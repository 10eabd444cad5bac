/*
 * Shows the premium upgrade screen as a dialog-style activity and reports the user's choice to the
 * activity that started it. onCreate reads the intent extras ("has_ads", "currency", "lang",
 * "price", "price_num", "price2", "price_num2", "scenario") to fill three option buttons and three
 * feature rows. Each button finishes with RESULT_OK and an "action" code, and it copies "scenario"
 * when present. On screens that are not large, a one-shot layout listener stretches the title area
 * and the buttons to fill the scroll view. It also writes the default locale into SharedClass
 * fields.
 */
package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class InAppDialog2 extends DialogActivityClass{
	int view_h=0;
	/**
	 * Set from the "has_ads" extra in onCreate; when false the watch-ad button is hidden and large
	 * screens may lock orientation.
	 */
	boolean has_ads=true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The system locale is recorded into SharedClass only once, and before super.onCreate
		// runs.
		if(!SharedClass.get_default_lang) {
			SharedClass.default_lang = Locale.getDefault().toString();
			SharedClass.default_country = Locale.getDefault().getCountry();
			SharedClass.get_default_lang = true;
		}
		super.onCreate(savedInstanceState);

		// A missing extra falls back to true, so the watch-ad button stays visible unless the
		// caller passes false.
		has_ads=getIntent().getBooleanExtra("has_ads", true);
		setContentView(R.layout.iap_dialog);
		// SCREEN_ORIENTATION_LOCKED exists only from API 18 (JELLY_BEAN_MR2), hence the version
		// check alongside the ad and screen-size conditions.
		if(!has_ads&&isLarge&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}

		setContentView(R.layout.iap_dialog);


		setActionBar();
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			findViewById(R.id.shading).setVisibility(View.VISIBLE);
		}
		setTitle(getString(R.string.upgrade_to_premium));

		// Decodes the parrot bitmap and wraps it in a drawable clipped to a circle by
		// setCircular(true).
		RoundedBitmapDrawable roundIcon = RoundedBitmapDrawableFactory.create(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.icon_parrot));
		roundIcon.setCircular(true);
		((ImageView)findViewById(R.id.icon)).setImageDrawable(roundIcon);


		View btn_watch_ad=findViewById(R.id.btn_watch_ad);
		TextView tv=(TextView) btn_watch_ad.findViewById(R.id.bottom_text);
		tv.setText(R.string.ads_unlock);
		tv.setVisibility(View.VISIBLE);
		// setText with a resource id resolves the string first, so reading it back and setting the
		// uppercase copy is what capitalises localized text.
		tv.setText(tv.getText().toString().toUpperCase());

		tv=(TextView) btn_watch_ad.findViewById(R.id.desc);
		tv.setText(R.string.one_time);
		tv.setVisibility(View.VISIBLE);

		tv=(TextView) btn_watch_ad.findViewById(R.id.details);

		tv.setText(R.string.trial);
		tv.setVisibility(View.VISIBLE);
		tv.setText(tv.getText().toString().toUpperCase());
		tv=(TextView) btn_watch_ad.findViewById(R.id.price);
		tv.setText(R.string.free);
		tv.setVisibility(View.VISIBLE);
		// Watching an ad reports action 1; the caller receives any "scenario" extra back
		// unchanged.
		btn_watch_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putInt("action",1);
				if(getIntent().getStringExtra("scenario")!=null) {
					SharedClass.appendLog("openScenario " + getIntent().getStringExtra("scenario"));
					extras.putString("scenario", getIntent().getStringExtra("scenario"));
				}
				intent.putExtras(extras);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		// The button is fully set up before being hidden, so the resize listener below can still
		// measure it.
		if(!has_ads) {
			btn_watch_ad.setVisibility(View.GONE);
		}

		final View btn_upgrade_single=findViewById(R.id.btn_upgrade_single);
		String currency="";
		// With no currency extra the formatter keeps the default locale's currency.
		if(getIntent().getStringExtra("currency")!=null){
			currency=getIntent().getStringExtra("currency");
		}
		NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
		if(currency.length()>0){
			// Currency.getInstance throws IllegalArgumentException for a code that is not ISO
			// 4217, so callers must pass a valid code or nothing.
			Currency cur=Currency.getInstance(currency);
			currencyFormatter.setCurrency(cur);
		}

		double price2=0;
		// The single-language option appears only when a "lang" extra is given; otherwise price2
		// stays 0 and the savings text further down is never built.
		if(getIntent().getStringExtra("lang")!=null) {
			TextView price = (TextView) btn_upgrade_single.findViewById(R.id.price);
			price.setText(R.string.check_price);
			// The "price2" string only gates display; the number shown comes from the "price_num2"
			// double, formatted in the chosen currency.
			if (getIntent().getStringExtra("price2") != null && !getIntent().getStringExtra("price2").equals("")) {
				price2 = getIntent().getDoubleExtra("price_num2", 0);
				price.setText(currencyFormatter.format(price2));
			}
			price.setVisibility(View.VISIBLE);
			tv = (TextView) btn_upgrade_single.findViewById(R.id.desc);
			tv.setText(getString(R.string.upgrade_price).replace("%", ""));
			tv.setVisibility(View.VISIBLE);
			tv = (TextView) btn_upgrade_single.findViewById(R.id.bottom_text);
			tv.setText(R.string.promo_text);
			tv.setVisibility(View.VISIBLE);
			tv.setText(tv.getText().toString().toUpperCase());
			tv = (TextView) btn_upgrade_single.findViewById(R.id.details);
			// The first two letters of "lang", lowercased, select a string resource, e.g. "fr_FR"
			// gives "fr_name"; "lang" must have at least two characters or substring throws.
			String lang_detail = getString(SharedClass.getResource(this, getIntent().getStringExtra("lang").substring(0, 2).toLowerCase() + "_name", "string"));
			tv.setText(lang_detail);
			tv.setVisibility(View.VISIBLE);
			tv.setText(tv.getText().toString().toUpperCase());

			// Buying one language reports action 3.
			btn_upgrade_single.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putInt("action", 3);
					if (getIntent().getStringExtra("scenario") != null) {
						SharedClass.appendLog("openScenario " + getIntent().getStringExtra("scenario"));
						extras.putString("scenario", getIntent().getStringExtra("scenario"));
					}
					intent.putExtras(extras);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		}else{
			btn_upgrade_single.setVisibility(View.GONE);
		}

		final View btn_upgrade_all=findViewById(R.id.btn_upgrade_all);
		TextView price=(TextView) btn_upgrade_all.findViewById(R.id.price);
		price.setText(R.string.check_price);
		double price_num=0;
		// As with the single option, the "price" string only gates reading the numeric "price_num"
		// extra.
		if(getIntent().getStringExtra("price")!=null&&!getIntent().getStringExtra("price").equals("")) {
			price_num=getIntent().getDoubleExtra("price_num", 0);
		}
		// Per-language cost of the bundle: price_num divided by the number of entries in
		// array_language_product, e.g. 20.0 over 10 languages gives 2.0.
		double each=price_num/(getResources().getStringArray(R.array.array_language_product).length);
		SharedClass.appendLog(price_num + " " + each + " " + (getResources().getStringArray(R.array.array_language_product).length));
		price.setText(R.string.check_price);
		// A zero or negative price keeps the check_price placeholder instead of showing a
		// formatted amount.
		if(price_num > 0){
			price.setText(currencyFormatter.format(price_num));
		}
		price.setVisibility(View.VISIBLE);
		tv=(TextView) btn_upgrade_all.findViewById(R.id.desc);
		tv.setText(getString(R.string.upgrade_price).replace("%", "").trim());
		tv.setVisibility(View.VISIBLE);
		tv=(TextView) btn_upgrade_all.findViewById(R.id.bottom_text);
		tv.setText(R.string.promo_text);
		// Savings are computed against the single-language price, e.g. each 2.0 and price2 5.0
		// give (1 - 0.4) * 100 = "60%", which replaces "%" in the save string and is followed by
		// the per-language price.
		if(each>0&&price2>0) {
			tv.setText(getString(R.string.save).replace("%", String.format("%.0f", (1 - (each / price2)) * 100) + "%") + " | " + currencyFormatter.format(each) + " " + getString(R.string.discount));
		}
		tv.setVisibility(View.VISIBLE);
		tv.setText(tv.getText().toString().toUpperCase());
		tv=(TextView) btn_upgrade_all.findViewById(R.id.details);
		tv.setText(R.string.all_lang);
		tv.setVisibility(View.VISIBLE);
		tv.setText(tv.getText().toString().toUpperCase());

		// Only the all-languages button hides its price_desc line.
		tv=(TextView) btn_upgrade_all.findViewById(R.id.price_desc);
		tv.setVisibility(View.GONE);

		// Buying all languages reports action 2.
		btn_upgrade_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putInt("action",2);
				if(getIntent().getStringExtra("scenario")!=null) {
					SharedClass.appendLog("openScenario " + getIntent().getStringExtra("scenario"));
					extras.putString("scenario", getIntent().getStringExtra("scenario"));
				}
				intent.putExtras(extras);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});

		View btn_feature1=findViewById(R.id.btn_feature1);
		ImageView icon=(ImageView) btn_feature1.findViewById(R.id.icon);
		// Each feature row gets its drawable tinted with theme_color for every state argument.
		SharedClass.setTint(this,icon, R.drawable.feature_anything,R.color.theme_color,R.color.theme_color,R.color.theme_color,false);
		icon.setVisibility(View.VISIBLE);
		tv=(TextView) btn_feature1.findViewById(R.id.icon_desc);
		tv.setText(R.string.feature1_title);
		tv.setVisibility(View.VISIBLE);
		tv=(TextView) btn_feature1.findViewById(R.id.text1);
		tv.setText(R.string.feature1_desc);
		tv.setVisibility(View.VISIBLE);

		View btn_feature2=findViewById(R.id.btn_feature2);
		icon=(ImageView) btn_feature2.findViewById(R.id.icon);
		SharedClass.setTint(this,icon, R.drawable.feature_noads,R.color.theme_color,R.color.theme_color,R.color.theme_color,false);

		icon.setVisibility(View.VISIBLE);
		tv=(TextView) btn_feature2.findViewById(R.id.icon_desc);
		tv.setText(R.string.feature2_title);
		tv.setVisibility(View.VISIBLE);
		tv=(TextView) btn_feature2.findViewById(R.id.text1);
		tv.setText(R.string.feature2_desc);
		tv.setVisibility(View.VISIBLE);

		View btn_feature3=findViewById(R.id.btn_feature3);
		icon=(ImageView) btn_feature3.findViewById(R.id.icon);
		SharedClass.setTint(this,icon, R.drawable.feature_offline,R.color.theme_color,R.color.theme_color,R.color.theme_color,false);
		icon.setVisibility(View.VISIBLE);
		tv=(TextView) btn_feature3.findViewById(R.id.icon_desc);
		tv.setText(R.string.feature3_title);
		tv.setVisibility(View.VISIBLE);
		tv=(TextView) btn_feature3.findViewById(R.id.text1);
		tv.setText(R.string.feature3_desc);
		tv.setVisibility(View.VISIBLE);

	    tv=(TextView)findViewById(R.id.desc_title);
	    tv.setText(R.string.about_premium);
		tv.setText(tv.getText().toString().toUpperCase());



		if(!isLarge) {
			// Stretch the title area and the buttons to fill the available scroll height
			ViewTreeObserver.OnGlobalLayoutListener resizeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so it runs on one layout pass only;
					// without this, the setLayoutParams calls below would trigger new layouts and
					// call it again. Failures fall back to the deprecated removal method.
					try {
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
							getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}else{
							getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					} catch (NoSuchMethodError e) {
						getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} catch (Exception e) {
						getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					// Height available inside the scroll view after the wrapper's vertical
					// padding, e.g. 1000 px with 10 px top and bottom gives 980.
					float usable_height = findViewById(R.id.content_scroll).getHeight() * 1.0f - findViewById(R.id.content_wrapper).getPaddingTop() - findViewById(R.id.content_wrapper).getPaddingBottom();
					SharedClass.appendLog(usable_height + " total_h");
					// The title takes 40% of usable height minus padding again, e.g. 980 * 0.4 -
					// 20 = 372.
					int wrapper_height = (int) (usable_height * 0.4f - findViewById(R.id.content_wrapper).getPaddingTop() - findViewById(R.id.content_wrapper).getPaddingBottom());
					// Heights are only ever raised, so content already taller than the target
					// keeps its measured size.
					if (findViewById(R.id.title_wrapper).getHeight() < wrapper_height) {
						FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) findViewById(R.id.title_wrapper).getLayoutParams();
						lparams.height = wrapper_height;
						findViewById(R.id.title_wrapper).setLayoutParams(lparams);
					}

					// The rest is split into three button heights, less padding, e.g. (980 - 372)
					// / 3 - 20 = 182.67, truncated to 182.
					int button_height = (int) (((usable_height - wrapper_height) / 3.0f) - findViewById(R.id.content_wrapper).getPaddingTop() - findViewById(R.id.content_wrapper).getPaddingBottom());

					// The same minimum is applied to all three buttons, including any that were
					// hidden with GONE.
					if (findViewById(R.id.btn_watch_ad).findViewById(R.id.btn_wrapper).getHeight() < button_height) {
						FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) findViewById(R.id.btn_watch_ad).findViewById(R.id.btn_wrapper).getLayoutParams();
						lparams.height = button_height;
						findViewById(R.id.btn_watch_ad).findViewById(R.id.btn_wrapper).setLayoutParams(lparams);
					}

					if (findViewById(R.id.btn_upgrade_single).findViewById(R.id.btn_wrapper).getHeight() < button_height) {
						FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) findViewById(R.id.btn_upgrade_single).findViewById(R.id.btn_wrapper).getLayoutParams();
						lparams.height = button_height;
						findViewById(R.id.btn_upgrade_single).findViewById(R.id.btn_wrapper).setLayoutParams(lparams);
					}

					if (findViewById(R.id.btn_upgrade_all).findViewById(R.id.btn_wrapper).getHeight() < button_height) {
						FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) findViewById(R.id.btn_upgrade_all).findViewById(R.id.btn_wrapper).getLayoutParams();
						lparams.height = button_height;
						findViewById(R.id.btn_upgrade_all).findViewById(R.id.btn_wrapper).setLayoutParams(lparams);
					}
				}
			};
			// Registered on the decor view, the same observer the listener removes itself from.
			getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(resizeListener);
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

    @Override
    public void onDestroy() {
    	SharedClass.appendLog("InAppDialog Destroy ");
    	super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,final Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only logs the request code; results from child activities are not acted on here.
    	SharedClass.appendLog("code "+requestCode);
    } 
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Unlike onCreate, this overwrites the stored locale on every configuration change, so a
		// locale switch while the screen is open is recorded.
		SharedClass.default_lang=Locale.getDefault().toString();
		SharedClass.default_country=Locale.getDefault().getCountry();
		SharedClass.get_default_lang=true;
	}
    
	@Override
	public void onBackPressed() {
		// Dismissing still returns RESULT_OK, but with no "action" key, which is how the caller
		// can tell no option was chosen.
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		intent.putExtras(extras);

		setResult(Activity.RESULT_OK,intent);
		finish();
		// The slide-out transition is requested right after finish so it applies to this
		// activity's exit.
		SharedClass.slideOutTransition(this,true);
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
        // The home indicator (the clear "X" icon set in onCreate) takes the same path as back,
        // returning the same result.
        case android.R.id.home:
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
	}
}
