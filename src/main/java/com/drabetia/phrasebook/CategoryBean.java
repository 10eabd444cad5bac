/*
 * Holds one category's id, flag and 32 localized titles, plus a list of scenarios addressed by
 * index. setScenarioBean pads the list with nulls up to the index, so scenarios can arrive in any
 * order. getScenarioBeanArray returns only the filled slots, packed together. When gaps exist,
 * positions in that array differ from the indices used to set them.
 */
package com.drabetia.phrasebook;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the phrase data. Words: 0 id, 1 flag, 2-33 titles in the order of
 * TermBean.LANGUAGES. Decoder puts the scenarios of every category into the first category bean,
 * so the scenario list grows past the capacity it is given.
 */
public class CategoryBean {
	private String id;
	private String flag;
	private String[] titles;
	private List<ScenarioBean> scenarioBeans;

	public CategoryBean(String w0, String w1, String w2, String w3, String w4, String w5,
			String w6, String w7, String w8, String w9, String w10, String w11,
			String w12, String w13, String w14, String w15, String w16, String w17,
			String w18, String w19, String w20, String w21, String w22, String w23,
			String w24, String w25, String w26, String w27, String w28, String w29,
			String w30, String w31, String w32, String w33,
			int capacity) {
		id = w0;
		flag = w1;
		titles = new String[] {w2, w3, w4, w5, w6, w7, w8, w9,
				w10, w11, w12, w13, w14, w15, w16, w17,
				w18, w19, w20, w21, w22, w23, w24, w25,
				w26, w27, w28, w29, w30, w31, w32, w33};
		scenarioBeans = new ArrayList<ScenarioBean>(capacity);
	}

	public String getId() {
		return id;
	}

	public String getTitle(String lang) {
		return TermBean.getTitle(titles, lang);
	}

	public void setScenarioBean(int index, ScenarioBean scenarioBean) {
		// Example: with size 2, setting index 4 adds nulls at slots 2, 3 and 4, then replaces slot
		// 4. Setting an index that already exists overwrites it.
		while (scenarioBeans.size() <= index) {
			scenarioBeans.add(null);
		}
		scenarioBeans.set(index, scenarioBean);
	}

	/**
	 * The scenarios set so far, in index order, without empty slots.
	 */
	public ScenarioBean[] getScenarioBeanArray() {
		List<ScenarioBean> list = new ArrayList<ScenarioBean>(scenarioBeans.size());
		for (ScenarioBean bean : scenarioBeans) {
			if (bean != null) list.add(bean);
		}
		return list.toArray(new ScenarioBean[list.size()]);
	}
}
