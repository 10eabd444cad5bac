/*
 * Robolectric tests for the phrase data layer, without the app's screens. setUp clears the static
 * data, sets pro to true, builds a plain Activity and chooses French as the learn language. start
 * then acts like an app start: it makes a DataHelper over the database and decodes the data into
 * the beans, returning the scenarios of the first category. Calling start again over the same
 * database shows which state survives a restart. send posts paid and refunded messages through
 * SharedClass.updateDB_timeHandler and idles the main looper, so the handler has run before any
 * assertion.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Phrase data: res/raw/data into the beans, unlock state in DataHelper, suggestions. */
@RunWith(RobolectricTestRunner.class)
public class PhraseDataTest {

    private Activity activity;

    @Before
    public void setUp() {
        SharedClass.phrasebean = null;
        SharedClass.helper = null;
        SharedClass.suggestionList = null;
        // Starts true, so the first test can see data initialization turn it false when nothing is
        // paid.
        SharedClass.pro = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SharedClass keeps the current activity in a static, which is set here before any data
        // call.
        SharedClass.currentActivity = activity;
        SharedClass.setLearnLanguage(activity, "fr");
    }

    /** As at the app's start: a helper over the database, then the data decoded into the beans. */
    private ScenarioBean[] start() {
        SharedClass.helper = new DataHelper(activity);
        // Cleared before each decode, as at a fresh start.
        SharedClass.phrasebean = null;
        SharedClass.dataInitialization(activity);
        return SharedClass.phrasebean.getCategoryBeanArray()[0].getScenarioBeanArray();
    }

    private static void send(String id, String action, String lang) {
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("action", action);
        // The language is optional; without it the change applies to every product language, as
        // tested below.
        if (lang != null) data.putString("lang", lang);
        Message message = new Message();
        message.setData(data);
        SharedClass.updateDB_timeHandler.sendMessage(message);
        // The message waits on the paused main looper; idle() runs the handler before send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void decodeUnlocksTheFreeScenariosAndARestartKeepsTheStoredState() {
        ScenarioBean[] scenarios = start();
        assertEquals(3, scenarios.length);
        assertEquals("main_greeting", scenarios[0].getSid());
        assertEquals("Greetings", scenarios[0].getTitle("en_US"));
        assertEquals("Shopping", scenarios[2].getTitle("en_US"));
        assertTrue(scenarios[0].getUnlock("fr"));
        assertTrue(scenarios[1].getUnlock("fr"));
        // Of the three scenarios, the first two are free and unlocked; Shopping stays locked for
        // French.
        assertFalse(scenarios[2].getUnlock("fr"));
        assertFalse(SharedClass.pro);

        // Restart over the same database: the stored state wins, per language.
        SharedClass.helper.updatePaidProduct("shopping", "fr");
        scenarios = start();
        assertTrue(scenarios[0].getUnlock("de"));
        assertTrue(scenarios[2].getUnlock("fr"));
        assertFalse(scenarios[2].getUnlock("de"));
        assertTrue(SharedClass.pro);
    }

    @Test
    public void paidAndRefundedMessagesChangeTheUnlockState() {
        start();
        send("shopping", "paid", "fr");
        // Each start() reads the unlock state back from the database, so the assertion checks what
        // the handler stored.
        assertTrue(start()[2].getUnlock("fr"));
        assertFalse(SharedClass.helper.isPaid("shopping", "de"));

        send("shopping", "refunded", "fr");
        assertFalse(start()[2].getUnlock("fr"));

        // Without a language the change is for every product language.
        send("shopping", "paid", null);
        ScenarioBean[] scenarios = start();
        assertTrue(scenarios[2].getUnlock("fr"));
        // With no language, Japanese is unlocked as well as French.
        assertTrue(scenarios[2].getUnlock("ja"));
        send("shopping", "refunded", null);
        assertFalse(start()[2].getUnlock("de"));
    }

    @Test
    public void suggestionsSkipRestrictedAndNonTopTermsAndTermsAreFoundByIdOrLocalId() {
        start();
        // Japanese and English: every title fits the length limits, so only the rules leave terms
        // out: 1004, 2002 and 3002 have no parent "T", 3003 is flagged "R".
        SharedClass.generateSuggestTermList("ja", "en_US", activity);
        // Every title fits the limits, so only the parent and flag rules leave ids out; the
        // remaining ids keep their data order.
        assertEquals(Arrays.asList("1001", "1002", "1003", "2001", "3001"), SharedClass.suggestionList);

        // The int chooses the lookup: 0 finds a term by its id, 1 by its local id, which joins the
        // scenario sid and the term id, as in main_greeting_1003.
        Term term = SharedClass.retrivalTerm("1003", "fr", "en_US", 0, activity);
        assertEquals("Merci", term.getTerm());
        assertEquals("Thank you", term.getTranslate());
        assertEquals("main_greeting_1003", term.getLocalId());
        assertEquals("C'est combien ?", SharedClass.retrivalTerm("shopping_3001", "fr", "en_US", 1, activity).getTerm());
        // A local id with the wrong scenario, or a local id used with mode 0, finds nothing and
        // returns null.
        assertNull(SharedClass.retrivalTerm("main_greeting_3001", "fr", "en_US", 1, activity));
        assertNull(SharedClass.retrivalTerm("shopping_3001", "fr", "en_US", 0, activity));
    }

    @Test
    public void dataHelperPaysALanguageOnlyWhenAllItsProductsArePaidAndKeepsFavouritesPerLanguage() {
        DataHelper helper = new DataHelper(activity);
        // With no products stored, a language does not count as paid.
        assertFalse(helper.isPaid("fr"));
        // The arguments are id, paid flag (1 paid, 0 not) and language; "fr_FR" and later "fr-CA"
        // both count as French.
        helper.insertPaidProduct("a", 1, "fr_FR");
        helper.insertPaidProduct("b", 0, "fr");
        assertFalse(helper.isPaid("fr"));
        helper.updatePaidProduct("b", "fr-CA");
        // French is paid only once both of its products are paid; German has none, so it stays
        // false.
        assertTrue(helper.isPaid("fr"));
        assertFalse(helper.isPaid("de"));
        helper.refundPaidProduct("a", "fr");
        assertFalse(helper.isPaid("fr"));

        helper.addFav("1001", "fr");
        helper.addFav("1003", "fr");
        // A repeated add stores the id once; the list keeps adding order, joined with "|".
        helper.addFav("1001", "fr");
        helper.addFav("2001", "de");
        assertEquals("1001|1003", helper.getFavouriteList("fr"));
        assertEquals("2001", helper.getFavouriteList("de"));
        helper.removeFav("1001", "fr");
        assertEquals("1003", helper.getFavouriteList("fr"));
        // After the removal only 1003 is left, and the check for 1001 now reads false.
        assertFalse(helper.isFavourite("1001", "fr"));
    }
}
