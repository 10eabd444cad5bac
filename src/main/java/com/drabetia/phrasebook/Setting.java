/*
 * Builds the settings screen. Each spinner, switch and radio group is first set from the current
 * SharedClass value and then given a listener that writes every change through the matching
 * SharedClass setter. One shared click listener serves the rate, feedback, promote, share and
 * dictionary actions and the four Info targets, choosing the action by view id. A result of
 * RESULT_OK is set before any setting changes.
 */
package com.drabetia.phrasebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;

/**
 * The settings screen (request 700): each setting shows its current value and a change is stored
 * at once through the SharedClass setter. Below them, the rate, feedback, follow, share and
 * dictionary actions and the web pages shown in Info.
 */
public class Setting extends DialogActivityClass {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);
        setActionBar();
        setTitle(R.string.menu_settings);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() is used without a null check, so setActionBar() must have
        // installed a toolbar first.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The caller refreshes its screen whatever was changed here.
        setResult(RESULT_OK);

        Spinner speed = (Spinner) findViewById(R.id.setting_speed);
        speed.setAdapter(ArrayAdapter.createFromResource(this, R.array.setting_speed_entries, android.R.layout.simple_spinner_dropdown_item));
        // A spinner reports its initial selection through onItemSelected once laid out. The guard
        // below compares against the current index so that this first call stores nothing.
        speed.setSelection(SharedClass.sound_speed_index);
        speed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != SharedClass.sound_speed_index) SharedClass.setSoundSpeedPreference(Setting.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner textSize = (Spinner) findViewById(R.id.setting_text_size);
        textSize.setAdapter(ArrayAdapter.createFromResource(this, R.array.setting_text_size_entries, android.R.layout.simple_spinner_dropdown_item));
        // The starting selection is read from the stored preference, while the listener compares
        // against SharedClass.font_size_index.
        textSize.setSelection(SharedClass.getFontSizePreference(this));
        textSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change of index is written back through setFontSizePreference.
                if (position != SharedClass.font_size_index) SharedClass.setFontSizePreference(Setting.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Switch autoPlay = (Switch) findViewById(R.id.setting_auto_play);
        // The switch is set before its listener is attached, so the starting value does not
        // trigger a write. The same order is kept for each switch and for the radio group.
        autoPlay.setChecked(SharedClass.auto_play);
        autoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SharedClass.setAutoPlay(Setting.this, checked);
            }
        });

        Switch phonetic = (Switch) findViewById(R.id.setting_phonetic);
        phonetic.setChecked(SharedClass.show_phonetic);
        phonetic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SharedClass.setShowPhonetic(Setting.this, checked);
            }
        });

        Switch parentControl = (Switch) findViewById(R.id.setting_parent_control);
        parentControl.setChecked(SharedClass.parent_control);
        parentControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SharedClass.setParentControl(Setting.this, checked);
            }
        });

        Switch card = (Switch) findViewById(R.id.setting_card);
        card.setChecked(SharedClass.getShowCard(this));
        card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SharedClass.setShowCard(Setting.this, checked);
            }
        });

        RadioGroup voice = (RadioGroup) findViewById(R.id.setting_voice);
        // Any voice type other than "f", including null, shows as male.
        voice.check("f".equals(SharedClass.voice_type) ? R.id.setting_voice_female : R.id.setting_voice_male);
        voice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only two values are ever stored: "f" for the female button and "m" for anything
                // else.
                SharedClass.setVoiceType(Setting.this, checkedId == R.id.setting_voice_female ? "f" : "m");
            }
        });

        // One listener serves every action button. An id with no branch here does nothing on
        // click.
        View.OnClickListener actions = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.setting_rate) SharedClass.openRateDialog(Setting.this);
                else if (id == R.id.setting_feedback) SharedClass.openFeedbackDialog(Setting.this);
                else if (id == R.id.setting_like) SharedClass.openPromoteDialog(Setting.this);
                else if (id == R.id.setting_share) SharedClass.shareItem(Setting.this, getString(R.string.app_name), getString(R.string.setting_share_text));
                else if (id == R.id.setting_dict) SharedClass.openDict(Setting.this, SharedClass.getDictionaryPackage(
                        SharedClass.getLearnLanguageSetting(Setting.this), SharedClass.getPreferredLanguageSetting(Setting.this), Setting.this));
                else if (id == R.id.setting_homepage) openInfo("homepage");
                else if (id == R.id.setting_facebook) openInfo("facebook");
                else if (id == R.id.setting_twitter) openInfo("twitter");
                else if (id == R.id.setting_instagram) openInfo("instagram");
            }
        };
        // This list and the branches above must match: a button left out of the array gets no
        // listener at all.
        int[] buttons = {R.id.setting_rate, R.id.setting_feedback, R.id.setting_like, R.id.setting_share, R.id.setting_dict,
                R.id.setting_homepage, R.id.setting_facebook, R.id.setting_twitter, R.id.setting_instagram};
        // Every id must exist in the setting layout, or findViewById returns null and this line
        // throws.
        for (int button : buttons) findViewById(button).setOnClickListener(actions);
    }

    // Info shows the home page for any target other than facebook, twitter or instagram.
    private void openInfo(String target) {
        // Info reads the "target" extra to choose the page it shows.
        Intent intent = new Intent(this, Info.class);
        intent.putExtra("target", target);
        startActivity(intent);
        slideInTransition();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed() has finished the activity, so the exit animation
        // applies to this screen closing.
        slideOutTransition();
    }
}
