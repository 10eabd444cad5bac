/*
 * Holds one scenario row of the phrase data: its ids, per-language titles, drawable ids, purchase
 * type and pending flag, and an unlock flag per language. Sub-scenarios are filled in by index
 * after construction, into an array sized by the constructor.
 */
package com.drabetia.phrasebook;

import java.util.HashMap;
import java.util.Map;

/**
 * A scenario of the phrase data. Words: 0 sid (the product id; ids starting with "main" are free),
 * 1 category id, 2 flag, 3-34 titles in the order of TermBean.LANGUAGES. The unlock state is kept
 * per language prefix (en_US and en share "en").
 */
public class ScenarioBean {
	private String sid;
	private String categoryId;
	private String flag;
	private String[] titles;
	private String filename;
	private int position;
	private int image;
	private int longImage;
	/**
	 * Every scenario starts as "unlock" until setType changes it.
	 */
	private String type = "unlock";
	private boolean pending = false;
	/**
	 * Keyed by the language prefix from getPrefix, so regional variants share one entry.
	 */
	private Map<String, Boolean> unlock = new HashMap<String, Boolean>();
	private SubScenarioBean[] subScenarioBeans;

	public ScenarioBean(String w0, String w1, String w2, String w3, String w4, String w5,
			String w6, String w7, String w8, String w9, String w10, String w11,
			String w12, String w13, String w14, String w15, String w16, String w17,
			String w18, String w19, String w20, String w21, String w22, String w23,
			String w24, String w25, String w26, String w27, String w28, String w29,
			String w30, String w31, String w32, String w33, String w34,
			String filename, int subScenarioCount, int position) {
		sid = w0;
		categoryId = w1;
		flag = w2;
		// 32 title words, w3 to w34, one for each entry of TermBean.LANGUAGES and in the same
		// order.
		titles = new String[] {w3, w4, w5, w6, w7, w8, w9, w10,
				w11, w12, w13, w14, w15, w16, w17, w18,
				w19, w20, w21, w22, w23, w24, w25, w26,
				w27, w28, w29, w30, w31, w32, w33, w34};
		this.filename = filename;
		this.position = position;
		// Slots start null. setSubScenarioBean must use an index below subScenarioCount, or it
		// throws ArrayIndexOutOfBoundsException.
		subScenarioBeans = new SubScenarioBean[subScenarioCount];
	}

	public String getSid() {
		return sid;
	}

	public String getTitle(String lang) {
		// Delegates to TermBean.getTitle, so "-" and "_" keys and short keys such as "en" or "zh"
		// resolve the same way, and an unknown key gives "".
		return TermBean.getTitle(titles, lang);
	}

	/**
	 * The name of the scenario in array_scenarios_filename_all, also its drawable name.
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * The index in array_scenarios_filename, or that array's length when it is not listed there.
	 */
	public int getPosition() {
		return position;
	}

	public void setImage(int image, int longImage) {
		this.image = image;
		this.longImage = longImage;
	}

	public int getImage() {
		return image;
	}

	public int getLongImage() {
		return longImage;
	}

	/**
	 * "unlock" or "upgrade".
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setUnlock(boolean unlocked, String lang) {
		// For example, setUnlock(true, "en_US") stores under "en", so getUnlock("en-GB") is then
		// true as well.
		unlock.put(getPrefix(lang), unlocked);
	}

	/**
	 * False for a language never set.
	 */
	public boolean getUnlock(String lang) {
		Boolean unlocked = unlock.get(getPrefix(lang));
		// Checks for null before unboxing, so a missing entry reads as false rather than throwing.
		return unlocked != null && unlocked;
	}

	public void setSubScenarioBean(int index, SubScenarioBean subScenarioBean) {
		subScenarioBeans[index] = subScenarioBean;
	}

	public SubScenarioBean[] getSubScenarioBeanArray() {
		return subScenarioBeans;
	}

	// the product language: cut at the first "_", else at the first "-"
	private static String getPrefix(String lang) {
		// lang must not be null. For example, "zh_Hant" and "zh_Hans" both become "zh", "pt-BR"
		// becomes "pt", and "fr" stays "fr".
		if (lang.contains("_")) return lang.substring(0, lang.indexOf("_"));
		if (lang.contains("-")) return lang.substring(0, lang.indexOf("-"));
		return lang;
	}
}
