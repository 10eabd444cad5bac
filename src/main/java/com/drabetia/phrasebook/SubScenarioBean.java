/*
 * Holds one sub-scenario row: its id, the id of its parent scenario, 32 titles and slots for its
 * terms. The term slots are sized by the constructor and filled with setTermBean. Title lookup
 * uses the same language handling as TermBean.
 */
package com.drabetia.phrasebook;

/**
 * A sub scenario (a section of a scenario). Words: 0 id, 1 scenario id, 2-33 titles in the order
 * of TermBean.LANGUAGES.
 */
public class SubScenarioBean {
	private String id;
	private String scenarioId;
	private String[] titles;
	private TermBean[] termBeans;

	public SubScenarioBean(String w0, String w1, String w2, String w3, String w4, String w5,
			String w6, String w7, String w8, String w9, String w10, String w11,
			String w12, String w13, String w14, String w15, String w16, String w17,
			String w18, String w19, String w20, String w21, String w22, String w23,
			String w24, String w25, String w26, String w27, String w28, String w29,
			String w30, String w31, String w32, String w33,
			int termCount) {
		id = w0;
		scenarioId = w1;
		// Titles start at w2 here, one word earlier than in ScenarioBean, but they still follow
		// TermBean.LANGUAGES in order.
		titles = new String[] {w2, w3, w4, w5, w6, w7, w8, w9,
				w10, w11, w12, w13, w14, w15, w16, w17,
				w18, w19, w20, w21, w22, w23, w24, w25,
				w26, w27, w28, w29, w30, w31, w32, w33};
		// All termCount slots start null. setTermBean must use an index below termCount.
		termBeans = new TermBean[termCount];
	}

	public String getId() {
		return id;
	}

	public String getTitle(String lang) {
		// An unknown language key gives "" rather than null.
		return TermBean.getTitle(titles, lang);
	}

	public void setTermBean(int index, TermBean termBean) {
		termBeans[index] = termBean;
	}

	public TermBean[] getTermBeanArray() {
		return termBeans;
	}
}
