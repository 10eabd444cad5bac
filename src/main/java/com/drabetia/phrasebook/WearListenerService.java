/*
 * Handles messages sent from a paired Wear device and picks the action from the path suffix that
 * follows the package name. The actions open the app, play a phrase's sound, or answer requests
 * for init data, favourites and two settings. To play a sound, it chooses an mp3 by language code,
 * voice gender and phrase suffix. When the native stretch code is available, it converts the mp3
 * to wav, stretches it to the stored speed and plays the result; otherwise it plays the mp3
 * directly. Replies are passed to MessageRunnable on a new thread with the sender's node id.
 * onDestroy releases the player and temporary wav files held in fields.
 */
package com.drabetia.phrasebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.drabetia.phrasebook.converter.Converter;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;

public class WearListenerService extends WearableListenerService {

	/**
	 * Kept across messages so that a new play request can stop the previous sound and onDestroy
	 * can release it.
	 */
	MediaPlayer mp;
	SoundStretch soundStretch;
    /**
     * Temporary files under getFilesDir(); onDestroy deletes all three names.
     */
    String sound_filename = "sound_temp.wav";
    String sound_filename2 = "sound_temp2.wav";
    String sound_filename3 = "sound_temp3.wav";
    /**
     * Set on each play message to the folder of downloaded sounds for the language, or "" when
     * there is none.
     */
    String extra_path;
    /**
     * True when SoundStretch could not be built; play requests then skip conversion and stretching
     * and play the mp3 directly.
     */
    boolean has_problem = false;
	
	@Override
    public void onCreate() {
		super.onCreate();
		
        try {
        	// A load failure is ignored here; it shows up as soundStretch staying null at the
        	// check below.
        	System.loadLibrary("soundtouch");
        	System.loadLibrary("soundstretch");
        } 
        catch (UnsatisfiedLinkError ule) { 
        }
        try {
        	soundStretch = new SoundStretch();
        } 
        catch (UnsatisfiedLinkError ule) { 
        }
        if(soundStretch==null) has_problem = true;
        System.out.println(has_problem + " SERV");
        // The shared helper and phrase data are created only when not already set, so instances
        // the app already made are reused.
        if(SharedClass.helper==null){
        	SharedClass.helper = new DataHelper(this.getApplicationContext());
        }
        if(SharedClass.phrasebean==null){
        	SharedClass.loadDataXML(this);
        }
	}
	
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {

		final String path;
		String content = "";
		 
		// Each branch compares the path with the package name plus a suffix, for example
		// "com.drabetia.phrasebook:play".
		path = messageEvent.getPath();
		 
		if(messageEvent.getData()!=null){
		    // The payload bytes are decoded with the platform default charset; a null payload
		    // leaves content as "".
		    content = new String(messageEvent.getData()); 
		}

		if (path.equals(this.getPackageName() + ":open")) { 
			// The launcher intent is started only while app_opening is false.
			if(!SharedClass.app_opening){
	        	Intent mIntent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
	        	mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        	startActivity(mIntent);
			}
		}
		else if (path.equals(this.getPackageName() + ":play")) {
			try {
				// The previous player is stopped and released before a new phrase starts; errors
				// are swallowed because the player may be in any state.
				if(mp!=null) {
					try { mp.pause(); } catch (IllegalStateException e) { }
					mp.release();
				}
			} catch (Exception e) { }
			mp = null;
			
			SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);
			
			// Stored index into SharedClass.sound_speed_values, defaulting to 2.
			int speed = settings.getInt("speed", 2);
			
			//get phrase to play
        	if(content.length()<=3) return;
			String lang = content.substring(0, Math.min(content.length(), 2));
			String sub_content = content.substring(2, content.length());
			extra_path = SharedClass.getExtraSoundFilePath(this, lang);
			if(extra_path==null) extra_path = "";
			SharedClass.appendLog(extra_path + " " + content);
			
        	//map the language code to the sound file prefix
    		String lang2 = lang;
    		if (lang.startsWith("zh")) {
    			lang = "zh_CN";
    			lang2 = "zh_Hans";
    		}
    		if (lang.equals("en_GB") || lang.equals("en_UK")) {
    			lang = "en_UK";
    			lang2 = "en_UK";
    		}
    		else if (lang.startsWith("en")) {
    			lang = "en_US";
    			lang2 = "en_US";
    		}
    		if (lang.startsWith("es")) {
    			lang = "es_ES";
    			lang2 = "es_ES";
    		}

    		// Tracing "en_001": lang becomes "en_US" and the default path is "en_US_male_001",
    		// which is then checked against the voice setting.
    		String phrase_path = lang + "_male" + sub_content;
    		// For gendered languages, the voice named by voice_type is tried first, then the other
    		// gender. If neither file exists, the last candidate is kept and the failure shows up
    		// at playback.
    		if(SharedClass.hasGenderVoice(lang2)){
	    		if (SharedClass.voice_type.equals("f")) {
	    			phrase_path = lang + "_female" + sub_content;
	    		}
	    		
	    		//check if not exist default to above
	    		if(SharedClass.isExtraLang(this, lang2)){
	    			// Downloaded languages are checked on disk under extra_path; bundled ones are
	    			// probed by opening the asset.
	    			if(!new File(extra_path + phrase_path + ".mp3").exists()){
	    	    		if (SharedClass.voice_type.equals("f")) {
	    	    			phrase_path = lang + "_male" + sub_content;
	    	    		}
	    	    		else {
	    	    			phrase_path = lang + "_female" + sub_content;
	    	    		}
	    	    		if(!new File(extra_path + phrase_path + ".mp3").exists()){
	    	    			
	    	    		}
	    			}
	    		}
	    		else {
	    			try {
	                    // Opening and closing the asset only tests that it exists; a missing file
	                    // throws and triggers the fallback.
	                    getAssets().open("sound/"  + phrase_path + ".mp3").close();
	                } 
	                catch (Exception e) {
	            		if (SharedClass.voice_type.equals("f")) {
	            			phrase_path = lang + "_male" + sub_content;
	            		}
	            		else {
	            			phrase_path = lang + "_female" + sub_content;
	            		}
	            		try {
	            			getAssets().open("sound/"  + phrase_path + ".mp3").close();
		                } 
		                catch (Exception e2) {
		                } 
	                }
	    		}
	    		
    		}
    		else {
	    		//check if not exist default to above
	    		if(SharedClass.isExtraLang(this, lang2)){
	    			if(!new File(extra_path + phrase_path + ".mp3").exists()){
		        		phrase_path = lang + "_female" + sub_content;
	    	    		if(!new File(extra_path + phrase_path + ".mp3").exists()){
	    	    			
	    	    		}
	    			}
	    		}
	    		else {
	    			try {
	                    getAssets().open("sound/"  + phrase_path + ".mp3").close();
	                } 
	                catch (Exception e) {
	            		phrase_path = lang + "_female" + sub_content;
	            		try {
	            			getAssets().open("sound/"  + phrase_path + ".mp3").close();
		                } 
		                catch (Exception e2) {
		                } 
	                }
	    		}
    		}

			if(!has_problem){
				try {
					// Conversion pipeline: mp3 to sound_temp.wav, then stretched by speed into
					// sound_temp2.wav, which MediaPlayer plays.
					File outfile = new File(this.getFilesDir() + File.separator + sound_filename);
					// The wav of an earlier phrase is removed, so this phrase is converted anew.
					outfile.delete();
					// Conversion runs only when the wav is absent after the delete above.
					if(!outfile.exists()){
				        Converter converter = new Converter();
	        			if(SharedClass.isExtraLang(this, lang2)){
	    					converter.convert(extra_path + phrase_path + ".mp3", this.getFilesDir() + File.separator + sound_filename, null, null);
	        			}
	        			else {
	        				converter.convert(getAssets().open("sound/"  + phrase_path + ".mp3"), this.getFilesDir() + File.separator + sound_filename, null, null);
	        			}
					}
					
				    // The stretched output from the previous run is removed before processing.
				    File fout = new File(this.getFilesDir() + File.separator + sound_filename2);
			        if(fout.exists()){
			        	fout.delete();
			        }
					
			        soundStretch.process(this.getFilesDir() + File.separator + sound_filename, this.getFilesDir() + File.separator + sound_filename2, SharedClass.sound_speed_values[speed], 0, 0);
			    	mp = MediaPlayer.create(this, Uri.fromFile(new File(this.getFilesDir() + File.separator + sound_filename2)));
					mp.start();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(has_problem){
				try {
					mp = new MediaPlayer();

        			if(SharedClass.isExtraLang(this, lang2)){
						mp.setDataSource(extra_path + phrase_path + ".mp3");
        			}
        			else {
        				// Bundled assets live inside the package, so the player receives the file
        				// descriptor together with the asset's start offset and length.
        				AssetFileDescriptor afd = getAssets().openFd("sound/"  + phrase_path + ".mp3");
	        	        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
	        	        		afd.getDeclaredLength());
	        				afd.close();
        			}
					
					mp.prepare();
					mp.start();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if (path.equals(this.getPackageName() + ":init")) { 
			//collect sids, learn lang and preferred lang
			String preferred_lang = SharedClass.getPreferredLanguageSetting(this);
			String learn_lang = SharedClass.getLearnLanguageSetting(this);
			
			boolean success = false;
			String[] available_langs = this.getResources().getStringArray(R.array.array_language_old);
			for(int i=0;i!=available_langs.length;i++){
				if(available_langs[i].equals(learn_lang)){
					success = true;
					break;
				}
				else if(available_langs[i].startsWith("es") && learn_lang.startsWith("es")){
					success = true;
					break;
				}
				else if(available_langs[i].startsWith("en") && learn_lang.startsWith("en")){
					success = true;
					break;
				}
			}
			if(success){
				success = false;
				available_langs = this.getResources().getStringArray(R.array.array_preferred_language_old);
				for(int i=0;i!=available_langs.length;i++){
					if(available_langs[i].equals(preferred_lang)){
						success = true;
						break;
					}
					else if(available_langs[i].startsWith("es") && preferred_lang.startsWith("es")){
						success = true;
						break;
					}
					else if(available_langs[i].startsWith("en") && preferred_lang.startsWith("en")){
						success = true;
						break;
					}
				}
			}
			if(success){
				// zh codes are kept whole, while other codes are cut to two characters, for
				// example "es_ES" becomes "es".
				if(!learn_lang.startsWith("zh")) learn_lang = learn_lang.substring(0, 2);
				if(!preferred_lang.startsWith("zh")) preferred_lang = preferred_lang.substring(0, 2);
				SharedPreferences mprefs = PreferenceManager.getDefaultSharedPreferences(this);
		    	boolean show_phonetic = mprefs.getBoolean("show_phonetic", true);
		    	boolean parent_control = mprefs.getBoolean("parent_control", false);
		    	
		    	// Pipe-separated sids of every scenario unlocked for the learning language, across
		    	// all categories.
		    	String sids = "";
				CategoryBean[] categoryBeanArr = SharedClass.phrasebean.getCategoryBeanArray();
				for(int i=0;i!=categoryBeanArr.length;i++){
					ScenarioBean[] scenarioBeanArr = categoryBeanArr[i].getScenarioBeanArray();
					for(int j=0;j!=scenarioBeanArr.length;j++){
						if(scenarioBeanArr[j].getUnlock(learn_lang)){
							if(sids.length()>0) sids+="|";
							sids+=scenarioBeanArr[j].getSid();
						}
					}
				}
		    	
		    	(new Thread(new MessageRunnable(this, "init", preferred_lang + "|" + learn_lang + "|" + show_phonetic + "|" + parent_control + "|" + sids, new Handler() {
		            @Override
		            public void handleMessage(Message msg) {
		                super.handleMessage(msg);
		            }
		        }, messageEvent.getSourceNodeId()))).start(); // Create the Thread
			}
		}
		else if (path.equals(this.getPackageName() + ":fav")) { 
			// Favourites are sent only on an exact match of the learning language; otherwise an
			// empty string is sent so the watch still gets a reply.
			boolean success = false;
			String learn_lang = SharedClass.getLearnLanguageSetting(this);
			String[] available_langs = this.getResources().getStringArray(R.array.array_language_old);
			for(int i=0;i!=available_langs.length;i++){
				if(available_langs[i].equals(learn_lang)){
					success = true;
					String favs = SharedClass.helper.getFavouriteList(learn_lang);
					(new Thread(new MessageRunnable(this, "fav", favs, new Handler() {
			            @Override
			            public void handleMessage(Message msg) {
			                super.handleMessage(msg);
			            }
			        }, messageEvent.getSourceNodeId()))).start(); // Create the Thread
					break;
				}
			}
			if(!success){
				(new Thread(new MessageRunnable(this, "fav", "", new Handler() {
		            @Override
		            public void handleMessage(Message msg) {
		                super.handleMessage(msg);
		            }
		        }, messageEvent.getSourceNodeId()))).start(); // Create the Thread
			}
		}
		else if (path.equals(this.getPackageName() + ":addfav")) { 
			// Content is the phrase key. It is added only when the learning language matches an
			// array entry exactly and the phrase is not already a favourite, so duplicates are
			// skipped; no reply is sent.
			if(!content.equals("")){
				String learn_lang = SharedClass.getLearnLanguageSetting(this);
				String[] available_langs = this.getResources().getStringArray(R.array.array_language_old);
				for(int i=0;i!=available_langs.length;i++){
					if(available_langs[i].equals(learn_lang)){
						if(!SharedClass.helper.isFavourite(content, learn_lang)){
							SharedClass.helper.addFav(content, learn_lang);
						}
						break;
					}
				}
			}
		}
		else if (path.equals(this.getPackageName() + ":parental")) { 
			// Content only has to be non-empty; the reply is the stored parent_control value as
			// "true" or "false".
			if(!content.equals("")){
	        	SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);
	        	boolean value = settings.getBoolean("parent_control", false);
		    	(new Thread(new MessageRunnable(this, "parental", value + "", new Handler() {
		            @Override
		            public void handleMessage(Message msg) {
		                super.handleMessage(msg);
		            }
		        }, messageEvent.getSourceNodeId()))).start(); // Create the Thread
			}
		}
		else if (path.equals(this.getPackageName() + ":phonetic")) { 
			// Replies with the stored show_phonetic value, which defaults to true.
			if(!content.equals("")){
	        	SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);
	        	boolean value = settings.getBoolean("show_phonetic", true);
		    	(new Thread(new MessageRunnable(this, "phonetic", value + "", new Handler() {
		            @Override
		            public void handleMessage(Message msg) {
		                super.handleMessage(msg);
		            }
		        }, messageEvent.getSourceNodeId()))).start(); // Create the Thread
			}
		}
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
        
        // Temporary wav files are removed and the player is released when the service ends.
        File outfile = new File(this.getFilesDir() + File.separator + sound_filename);
        if(outfile.exists()){
        	outfile.delete();
        }
        File outfile2 = new File(this.getFilesDir() + File.separator + sound_filename2);
        if(outfile2.exists()){
        	outfile2.delete();
        }
        File outfile3 = new File(this.getFilesDir() + File.separator + sound_filename3);
        if(outfile3.exists()){
        	outfile3.delete();
        }
        try {
        	if(mp!=null){
	        	try { mp.pause(); } catch (IllegalStateException e) { }
	        	mp.release();
        	}
        } catch (Exception e) { }
        mp = null;
	}
}
