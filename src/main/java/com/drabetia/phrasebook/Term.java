/*
 * Pairs a TermBean with a learn and a preferred language. The phrase, its translation and its
 * reading are looked up from the bean on every call rather than stored.
 */
package com.drabetia.phrasebook;

import android.content.Context;

/**
 * A term as shown for one pair of languages: the text in the learn language and its translation
 * in the preferred language.
 */
public class Term {
	private TermBean bean;
	private String prefLang;
	private String learnLang;
	/**
	 * Stays "" until setScenario is called, which affects getLocalId.
	 */
	private String scenario = "";

	public Term(TermBean bean, String prefLang, String learnLang, Context context) {
		this.bean = bean;
		this.prefLang = prefLang;
		this.learnLang = learnLang;
	}

	/**
	 * The term id (tid), the key of SharedClass.retrivalTerm type 0.
	 */
	public String getId() {
		return bean.getTid();
	}

	/**
	 * "<scenario id>_<tid>", the key of SharedClass.retrivalTerm type 1.
	 */
	public String getLocalId() {
		// For example, tid "t5" with setScenario("main1") gives "main1_t5". Without setScenario,
		// the result is "_t5".
		return scenario + "_" + bean.getTid();
	}

	public String getTerm() {
		// The phrase is in the learn language and getTranslate gives the preferred language.
		// Either returns "" for a language with no title.
		return bean.getTitle(learnLang);
	}

	public String getTranslate() {
		return bean.getTitle(prefLang);
	}

	public String getReading() {
		return bean.getReading(learnLang);
	}

	public void setScenario(String sid) {
		scenario = sid;
	}

	public String getScenario() {
		return scenario;
	}

	public TermBean getBean() {
		return bean;
	}
}
