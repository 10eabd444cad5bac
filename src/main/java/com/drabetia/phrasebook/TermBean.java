/*
 * Holds one phrase row: its id, a parent marker, a flag, 32 titles and 11 readings. getTitle and
 * getReading both go through getWord. getWord normalises the language key, then finds its index in
 * LANGUAGES or READING_LANGUAGES, and that index picks the word. The static getTitle is shared
 * with ScenarioBean and SubScenarioBean, so all three resolve language keys the same way.
 */
package com.drabetia.phrasebook;

/**
 * A term (phrase) of the phrase data. Words: 0 tid, 1 parent ("T" = top level, may be suggested),
 * 2 flag ("R" = restricted, hidden under parental control), 3-34 titles in the order of
 * LANGUAGES, 35-45 readings in the order of READING_LANGUAGES, 46-49 unused.
 */
public class TermBean {
	/** The languages of the title words, in file order. */
	static final String[] LANGUAGES = {"fr", "zh_Hant", "zh_Hans", "de", "it", "ja", "ko", "nl", "tr", "pt",
			"ru", "el", "en_US", "en_GB", "es_ES", "es_LA", "ar", "th", "ms", "vi", "id", "hi",
			"da", "sv", "fi", "nb", "pl", "hr", "cs", "he", "fa", "bn"};
	/** The learn languages that have a reading word, in file order. */
	static final String[] READING_LANGUAGES = {"en_US", "en_GB", "zh_Hans", "zh_Hant", "ja", "ko", "ru", "el", "ar", "th", "hi"};

	private String tid;
	private String parent;
	private String flag;
	private String[] titles;
	private String[] readings;

	public TermBean(String w0, String w1, String w2, String w3, String w4, String w5,
			String w6, String w7, String w8, String w9, String w10, String w11,
			String w12, String w13, String w14, String w15, String w16, String w17,
			String w18, String w19, String w20, String w21, String w22, String w23,
			String w24, String w25, String w26, String w27, String w28, String w29,
			String w30, String w31, String w32, String w33, String w34, String w35,
			String w36, String w37, String w38, String w39, String w40, String w41,
			String w42, String w43, String w44, String w45, String w46, String w47,
			String w48, String w49) {
		tid = w0;
		parent = w1;
		flag = w2;
		// Exactly 32 words, one for each LANGUAGES entry and in the same order.
		titles = new String[] {w3, w4, w5, w6, w7, w8, w9, w10,
				w11, w12, w13, w14, w15, w16, w17, w18,
				w19, w20, w21, w22, w23, w24, w25, w26,
				w27, w28, w29, w30, w31, w32, w33, w34};
		// Eleven readings match READING_LANGUAGES. The words w46 to w49 are accepted but not
		// stored.
		readings = new String[] {w35, w36, w37, w38, w39, w40, w41, w42,
				w43, w44, w45};
	}

	public String getTid() {
		return tid;
	}

	public String getParent() {
		return parent;
	}

	public String getFlag() {
		return flag;
	}

	public String getTitle(String lang) {
		return getTitle(titles, lang);
	}

	/**
	 * The reading (phonetic line) for a learn language, or "" when it has none.
	 */
	public String getReading(String lang) {
		// A language missing from READING_LANGUAGES, such as "fr", gives "".
		return getWord(readings, READING_LANGUAGES, lang);
	}

	/**
	 * The title for a language key out of titles in the order of LANGUAGES; "" for an unknown key.
	 */
	static String getTitle(String[] titles, String lang) {
		return getWord(titles, LANGUAGES, lang);
	}

	private static String getWord(String[] words, String[] keys, String lang) {
		if (lang == null) return "";
		// Turns "zh-Hant" into "zh_Hant", so both key styles match.
		lang = lang.replace('-', '_');
		// the short and old keys the app also uses
		if (lang.equalsIgnoreCase("en_UK")) lang = "en_GB";
		else if (lang.equalsIgnoreCase("en")) lang = "en_US";
		else if (lang.equalsIgnoreCase("es")) lang = "es_ES";
		else if (lang.equalsIgnoreCase("zh")) lang = "zh_Hans";
		// A linear, case-insensitive search. For example, "EN" becomes en_US, which is index 12,
		// so the word is titles[12] (w15), or readings[0] (w35) for a reading. A null word comes
		// back as "".
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equalsIgnoreCase(lang)) return words[i] == null ? "" : words[i];
		}
		return "";
	}
}
