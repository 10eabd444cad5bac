/*
 * Fixed-size array of CategoryBean slots filled by index; unset slots stay null.
 */
package com.drabetia.phrasebook;

public class PhraseBean {
	private CategoryBean[] categoryBeanArray;

	public PhraseBean(int n) {
		categoryBeanArray = new CategoryBean[n];
	}

	public void setCategoryBean(int index, CategoryBean categoryBean) {
		categoryBeanArray[index] = categoryBean;
	}

	public CategoryBean[] getCategoryBeanArray() {
		return categoryBeanArray;
	}
}
