/*
 * Shows the scenario grid, a suggested-phrase card above it and an options menu with search,
 * language, settings and restore entries, and opens the chosen scenario, suggestion or search
 * result. updateMenu fills the `scenarios` array from the first category of
 * SharedClass.phrasebean, and ScenarioAdapter reads that array directly. openScenario,
 * openSuggestion and openSearch all build one argument bundle with learnerArgs and pass it to
 * open. On phones, open stacks a LearnerFragment in the host's container. A back-stack listener
 * then drives updateCovered, which hides this view while covered and restores the menu, title and
 * suggestion once the LearnerFragment is popped.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The scenario menu: a grid of the scenarios with their lock state, a suggested phrase above it,
 * and the search, language and settings menu. A scenario opens in the Phrases tab on phones
 * (Phrasebook host), otherwise in the Learner activity.
 */
public class MenuScenarioFragment extends FragmentClass {

    /**
     * Together with suggest_term, this flag decides whether the suggestion card is visible.
     * showSuggestion sets it.
     */
    private boolean show_suggestion = true;
    /** True while another fragment (a LearnerFragment) covers this one in its container. */
    private boolean covered = false;
    /**
     * Set by setSuggestTerm, or copied back from SharedClass.suggest_term when a covering fragment
     * is popped. While it is null, the card stays hidden.
     */
    private Term suggest_term;
    /**
     * Starts empty, so the adapter reports zero items until updateMenu runs. A grid position is an
     * index into this array, and openScenario passes that index on as the "id" argument.
     */
    private ScenarioBean[] scenarios = new ScenarioBean[0];

    /**
     * The adapter and the card exist only while the view does; onDestroyView clears both.
     * updateMenu and updateSuggestion check them for null, so both can be called with no view.
     */
    private ScenarioAdapter adapter;
    private View suggestion_card;

    /**
     * Kept in a field so that onDestroy can remove the same instance that onCreate registered.
     */
    private final FragmentManager.OnBackStackChangedListener stackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            updateCovered();
        }
    };

    public MenuScenarioFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        // Registered in onCreate rather than with the view, so the listener outlives view
        // re-creation; onDestroy removes it from the same manager.
        getParentFragmentManager().addOnBackStackChangedListener(stackListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_scenario, container, false);
        parent_view = v;

        RecyclerView list = (RecyclerView) v.findViewById(R.id.scenario_list);
        // The column count comes from SharedClass.col_no.
        list.setLayoutManager(new GridLayoutManager(getActivity(), SharedClass.col_no));
        adapter = new ScenarioAdapter();
        list.setAdapter(adapter);

        suggestion_card = v.findViewById(R.id.suggestion_card);
        suggestion_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSuggestion();
            }
        });

        // Runs after the adapter and the card exist, so the list and the suggestion are both
        // refreshed for the new view.
        updateMenu();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateCovered returns early while getView() is null, so it has to run here. This also
        // catches a view that is re-created while a LearnerFragment still sits on top.
        updateCovered();
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so the fragment keeps no dead views while only the fragment
        // instance lives on.
        adapter = null;
        suggestion_card = null;
        parent_view = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getParentFragmentManager().removeOnBackStackChangedListener(stackListener);
        super.onDestroy();
    }

    public void setShowMenu(boolean show) {
        // While hidden, this fragment's items are left out of the options menu. The caller still
        // invalidates the menu so the change shows.
        setMenuVisibility(show);
    }

    /**
     * Native ads would sit above the list for users who have not paid; no ad SDK is bundled, so
     * nothing is loaded.
     */
    public void generateAds() {
        // Pro users and users for whom SharedClass.showNativeAds() is false return at once.
        // Everyone else only gets a log line.
        if (SharedClass.pro || !SharedClass.showNativeAds()) return;
        SharedClass.appendLog("MenuScenarioFragment: native ad skipped, no ad SDK");
    }

    /**
     * Re-reads the scenarios of SharedClass.phrasebean; nothing is listed until the data is loaded.
     */
    public void updateMenu() {
        // Reset first, so a null phrasebean, an empty category array or a null first category all
        // leave an empty grid. Only category 0 is ever listed.
        scenarios = new ScenarioBean[0];
        if (SharedClass.phrasebean != null) {
            CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();
            if (categories.length > 0 && categories[0] != null) scenarios = categories[0].getScenarioBeanArray();
        }
        // With no view the adapter is null. The new array is still picked up when the next view
        // binds.
        if (adapter != null) adapter.notifyDataSetChanged();
        updateSuggestion();
    }

    public Term getSuggestTerm() {
        return suggest_term;
    }

    public void setSuggestTerm(Term term) {
        suggest_term = term;
        // Refreshes the card at once if the view exists. Otherwise onCreateView shows it later
        // through updateMenu.
        updateSuggestion();
    }

    public void showSuggestion(boolean show) {
        show_suggestion = show;
        updateSuggestion();
    }

    private void updateSuggestion() {
        // No view yet. The state is kept and applied when onCreateView calls updateMenu.
        if (suggestion_card == null) return;
        if (suggest_term == null || !show_suggestion) {
            suggestion_card.setVisibility(View.GONE);
            return;
        }
        ((TextView) suggestion_card.findViewById(R.id.suggestion_term)).setText(suggest_term.getTerm());
        ((TextView) suggestion_card.findViewById(R.id.suggestion_translate)).setText(suggest_term.getTranslate());
        suggestion_card.setVisibility(View.VISIBLE);
    }

    /**
     * Hides this menu while a LearnerFragment sits on top of it in the same container, and brings
     * back its options menu, the default tab title and the (maybe changed) suggestion once that is
     * popped.
     */
    private void updateCovered() {
        if (getView() == null || getActivity() == null) return;
        // findFragmentById gives the fragment most recently added to the container with this
        // fragment's id. That is this fragment itself unless another one has been stacked over it.
        Fragment top = getParentFragmentManager().findFragmentById(getId());
        // For example, after open() adds a LearnerFragment to the same container, top is that
        // fragment, so now is true and this view goes GONE. Popping it makes top == this again.
        boolean now = top != null && top != this;
        getView().setVisibility(now ? View.GONE : View.VISIBLE);
        // The restore runs only on the covered-to-uncovered change, once per pop, not on every
        // back-stack change.
        if (covered && !now) {
            // Picks up the term in SharedClass.suggest_term, which openSuggestion stored and the
            // covering screen may since have replaced. A null there keeps the current term.
            if (SharedClass.suggest_term != null) suggest_term = SharedClass.suggest_term;
            // Re-reads the scenarios so lock states changed while covered show up. It also
            // re-applies the suggestion.
            updateMenu();
            setShowMenu(true);
            if (getActivity() instanceof Phrasebook) ((Phrasebook) getActivity()).updateTabTitle("");
            getActivity().invalidateOptionsMenu();
        }
        // Remembered for the next call, so that only the next real transition counts.
        covered = now;
    }

    private void openScenario(int position) {
        FragmentActivity act = getActivity();
        // Guards against a click bound to a position that no longer exists after the list was
        // replaced.
        if (act == null || position >= scenarios.length) return;
        ScenarioBean bean = scenarios[position];
        String learn = SharedClass.getLearnLanguageSetting(act);

        // The click is recorded and the tracker event sent before the scenario opens, whichever
        // path open takes.
        SharedClass.addClickedScenario(act, bean.getSid());
        SharedClass.sendTrackerEvent(act, "Scenario menu", "Open scenario", bean.getFilename());

        // The title uses the preferred language and the lock state uses the learn language.
        // Because the position is at least 0, learnerArgs sets "category" to 0, matching the
        // single category listed.
        Bundle args = learnerArgs(position, bean.getFilename(), bean.getTitle(SharedClass.getPreferredLanguageSetting(act)), bean.getUnlock(learn));
        open(args, -1);
    }

    private void openSuggestion() {
        if (suggest_term == null || getActivity() == null) return;
        // LearnerFragment in suggest mode lists SharedClass.suggest_term
        SharedClass.suggest_term = suggest_term;
        // Id -1 makes learnerArgs set "category" to -1. For a suggestion, the unlock flag is
        // simply whether the user is pro.
        Bundle args = learnerArgs(-1, "", getString(R.string.menu_suggestion), SharedClass.pro);
        args.putBoolean("suggest", true);
        open(args, SharedClass.SUGGESTION);
    }

    private void openSearch(String query) {
        // A blank or whitespace-only query opens nothing. The trimmed query is both stored for the
        // search screen and used as its title.
        if (query.trim().length() == 0) return;
        SharedClass.search_scenario = query.trim();
        Bundle args = learnerArgs(-1, "", query.trim(), SharedClass.pro);
        args.putBoolean("search", true);
        open(args, SharedClass.SEARCH);
    }

    // The LearnerFragment arguments (also the Learner extras). Locks are checked per term there.
    private Bundle learnerArgs(int id, String filename, String name, boolean unlock) {
        // Every key is written, so the receiver always finds a value. Callers flip at most one
        // mode flag ("search" or "suggest") afterwards.
        Bundle args = new Bundle();
        args.putInt("id", id);
        // For example, openScenario(3) gives id 3 and category 0, while openSearch and
        // openSuggestion give id -1 and category -1.
        args.putInt("category", id < 0 ? -1 : 0);
        args.putString("filename", filename);
        args.putString("name", name);
        args.putBoolean("search", false);
        args.putBoolean("favourite", false);
        args.putBoolean("suggest", false);
        args.putBoolean("unlock", unlock);
        args.putBoolean("first", true);
        // The card flag is read from the current setting each time a screen opens.
        args.putBoolean("card", SharedClass.getShowCard(getActivity()));
        args.putBoolean("open", false);
        args.putInt("scroll", -1);
        args.putString("opened", "");
        return args;
    }

    /**
     * On a phone the Phrases tab shows the LearnerFragment over this menu (back pops it);
     * otherwise the Learner activity opens, for the given result code (negative: no result).
     */
    private void open(Bundle args, int requestCode) {
        FragmentActivity act = getActivity();
        if (act == null) return;

        // Phone layout inside the Phrasebook host: the learner becomes a fragment on top of this
        // menu. Any other host, or a large layout, goes to the activity branch.
        if (act instanceof Phrasebook && !((Phrasebook) act).isLarge) {
            Fragment fragment = new LearnerFragment();
            fragment.setArguments(args);
            // addToBackStack makes back pop the LearnerFragment. That pop fires stackListener, and
            // updateCovered then restores the menu and title.
            act.getSupportFragmentManager().beginTransaction()
                    .addToBackStack("learn")
                    .add(R.id.page1_fragment, fragment, "learn")
                    .commit();

            // Hides this fragment's menu items and rebuilds the menu. The tab then takes the
            // screen's name as its title.
            setShowMenu(false);
            act.invalidateOptionsMenu();
            ((Phrasebook) act).updateTabTitle(args.getString("name", ""));
        }
        else {
            Intent intent = new Intent(act, Learner.class);
            intent.putExtras(args);
            // A negative request code, as openScenario passes, starts the activity without
            // delivering a result back.
            act.startActivityForResult(intent, requestCode);
            SharedClass.slideInTransition(act);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_scenario, menu);

        final MenuItem search = menu.findItem(R.id.menu_search);
        // getActionView can return null when the item has no SearchView, and the listener is then
        // skipped.
        SearchView searchView = (SearchView) search.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.menu_search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Collapses the search field before the result screen opens, so it is closed
                    // again on return.
                    search.collapseActionView();
                    openSearch(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing does nothing here. Returning false leaves the SearchView's own
                    // handling in place.
                    return false;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity act = getActivity();
        // With no activity attached, the fragment only defers to the default handling.
        if (act == null) return super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_settings) {
            // Setting sets RESULT_OK as it starts, so the host always gets a result under
            // SharedClass.SETTINGS.
            act.startActivityForResult(new Intent(act, Setting.class), SharedClass.SETTINGS);
            SharedClass.slideInTransition(act);
            return true;
        }
        else if (item.getItemId() == R.id.menu_language) {
            act.startActivityForResult(new Intent(act, LanguageSetting.class), 900);
            SharedClass.slideInTransition(act);
            return true;
        }
        else if (item.getItemId() == R.id.menu_restore) {
            // Restore is started only when a biller exists, but the item counts as handled either
            // way.
            if (SharedClass.biller != null) SharedClass.biller.startRestore();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter reads the fragment's `scenarios` field on every bind, so updateMenu must notify
     * it each time it replaces that array.
     */
    private class ScenarioAdapter extends RecyclerView.Adapter<ScenarioAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title;
            View lock;

            Holder(View v) {
                super(v);
                image = (ImageView) v.findViewById(R.id.scenario_image);
                title = (TextView) v.findViewById(R.id.scenario_title);
                lock = v.findViewById(R.id.scenario_lock);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition() is NO_POSITION while the item is being removed or
                        // laid out. Such clicks are ignored.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) openScenario(getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_scenario_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ScenarioBean bean = scenarios[position];
            Context context = holder.itemView.getContext();
            holder.title.setText(bean.getTitle(SharedClass.getPreferredLanguageSetting(context)));
            // The lock icon shows unless the scenario is unlocked for the learn language.
            // getUnlock treats a language never set as locked.
            holder.lock.setVisibility(bean.getUnlock(SharedClass.getLearnLanguageSetting(context)) ? View.GONE : View.VISIBLE);
            // An image id of 0 means none is set. Both branches set visibility, because recycled
            // holders keep the previous item's state.
            if (bean.getImage() != 0) {
                holder.image.setImageResource(bean.getImage());
                holder.image.setVisibility(View.VISIBLE);
            }
            else holder.image.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // Follows the current array, which is 0 until the phrase data is loaded.
            return scenarios.length;
        }
    }
}
