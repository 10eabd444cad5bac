/*
 * Shows the user's preferred languages in a dialog with one checked row, and on Done saves the
 * checked language and moves it to the front of the stored list. onCreate turns each language code
 * into a display label, then builds an AlertDialog holding a ListView whose CountryAdapter draws
 * one row per label. The labels and preferred_lang_list share one order, so select_index points
 * into both. A row click moves select_index and redraws. The Cancel and Done buttons, dismiss and
 * cancel all set RESULT_OK and finish the activity, and onDestroy empties both lists.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Locale;

public class WheelDialog extends ActivityClass2 {
    /**
     * Set true only when onCreate receives a saved state bundle.
     */
    boolean                   reload        = false;
    /**
     * Row index shared by the click handler, the adapter's check mark and the Done button;
     * onCreate resets it to 0 so the first language starts checked.
     */
    int                       select_index       = -1;
    /**
     * Language codes in stored order; Done reorders this list in place before saving it.
     */
    ArrayList<String>         preferred_lang_list;
    CountryAdapter            country_adapter;
    boolean                   isScroll;
    AlertDialog               alertDialog;
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState ) {
        try{
            SharedClass.appendLog("From WheelDialog: Create");
            // The device locale is captured only once; it runs before super.onCreate.
            if (!SharedClass.get_default_lang){
                // Locale.toString gives the full tag, e.g. "en_US", while getCountry gives only
                // "US".
                SharedClass.default_lang    = Locale.getDefault().toString();
                SharedClass.default_country = Locale.getDefault().getCountry();
                SharedClass.get_default_lang = true;
            }
            super.onCreate(savedInstanceState);
            reload = false;
            isScroll = false;
            select_index = 0;
            preferred_lang_list     = SharedClass.getPreferredLanguageList(this);
            ArrayList<String> lang_list = new ArrayList<>();
            // Labels are added in the same order as the codes, so label i in lang_list always
            // belongs to code i.
            for ( String preferred_lang: preferred_lang_list ) {
                // an unmatched language code starts from an empty label
                String lang = "";
                // Matching ignores case, and both "en" and "en_US" get the same label, as do "es"
                // and "es_ES".
                if( preferred_lang.equalsIgnoreCase("fr")) {
                    lang = getString(R.string.fr);
                }else if( preferred_lang.equalsIgnoreCase("zh_Hant")) {
                    lang = getString(R.string.zh_hant);
                }else if( preferred_lang.equalsIgnoreCase("zh_Hans")) {
                    lang = getString(R.string.zh_hans);
                }else if( preferred_lang.equalsIgnoreCase("de")) {
                    lang = getString(R.string.de);
                }else if( preferred_lang.equalsIgnoreCase("it")) {
                    lang = getString(R.string.it);
                }else if( preferred_lang.equalsIgnoreCase("ja")) {
                    lang = getString(R.string.ja);
                }else if( preferred_lang.equalsIgnoreCase("ko")) {
                    lang = getString(R.string.ko);
                }else if( preferred_lang.equalsIgnoreCase("nl")) {
                    lang = getString(R.string.nl);
                }else if( preferred_lang.equalsIgnoreCase("tr")) {
                    lang = getString(R.string.tr);
                }else if( preferred_lang.equalsIgnoreCase("pt")) {
                    lang = getString(R.string.pt);
                }else if( preferred_lang.equalsIgnoreCase("ru")) {
                    lang = getString(R.string.ru);
                }else if( preferred_lang.equalsIgnoreCase("el")) {
                    lang = getString(R.string.el);
                }else if( preferred_lang.equalsIgnoreCase("en") || preferred_lang.equalsIgnoreCase("en_US")) {
                    lang = getString(R.string.en);
                }else if( preferred_lang.equalsIgnoreCase("en_GB")) {
                    lang = getString(R.string.en_gb);
                }else if( preferred_lang.equalsIgnoreCase("es") || preferred_lang.equalsIgnoreCase("es_ES")) {
                    lang = getString(R.string.es);
                }else if( preferred_lang.equalsIgnoreCase("es_LA")) {
                    lang = getString(R.string.es_la);
                }else if( preferred_lang.equalsIgnoreCase("ar")) {
                    lang = getString(R.string.ar);
                }else if( preferred_lang.equalsIgnoreCase("th")) {
                    lang = getString(R.string.th);
                }else if( preferred_lang.equalsIgnoreCase("ms")) {
                    lang = getString(R.string.ms);
                }else if( preferred_lang.equalsIgnoreCase("vi")) {
                    lang = getString(R.string.vi);
                }else if( preferred_lang.equalsIgnoreCase("id")) {
                    lang = getString(R.string.id);
                }else if( preferred_lang.equalsIgnoreCase("hi")) {
                    lang = getString(R.string.hi);
                }else if( preferred_lang.equalsIgnoreCase("da")) {
                    lang = getString(R.string.da);
                }else if( preferred_lang.equalsIgnoreCase("sv")) {
                    lang = getString(R.string.sv);
                }else if( preferred_lang.equalsIgnoreCase("fi")) {
                    lang = getString(R.string.fi);
                }else if( preferred_lang.equalsIgnoreCase("nb")) {
                    lang = getString(R.string.nb);
                }else if( preferred_lang.equalsIgnoreCase("pl")) {
                    lang = getString(R.string.pl);
                }else if( preferred_lang.equalsIgnoreCase("hr")) {
                    lang = getString(R.string.hr);
                }else if( preferred_lang.equalsIgnoreCase("cs")) {
                    lang = getString(R.string.cs);
                }else if( preferred_lang.equalsIgnoreCase("he")) {
                    lang = getString(R.string.he);
                }else if( preferred_lang.equalsIgnoreCase("fa")) {
                    lang = getString(R.string.fa);
                }else if( preferred_lang.equalsIgnoreCase("bn")) {
                    lang = getString(R.string.bn);
                }


                // A positive result from getResource is used as a string id for the lowercased
                // code plus "_name", so "zh_Hant" looks up "zh_hant_name". Its text is appended
                // after one newline, with its own newlines turned to spaces, so each label has at
                // most one break for the adapter to split on.
                if ( 0 < SharedClass.getResource(this, preferred_lang.toLowerCase() + "_name", "string" )  ) {
                    lang += "\n";
                    lang += getString(SharedClass.getResource(this, preferred_lang.toLowerCase() + "_name", "string")).replace("\n", " ");
                }
                lang_list.add(lang);
            }
            if ( null == savedInstanceState ) {
                SharedClass.appendLog("From WheelDialog: NULL State");
            } else{
                reload = true;
                SharedClass.appendLog("From WheelDialog: load Bundle");
            }
            LayoutInflater li                   = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is given because the dialog supplies the container through setView.
            View mWheelDialog                   = li.inflate( R.layout.wheel_dialog, null );
            AlertDialog.Builder builder         = new AlertDialog.Builder(this);
            builder.setView(mWheelDialog);
            // Cancel leaves the stored language and order unchanged.
            builder
                .setNegativeButton(  getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog,int which){
                    setResult(RESULT_OK);
                    finish();
                }
            });
            builder
                .setPositiveButton(   getResources().getString(R.string.done),     new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which){
                    // The code is read before it is removed, so both calls use the same entry.
                    // Example: [en, fr, de] with select_index 2 saves "de", and the list becomes
                    // [de, en, fr] before it is stored.
                    SharedClass.setPreferredLanguage(WheelDialog.this, preferred_lang_list.get(select_index) );
                    String lang = preferred_lang_list.remove(select_index);
                    preferred_lang_list.add(0, lang);
                    SharedClass.setPreferredLanguageList(WheelDialog.this, preferred_lang_list );
                    setResult(RESULT_OK);
                    finish();
                }
            });
            ListView list_view = (ListView) mWheelDialog.findViewById(R.id.choice_container);
            country_adapter    = new CountryAdapter(this, lang_list );
            list_view.setAdapter(country_adapter);
            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int index,
                                                long id) {
                            // The redraw is needed so the previously checked row clears and the
                            // new one shows its check mark.
                            if ( (index >= 0) ) {
                                select_index = index;
                                country_adapter.notifyDataSetChanged();
                            }
                        }
                    }
            );
            // When the dialog closes by any route, this listener or the cancel listener finishes
            // the activity as well.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog){
                    SharedClass.appendLog("onDismiss ");
                    setResult(RESULT_OK);
                    finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                public void onCancel(DialogInterface dialog){
                    SharedClass.appendLog("onCancel ");
                    setResult(RESULT_OK);
                    finish();
                }
            });
            // Window attributes are changed after create and before show; dimAmount 0.5 darkens
            // the content behind the dialog by half.
            alertDialog = builder.create();
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
            params.dimAmount = 0.5f;
            // The flags field is assigned, not OR-ed, so FLAG_DIM_BEHIND is the only flag this
            // line sets.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            alertDialog.show();
            alertDialog.setTitle(R.string.select_language);
        }catch (Exception  e) {
            SharedClass.appendLog(e);
        }
    } /* end of onCreate() */
    /**
     * Re-applies the title and both button texts from resources, so they follow the current
     * locale. It does nothing when no dialog exists.
     */
    private void updateText()
    {
        if (alertDialog!=null)
        {
            alertDialog.setTitle(R.string.select_language);
            Button cancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancel.setText(R.string.cancel);
            cancel.invalidate();
            Button done = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            done.setText(R.string.done);
            done.invalidate();
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus ){
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy(){
        // The lists are emptied after super.onDestroy, and every reference is then set to null.
        SharedClass.appendLog("WheelDialog Destroy ");
        super.onDestroy();
        if (null != preferred_lang_list ) {
            preferred_lang_list.clear();
        }
        preferred_lang_list = null;
        if (null != country_adapter) {
            country_adapter.clear();
        }
        country_adapter = null;
        alertDialog=null;
    }
    private boolean isDialog;
    /**
     * Finishes the activity on a touch outside the window, but only when isDialog is true; other
     * events get the default handling.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if((isDialog) && (MotionEvent.ACTION_OUTSIDE == motionEvent.getAction()) ){
            finish();
            return true;
        }
        return super.onTouchEvent(motionEvent );
    }
    /**
     * Row count and row text come from the lang_list passed in, not from ArrayAdapter's own item
     * storage, which the constructor leaves empty.
     */
    private class CountryAdapter extends ArrayAdapter<String> {
        ArrayList<String>         lang_list;
        Context                   context;
        LayoutInflater            inflater;
        protected CountryAdapter(Context context,ArrayList<String> lang_list ) {
            super(context, R.layout.country_layout);
            this.lang_list = lang_list;
            this.context   = context;
            // The inflater comes from the enclosing activity's getSystemService.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return lang_list.size();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Padding is set only when a row is first inflated, because recycled rows keep it: the
            // full dialog padding left and right, and half of it at top and bottom.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.font_size_layout, null, false);
                convertView.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.abc_dialog_padding_material),
                        getResources().getDimensionPixelSize(R.dimen.abc_dialog_padding_material) / 2,
                        getResources().getDimensionPixelSize(R.dimen.abc_dialog_padding_material),
                        getResources().getDimensionPixelSize(R.dimen.abc_dialog_padding_material) / 2
                );
            }

            CheckedTextView  text_view             = (CheckedTextView) convertView.findViewById(R.id.country_name);
            Spannable spannable = new SpannableString(lang_list.get(position));
            // Text from the first newline to the end is drawn at 70% size. For a label "AB\nCD"
            // the span covers indexes 2 to 5.
            if (lang_list.get(position).contains("\n")) {
                spannable.setSpan(new RelativeSizeSpan(0.7f),
                        lang_list.get(position).indexOf("\n"),
                        lang_list.get(position).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text_view.setText(spannable);
            text_view.setGravity(Gravity.LEFT);
            // The check is reset first because a recycled row may still be checked from another
            // position.
            text_view.setChecked(false);

            if ( position == select_index ) {
                text_view.setChecked(true);
            }
            return convertView;
        }
        @Override
        public void clear() {
            if (null != lang_list ) {
                lang_list.clear();
            }
            lang_list = null;
            context   = null;
        }
    } /* end of CountryAdapter class */
}  /* end of WheelDialog class */
