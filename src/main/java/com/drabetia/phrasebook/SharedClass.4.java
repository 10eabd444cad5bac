package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SharedClass {

	public static String default_lang;
	public static String default_country;
	public static int dialog_show_count = SharedClass.defaultDialogShowCount;
	public static boolean auto_play = true;
	public static Activity currentActivity;
	public static String shareLink;
	public static String appLink;
	public static String feedback_email;
	public static BillingController biller;
	
	/**
	 * Returns an alpha-only bitmap of bmp, blurred by outlineSize. The blur offset is discarded
	 * because null is passed.
	 */
	public static Bitmap createOutline(Bitmap bmp, float outlineSize){
	    Paint paint = new Paint();
	    paint.setMaskFilter(new BlurMaskFilter(outlineSize, BlurMaskFilter.Blur.NORMAL));
        Bitmap bmpOutline = bmp.extractAlpha(paint, null);
	    return bmpOutline;
	}
	/**
	 * Draws the alpha mask of bmp filled with color. Output size is the drawable's intrinsic,
	 * density-scaled size.
	 */
	public static Bitmap createShader(Bitmap bmp, int color){
		Paint shader = new Paint();
		shader.setColor(color);
	    Bitmap shaderBmp = null;
	    BitmapDrawable shaderDrawable = new BitmapDrawable(bmp);
	    shaderBmp = Bitmap.createBitmap(shaderDrawable.getIntrinsicWidth(), shaderDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(shaderBmp);
	    canvas.drawBitmap(bmp.extractAlpha(), 0.0f, 0.0f, shader);
	    return shaderBmp;
	}
	
	/**
	 * The view must be laid out: a zero width or height makes createBitmap throw
	 * IllegalArgumentException.
	 */
	public static Bitmap createShader(Bitmap bmp, int color, View view){
		Paint shader = new Paint();
		shader.setColor(color);
	    Bitmap shaderBmp = null;
	    shaderBmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(shaderBmp);
	    canvas.drawBitmap(Bitmap.createScaledBitmap(bmp, view.getWidth(), view.getHeight(), false).extractAlpha(), 0.0f, 0.0f, shader);
	    return shaderBmp;
	}
	
	public static Bitmap getNinePatchBmp(Context context, int resource, View view){
		// The resource must be a nine-patch, or the cast throws ClassCastException.
		NinePatchDrawable tabDrawable = (NinePatchDrawable) context.getResources().getDrawable(resource);
        tabDrawable.setBounds(new Rect(0, 0, view.getWidth(), view.getHeight()));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas ncanvas = new Canvas(bitmap);
        tabDrawable.draw(ncanvas);
        return bitmap;
	}
	
	/**
	 * Returns null if opening or decoding throws. A null from the second decode is logged and
	 * returned.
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

	        // With inJustDecodeBounds set, decodeStream normally returns null and only fills the
	        // options. This block runs only if a bitmap came back anyway.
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
        	is.reset();
	        bmp = BitmapFactory.decodeStream(is, null, options);
	        if(bmp==null){
	        	appendLog("null  bmp");
	        }
	        return bmp;
        }catch(Exception e){
        	appendLog(e);
		}
        
        return null;
    }
	public static boolean openInAppDialog(Activity act){
		if(act!=null){
			// Above a count of 1 the dialog is skipped and only the count is updated. showAds2
			// uses a threshold of 0 instead.
			if(dialog_show_count>1){
				updateDialogShowCount(act);
				return false;
			}
			Intent intent = new Intent(act, InAppDialog2.class);
			intent.putExtra("lang",getLearnLanguageSetting(act));
			if(biller!=null){
				intent.putExtra("price", biller.getPrice());
				intent.putExtra("price2", biller.getPrice2());
				intent.putExtra("price_num", biller.getPriceNum());
				intent.putExtra("price_num2", biller.getPriceNum2());
				intent.putExtra("currency", biller.getCurrecny());
			}
			intent.putExtra("has_ads", false);
			// SCREEN_ORIENTATION_LOCKED exists only from API 18.
			if(isLargeScreen(act)&&Build.VERSION.SDK_INT>=18){
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
			SharedClass.slideInTransition(act, true);
			return true;
		}
		return false;
	}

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
			SharedClass.slideInTransition(act, true);
		}
	}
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
			SharedClass.slideInTransition(act, true);
			
		}else{
			currentActivity = act;
			// The language is read once here so the button handlers below pass the same value to
			// purchase and purchase2.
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
					// Every "1" in upgrade_price2 becomes the language name, and "(2)" becomes the
					// second price in parentheses.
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
				// Inserting at index 0 puts this button above the existing ones. After all four
				// adds the order is ads_unlock, check_price2, check_price, cancel.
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

	public static void purchase(String lang) {
		if(biller!=null){
			biller.startPurchase();
		}
	}
	public static void purchase2(String lang){
		if(biller!=null){
			biller.startPurchase2();
		}
	}
	public static void showAds(Handler adHandler){
		boolean connected = false;
        // currentActivity must already be set. Ads are requested only if at least one network
        // reports connected; otherwise a toast is shown.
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
				// This message has a null obj. showAds2 sends obj true, and the category variant
				// sends the category id string, so the receiver can tell the callers apart by obj.
				Message m = new Message();
				
				adHandler.sendMessage(m);
			}
        }else{
        	Toast.makeText(currentActivity, R.string.error_ads, Toast.LENGTH_SHORT).show();
        }
	}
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
		    // AdapterView does not support removeAllViews and throws
		    // UnsupportedOperationException, so its children are left alone. Children are unbound
		    // before the group is emptied.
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
	 * Every path that returns without playing sends one empty message to adHandler, so a waiting
	 * caller can move on. When playback runs, the message is sent on completion. If creating or
	 * starting the player throws, no message is sent.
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
		    	// Playback is started from a new thread. The player releases itself in its
		    	// completion listener after notifying the handler.
		    	Runnable r = new Runnable() {
			    	
					@Override
					public void run() {
						try{
							final MediaPlayer cookPlayer = MediaPlayer.create(
									context, sound);
							cookPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(
												MediaPlayer mp) {
											if(adHandler!=null){
												Message m = new Message();
												adHandler.sendMessage(m);
											}
											cookPlayer.release();
										}
									});
							cookPlayer.start();
						}catch(Exception e){
							appendLog(e);
						}
					}
				};
				new Thread(r).start();
		    }
		
		
	}
	public static Uri getIconFile(Context context){
		AssetManager assets = context.getAssets();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try{
				String path = Environment.getExternalStorageDirectory()+"/Android/data/"+context.getPackageName();
				if(Build.VERSION.SDK_INT>=8){
					// getExternalFilesDir returns the app's external ".../files" directory.
					// Removing "/files" gives the package directory so that logo.png sits next to
					// it. replace removes every "/files" in the path, not only the last one.
					path = context.getExternalFilesDir(null).getPath();
					path = path.replace("/files", "");
				}
				
				File file = new File(path+"/logo.png");
				appendLog("icon path "+path);
				if(file.exists()){
					// An existing file whose size is not exactly 20256 bytes is deleted and copied
					// again from the asset.
					if(file.length()!=20256){
						file.delete();
					}
				}
				if(!file.exists()){
					// mkdir creates only the last path component, so the package directory's
					// parent must already exist.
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
						// If the copy fails, no URI is returned, even though a partial file may
						// remain.
						return null;
					}
				}
				if(Build.VERSION.SDK_INT>=24){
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
	public static boolean isExceptional(Context context, String s, String audio_lang, String learn_lang){
		String[] exceptions;

		// Any audio language starting with "zh" matches entries under the plain "zh" prefix.
		if(audio_lang.startsWith("zh")){
			audio_lang = "zh";
		}
		
		exceptions = context.getResources()
				.getStringArray(R.array.array_exception_terms);
		for (int i = 0; i < exceptions.length; i++) {
			// Keys have the form language, underscore, term, for example "fr_hello". Terms are
			// matched on the learn language and sounds on the audio language.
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
	 * True when either language's title is blank after trimming.
	 */
	public static boolean isExceptional(Context context, TermBean term, String audio_lang, String learn_lang){
	if (term.getTitle(audio_lang).trim().length() > 0&& term.getTitle(learn_lang).trim().length() > 0)
		return false;
		else
			return true;
	}
	/**
	 * True when either the term or its translation is blank after trimming.
	 */
	public static boolean isExceptional(Context context, Term term){
		if (term.getTerm().trim().length() > 0&& term.getTranslate().trim().length() > 0)
			return false;
			else
				return true;		
	}
	/**
	 * Null or empty input gives "". Only the first character is changed.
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
	public static void sendFeedback(Context context) {
		// "$2" is replaced by the app name and "$1" by the feedback word.
		sendFeedback(context,context.getString(R.string.feedback_email).replace("$2",context.getString(R.string.app_name)).replace("$1",context.getString(R.string.feedback)));
	}
	public static void sendFeedback(Context context,String title) {
	    try{    
	        String manufacturer = Build.MANUFACTURER;
	        String model = Build.MODEL;
	        // The prefix check is case-sensitive. Manufacturer "samsung" with model "SM-G9" gives
	        // "Samsung SM-G9".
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
	 
	        // SENDTO with a bare mailto: URI limits the chooser to email apps. The recipient comes
	        // from feedback_email.
	        Intent i = new Intent(Intent.ACTION_SENDTO);
	        i.setData(Uri.parse("mailto:"));
	        i.putExtra(Intent.EXTRA_EMAIL, new String[]{feedback_email});
	        // Concatenating with "" turns a null title into the text "null".
	        i.putExtra(Intent.EXTRA_SUBJECT, ""+title);
	        i.putExtra(Intent.EXTRA_TEXT, deviceInfo);
	        context.startActivity(i);	    
	    }
	    catch (Exception  e) {
	        e.printStackTrace();
	    }
	} 
	
	public static void testPlay(Context context, int resource) {
		int BUFFER_SIZE = 1024;
		// The first 72 bytes are skipped as a header, so the buffer holds only the data after
		// them.
		int music_size =  (int) context.getResources().openRawResourceFd(resource).getLength()-72;
		byte[] audio = new byte[music_size];
		try {
			InputStream ins = context.getResources().openRawResource(  	resource);
			// skip the file header
			ins.skip(72);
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
			// Plays at 90% of the native rate, for example 48000 Hz gives 43200 Hz.
			at.setPlaybackRate((int)(android.media.AudioTrack.getNativeOutputSampleRate(android.media.AudioManager.STREAM_SYSTEM)*0.9f));
			int read = 0, total_read = 0;
			int total_size = (int) context.getResources().openRawResourceFd(resource).getLength();
			at.play();
			while (total_read<total_size) {
				// Reads at most BUFFER_SIZE (1024) bytes per pass into the start of audio.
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
	public static String getShareLink(Context context){
		// A link ending in "=" is treated as expecting the package name to be appended.
		if(context.getString(R.string.market_link2).endsWith("=")){
			return context.getString(R.string.market_link2)+context.getPackageName();
		}else{
			return context.getString(R.string.market_link2);
		}
	}
	public static String getShareLink2(Context context){
		return shareLink;
	}
	public static String getAppLink(Context context){
		// appLink must be non-null. When it is empty, the market link plus the package name is
		// used.
		if(appLink.length()>0){
			return appLink;
		}
		return context.getString(R.string.market_link)+context.getPackageName();
	}
	public static void routeToAppStore(Activity activity){
		try{
			// If no activity can handle the app link, the share link is tried instead. Request
			// code 200 is returned to the caller's onActivityResult.
			activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse(getAppLink(activity))),200);
		}catch (Exception ex){
			activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse(getShareLink(activity))),200);
		}
	}
	public static void routeToAppStore2(Activity activity){
		try{
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getAppLink(activity))));
		}catch(Exception e){
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getShareLink(activity))));
		}
	}
}
