/*
 * Shows terms as cards in a RecyclerView that updateList builds from the fragment arguments.
 * Suggest mode shows SharedClass.suggest_term, favourite mode reads ids from DataHelper, search
 * mode scans every scenario in both languages, and otherwise one category and scenario is listed
 * with sub-scenario headers. At most one term is open; opened, opened_position and opened_id carry
 * it across rebuilds. A locked tap goes through in-app dialogs that answer via adsHandler. One
 * MediaPlayer and one MediaRecorder are kept and released when replaced or destroyed.
 */
package com.drabetia.phrasebook;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The terms of one scenario, or of the favourites, a search or the suggestion. A tap opens a term
 * and plays its sound; an opened term has a favourite star and a record button.
 */
public class LearnerFragment extends FragmentClass {

    /** Scenario file name, used as the tracker label by the hosts. */
    public String scenario;

    /**
     * Answers SharedClass.showAds/showAds2. No ad SDK is present, so nothing here grants a reward:
     * obj null ("watch an ad") only reports that no ad is available, and obj TRUE (after the
     * upgrade dialog) goes on with the pending term only if its scenario is unlocked.
     */
    public Handler adsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the fragment has detached; with no activity, nothing is
            // shown.
            if (getActivity() == null) return;

            if (msg.obj == null) {
                Toast.makeText(getActivity(), R.string.error_ads, Toast.LENGTH_SHORT).show();
            }
            else if (Boolean.TRUE.equals(msg.obj)) {
                // The lock is checked again, because the dialog may have closed without unlocking
                // the scenario.
                if (click_term && pending_term != null && !isLocked(pending_term)) {
                    openTerm(pending_term, true);
                }
                // Clears both the flag and the pending term, so a later message cannot reopen it.
                setClickTerm(false);
            }
        }
    };

    RecyclerView list;
    TextView empty;
    TermAdapter adapter;

    List<Term> terms = new ArrayList<Term>();
    // Sub-scenario title shown above a row, or null.
    List<String> headers = new ArrayList<String>();

    String learn_language = "";
    String preferred_language = "";

    Term opened;
    int opened_position = -1;
    // Local id of the term to open once the list is built (from setOpenedTerm).
    String opened_id;
    boolean first_build = true;

    /**
     * click_term and pending_term hold the locked term tapped while the upgrade dialog is open,
     * for adsHandler to resume.
     */
    boolean click_term = false;
    Term pending_term;

    MediaPlayer player;
    MediaRecorder recorder;
    /**
     * The last recording's file, which stopRecorder(true) plays back.
     */
    String record_path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scenario = getScenario();

        // The database helper is shared through SharedClass and made once, from the application
        // context, so it holds no reference to this activity.
        if (SharedClass.helper == null) {
            SharedClass.helper = new DataHelper(getActivity().getApplicationContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.learner, container, false);
        parent_view = v;

        empty = (TextView) v.findViewById(R.id.learner_empty);
        // The empty-state text depends on the favourite flag; updateList sets the view's
        // visibility.
        empty.setText(getArgs().getBoolean("favourite", false) ? R.string.learner_empty_fav : R.string.learner_empty);

        list = (RecyclerView) v.findViewById(R.id.learner_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TermAdapter();
        list.setAdapter(adapter);

        // adapter was set just above, so updateList passes its null guard and fills terms before
        // the scroll check below.
        updateList();

        // The "scroll" argument applies only when updateList opened no term (it scrolls itself
        // then) and the value indexes an existing row. For example, scroll 5 with 3 rows is
        // ignored.
        if (opened_position < 0 && getArgs().getInt("scroll", -1) >= 0 && getArgs().getInt("scroll", -1) < terms.size()) {
            list.scrollToPosition(getArgs().getInt("scroll", -1));
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops any recording without playback. The player is kept until onDestroy, so a sound can
        // finish.
        stopRecorder(false);
        // With adapter null, updateList and the notify calls do nothing while no view exists, and
        // getOpenedTermPosition falls back to the scroll argument.
        list = null;
        empty = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        stopRecorder(false);
        releasePlayer();
        super.onDestroy();
    }

    private Bundle getArgs() {
        // A blank Bundle gives every getter its default. A fragment without arguments is therefore
        // unlocked, and it lists nothing, because category -1 matches no index.
        return getArguments() != null ? getArguments() : new Bundle();
    }

    /** Rebuilds the rows for the current mode and languages, keeping the opened term if it is still listed. */
    public void updateList() {
        // Does nothing before the view exists or after detach.
        if (adapter == null || getActivity() == null) return;

        Context ctx = getActivity();
        learn_language = SharedClass.getLearnLanguageSetting(ctx);
        preferred_language = SharedClass.getPreferredLanguageSetting(ctx);

        // The term to keep open: one set by setOpenedTerm, else the open one, else on the first
        // build the "opened" argument.
        if (opened_id == null) opened_id = opened != null ? opened.getLocalId() : first_build ? getArgs().getString("opened", "") : "";
        first_build = false;

        terms.clear();
        headers.clear();

        if (isSuggest()) {
            if (SharedClass.suggest_term != null) addTerm(SharedClass.suggest_term, null);
        }
        else if (getArgs().getBoolean("favourite", false)) {
            // Ids come back as "a|b|c". An empty result splits into one empty token, which is
            // skipped. Ids for which retrivalTerm returns null are dropped.
            String favourite_ids = SharedClass.helper.getFavouriteList(learn_language);
            if (favourite_ids != null) {
                for (String id : favourite_ids.split("\\|")) {
                    if (id.length() == 0) continue;
                    Term term = SharedClass.retrivalTerm(id, learn_language, preferred_language, 0, ctx);
                    if (term != null) addTerm(term, null);
                }
            }
        }
        else if (SharedClass.phrasebean != null) {
            boolean search = getArgs().getBoolean("search", false);
            // The query is trimmed and lowercased once. Titles are lowercased with the same
            // locale, so the contains test ignores case.
            String query = SharedClass.search_scenario == null ? "" : SharedClass.search_scenario.trim().toLowerCase(Locale.getDefault());
            CategoryBean[] cbs = SharedClass.phrasebean.getCategoryBeanArray();

            for (int i = 0; i < cbs.length; i++) {
                // Outside search, only the category and scenario whose array positions equal the
                // "category" and "id" arguments are visited. Since getScenarioBeanArray drops
                // empty slots, id is a position in that packed array.
                if (!search && i != getCategory()) continue;
                ScenarioBean[] sbs = cbs[i].getScenarioBeanArray();

                for (int j = 0; j < sbs.length; j++) {
                    if (!search && j != getScenarioId()) continue;

                    for (SubScenarioBean sub : sbs[j].getSubScenarioBeanArray()) {
                        // Search rows get no headers. Elsewhere, each sub-scenario title appears
                        // once, on its first added term.
                        String header = search ? null : sub.getTitle(preferred_language);

                        for (TermBean tb : sub.getTermBeanArray()) {
                            if (search) {
                                // An empty query yields no rows. Once max_search_no terms are
                                // collected, every later sub-scenario stops at its first term, so
                                // the count never exceeds the limit.
                                if (query.length() == 0 || terms.size() >= SharedClass.max_search_no) break;
                                if (!tb.getTitle(learn_language).toLowerCase(Locale.getDefault()).contains(query)
                                        && !tb.getTitle(preferred_language).toLowerCase(Locale.getDefault()).contains(query)) continue;
                            }
                            Term term = new Term(tb, preferred_language, learn_language, ctx);
                            // The scenario id is stored on the term so isLocked can find its
                            // ScenarioBean.
                            term.setScenario(sbs[j].getSid());
                            // The header is dropped only after a term is actually added, so when
                            // the first terms are filtered out the title moves to the first one
                            // shown.
                            if (addTerm(term, header)) header = null;
                        }
                    }
                }
            }
        }

        opened = null;
        opened_position = -1;
        for (int i = 0; i < terms.size(); i++) {
            // A locked term is never reopened. The loop does not break, so if an id were listed
            // twice the last match would win.
            if (terms.get(i).getLocalId().equals(opened_id) && !isLocked(terms.get(i))) {
                opened = terms.get(i);
                opened_position = i;
            }
        }
        // opened_id is used once: this rebuild consumes it, so later rebuilds fall back to the
        // currently opened term.
        opened_id = null;

        empty.setVisibility(terms.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        if (opened_position >= 0) list.scrollToPosition(opened_position);
    }

    // Adds the term unless it is blank in either language or restricted under parental control.
    private boolean addTerm(Term term, String header) {
        TermBean tb = term.getBean();
        if (SharedClass.isExceptional(getActivity(), tb, preferred_language, learn_language)) return false;
        if (SharedClass.parent_control && "R".equals(tb.getFlag())) return false;

        terms.add(term);
        // headers stays the same length as terms, one entry per row, so onBindViewHolder can index
        // both by position.
        headers.add(header != null && header.length() > 0 ? header : null);
        return true;
    }

    // A term is locked when its scenario is not unlocked for the learn language and no reward was
    // recorded.
    boolean isLocked(Term term) {
        // Starts from the "unlock" argument (default true). The ScenarioBean whose sid matches the
        // term's scenario overrides it; if none matches, the argument stands.
        boolean unlock = getArgs().getBoolean("unlock", true);
        if (SharedClass.phrasebean != null) {
            for (CategoryBean cb : SharedClass.phrasebean.getCategoryBeanArray()) {
                for (ScenarioBean sb : cb.getScenarioBeanArray()) {
                    if (sb.getSid().equals(term.getScenario())) unlock = sb.getUnlock(learn_language);
                }
            }
        }
        if (unlock) return false;
        if (getActivity() == null) return true;
        // Otherwise a stored REWARDED preference unlocks every term. With no activity to read it
        // from, the term counts as locked.
        return !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(SharedClass.REWARDED, false);
    }

    void clickTerm(int position) {
        // getAdapterPosition returns NO_POSITION (-1) while the list is changing; this guard drops
        // such taps.
        if (position < 0 || position >= terms.size()) return;
        Term term = terms.get(position);

        if (isLocked(term)) {
            // The new model shows the upgrade dialog first (request 1000); otherwise request 400.
            if (SharedClass.iap_type == 1 && !SharedClass.pro && SharedClass.dialog_show_count != -1) {
                // The pending state is set before the dialog opens, so adsHandler can find it. If
                // openInAppDialog returns false, the state is cleared and the general dialog with
                // adsHandler is opened instead.
                setClickTerm(true);
                pending_term = term;
                if (SharedClass.openInAppDialog(getActivity())) return;
                setClickTerm(false);
            }
            SharedClass.openInAppDialog(getActivity(), adsHandler, scenario);
            return;
        }

        // A second tap on the open term replays it. A tap on another term opens it and plays it
        // only when auto_play is set.
        if (term == opened) playSound(term);
        else openTerm(term, SharedClass.auto_play);
    }

    void openTerm(Term term, boolean play) {
        // Any recording is stopped, without playback, before switching terms.
        stopRecorder(false);
        opened = term;
        opened_position = -1;
        // The list may have been rebuilt since the tap: use the listed copy of the term.
        for (int i = 0; i < terms.size(); i++) {
            if (terms.get(i).getLocalId().equals(term.getLocalId())) {
                opened = terms.get(i);
                opened_position = i;
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        // Plays the term that was passed in; its id matches the listed copy, so the same sound
        // plays.
        if (play) playSound(term);
    }

    /** Closes the recorder or the opened term; false when there was nothing to close. */
    public boolean handleClose() {
        // The first call stops a recording; the next call closes the open term. A false result
        // leaves the caller to do its own handling.
        if (recorder != null) {
            stopRecorder(false);
            return true;
        }
        if (opened != null) {
            opened = null;
            opened_position = -1;
            releasePlayer();
            if (adapter != null) adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void setClickTerm(boolean click) {
        click_term = click;
        if (!click) pending_term = null;
    }

    /** Opens the term with this local id (scenario id + "_" + term id), or closes on "". */
    public void setOpenedTerm(String localId) {
        // null is turned into "", which matches no local id, so the rebuild closes the term.
        // Clearing opened stops updateList from falling back to the current term.
        opened_id = localId == null ? "" : localId;
        opened = null;
        updateList();
    }

    public boolean isSuggest() {
        return getArgs().getBoolean("suggest", false);
    }

    public int getScenarioId() {
        return getArgs().getInt("id", -1);
    }

    public String getScenario() {
        return getArgs().getString("filename", "");
    }

    public int getCategory() {
        return getArgs().getInt("category", -1);
    }

    public int getOpenedTermPosition() {
        // Before the view exists, the scroll argument is reported instead.
        if (adapter == null) return getArgs().getInt("scroll", -1);
        return opened_position;
    }

    public boolean isOpen() {
        return opened != null;
    }

    public Term getOpenedTerm() {
        return opened;
    }

    public void setShowMenu(boolean show) {
        setMenuVisibility(show);
    }

    void toggleFavourite(Term term) {
        // Favourites are keyed by the term id, not the local id, and by the learn language.
        if (SharedClass.helper.isFavourite(term.getId(), learn_language)) {
            SharedClass.helper.removeFav(term.getId(), learn_language);
        }
        else {
            SharedClass.helper.addFav(term.getId(), learn_language);
            if (getActivity() instanceof Phrasebook) ((Phrasebook) getActivity()).showParrotAnimation();
        }
        if (adapter != null) adapter.notifyDataSetChanged();

        // Refreshes the Favourites page of the home screen.
        Fragment fav = getActivity().getSupportFragmentManager().findFragmentByTag("fav");
        // When this fragment is itself the "fav" one, it rebuilds a second time here.
        if (fav instanceof LearnerFragment) ((LearnerFragment) fav).updateList();
    }

    void clickRecord() {
        // A second press during a recording stops it and plays the take back.
        if (recorder != null) {
            stopRecorder(true);
        }
        else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecorder();
        }
        else {
            // Asked at activity level, so the host answers request 500.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, SharedClass.PERMISSION_RECORDER);
        }
    }

    /** Records the user's voice for up to record_second seconds, then plays it back. */
    public void startRecorder() {
        // Ignores a second start while recording, and stops any sound that is playing.
        if (getActivity() == null || recorder != null) return;
        releasePlayer();

        // Recordings go under extra_path when it is set, else under the learn language's extra
        // sound folder. mkdirs creates the record folder if it is absent. Every recording writes
        // to the same file name, replacing the last one.
        String folder = SharedClass.extra_path != null ? SharedClass.extra_path
                : SharedClass.getExtraSoundFilePath(getActivity(), SharedClass.getLearnLanguageSetting(getActivity()));
        new File(folder + SharedClass.record_folder).mkdirs();
        record_path = folder + SharedClass.record_folder + SharedClass.record_filename;

        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(record_path);
            // Example: record_second 5 gives a 5000 ms cap. Reaching it fires the info listener,
            // which stops the recording and plays it back.
            recorder.setMaxDuration(SharedClass.record_second * 1000);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) stopRecorder(true);
                }
            });
            // prepare must follow all the setters and come before start, as MediaRecorder
            // requires. A failure at any step is logged and the half-built recorder is released.
            recorder.prepare();
            recorder.start();
            Toast.makeText(getActivity(), R.string.learner_recording, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            SharedClass.appendLog(e);
            stopRecorder(false);
        }
        // Rebinding the rows dims the record button while a recorder exists.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    void stopRecorder(boolean play) {
        if (recorder == null) return;
        try {
            // stop throws when no valid audio was captured, for example when stopped right after
            // starting. The file is then not played.
            recorder.stop();
        }
        catch (Exception e) {
            play = false;
        }
        recorder.release();
        recorder = null;
        if (adapter != null) adapter.notifyDataSetChanged();

        if (play) {
            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(record_path);
                // speed is false, so the user's own take plays at normal rate, unlike term sounds.
                startPlayer(mp, false);
            }
            catch (Exception e) {
                SharedClass.appendLog(e);
            }
        }
    }

    /**
     * Plays assets/sound/<L>_male|female<tid>.mp3, named as in WearListenerService, or the file in
     * the extra language's folder. A missing file just does not play.
     */
    void playSound(Term term) {
        releasePlayer();
        Context ctx = getActivity();
        if (ctx == null || term == null) return;
        // A term flagged exceptional for the learn language plays nothing.
        if (SharedClass.isExceptional(ctx, term.getId(), learn_language, learn_language)) return;

        String lang = learn_language;
        String voice_lang = learn_language;
        // Language codes are mapped to a file prefix (lang) and a voice key (voice_lang). Any zh
        // becomes zh_CN / zh_Hans, en_GB or en_UK becomes en_UK, any other en becomes en_US, and
        // any es becomes es_ES.
        if (lang.startsWith("zh")) {
            lang = "zh_CN";
            voice_lang = "zh_Hans";
        }
        if (lang.equals("en_GB") || lang.equals("en_UK")) {
            lang = "en_UK";
            voice_lang = "en_UK";
        }
        else if (lang.startsWith("en")) {
            lang = "en_US";
            voice_lang = "en_US";
        }
        if (lang.startsWith("es")) {
            lang = "es_ES";
            voice_lang = "es_ES";
        }

        boolean extra = SharedClass.isExtraLang(ctx, voice_lang);
        String folder = extra ? SharedClass.getExtraSoundFilePath(ctx, learn_language) : "sound/";
        // With the female voice chosen and available, the female file is tried first; the loop
        // falls back to the other gender. Example: en_US, term 12, male first gives
        // sound/en_US_male12.mp3 from assets.
        String[] genders = SharedClass.hasGenderVoice(voice_lang) && "f".equals(SharedClass.voice_type)
                ? new String[]{"_female", "_male"} : new String[]{"_male", "_female"};

        for (String gender : genders) {
            String path = folder + lang + gender + term.getId() + ".mp3";
            MediaPlayer mp = new MediaPlayer();
            try {
                if (extra) {
                    mp.setDataSource(path);
                }
                else {
                    // Asset files sit inside the APK, so they are opened through a descriptor with
                    // an offset and length. The descriptor is closed once the player has it.
                    AssetFileDescriptor afd = ctx.getAssets().openFd(path);
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                    afd.close();
                }
                startPlayer(mp, true);
                return;
            }
            catch (Exception e) {
                // A missing or unreadable file releases this player and the next gender is tried.
                // If both fail, nothing plays.
                mp.release();
            }
        }
    }

    private void startPlayer(final MediaPlayer mp, boolean speed) throws Exception {
        // Only one player is kept: the previous one is released before this one starts.
        releasePlayer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                // A finished player releases itself. It clears the field only if it is still the
                // current player, so a newer player is not lost.
                if (player == m) player = null;
                m.release();
            }
        });
        mp.prepare();
        if (speed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Example: sound_speed 25 gives speed 1.25, and -20 gives 0.8. Devices before API 23
            // play at the normal rate.
            mp.setPlaybackParams(new PlaybackParams().setSpeed(1 + SharedClass.sound_speed / 100f));
        }
        mp.start();
        // Assigned only after start succeeds, so a failure leaves player null.
        player = mp;
    }

    private void releasePlayer() {
        if (player == null) return;
        try {
            player.release();
        }
        catch (Exception e) {
        }
        player = null;
    }

    class TermAdapter extends RecyclerView.Adapter<TermHolder> {

        @Override
        public TermHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TermHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.term_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final TermHolder holder, int position) {
            Term term = terms.get(position);
            // The font_size_values factor scales every text size. A factor of 1.2, for example,
            // makes the term 24 sp, the translation 19.2 sp and the reading 16.8 sp.
            float scale = SharedClass.font_size_values[SharedClass.font_size_index];
            boolean card = getArgs().getBoolean("card", false);
            float density = holder.itemView.getResources().getDisplayMetrics().density;

            holder.header.setVisibility(headers.get(position) != null ? View.VISIBLE : View.GONE);
            // setText runs even when the header is null, so a recycled holder does not keep an old
            // header.
            holder.header.setText(headers.get(position));

            // The "card" argument switches between raised, rounded cards with 8 dp side and 4 dp
            // top and bottom margins, and flush rows.
            int margin = card ? (int) (8 * density) : 0;
            ((ViewGroup.MarginLayoutParams) holder.card.getLayoutParams()).setMargins(margin, margin / 2, margin, margin / 2);
            holder.card.setCardElevation(card ? 4 * density : 0);
            holder.card.setRadius(card ? 8 * density : 0);

            holder.term.setText(term.getTerm());
            holder.term.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 * scale);
            holder.translate.setText(term.getTranslate());
            holder.translate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * scale);

            String reading = term.getReading();
            boolean show_reading = SharedClass.show_phonetic && SharedClass.hasReading(learn_language) && reading != null && reading.length() > 0;
            holder.reading.setVisibility(show_reading ? View.VISIBLE : View.GONE);
            holder.reading.setText(reading);
            holder.reading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);

            // The open row is found by object identity, not by id; updateList and openTerm point
            // opened at the listed instance for this reason.
            boolean open = term == opened;
            holder.actions.setVisibility(open ? View.VISIBLE : View.GONE);
            if (open) {
                boolean fav = SharedClass.helper.isFavourite(term.getId(), learn_language);
                holder.fav.setImageResource(fav ? R.drawable.icon_star_on : R.drawable.icon_star_off);
                holder.fav.setContentDescription(getString(fav ? R.string.learner_remove_fav : R.string.learner_add_fav));
                holder.record.setAlpha(recorder != null ? 0.5f : 1f);
            }

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind, so it stays
                    // correct after rows move.
                    clickTerm(holder.getAdapterPosition());
                }
            });
            holder.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts on the open term, the only row whose buttons are visible.
                    if (opened != null) toggleFavourite(opened);
                }
            });
            holder.record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRecord();
                }
            });
        }

        @Override
        public int getItemCount() {
            return terms.size();
        }
    }

    /**
     * Looks up the row's views once, so binding does not search the view tree each time.
     */
    static class TermHolder extends RecyclerView.ViewHolder {
        TextView header;
        CardView card;
        TextView term;
        TextView reading;
        TextView translate;
        View actions;
        ImageButton fav;
        ImageButton record;

        TermHolder(View v) {
            super(v);
            header = (TextView) v.findViewById(R.id.term_header);
            card = (CardView) v.findViewById(R.id.term_card);
            term = (TextView) v.findViewById(R.id.term_text);
            reading = (TextView) v.findViewById(R.id.term_reading);
            translate = (TextView) v.findViewById(R.id.term_translate);
            actions = v.findViewById(R.id.term_actions);
            fav = (ImageButton) v.findViewById(R.id.term_fav);
            record = (ImageButton) v.findViewById(R.id.term_record);
        }
    }
}
