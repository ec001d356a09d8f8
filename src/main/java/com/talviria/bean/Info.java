/*
 * Bundles a text, an int img, a content string and a hasNew flag, set directly or through the
 * four-argument constructor.
 */
package com.talviria.bean;

public class Info {
	public int img;
	public String text;
	public String content;
	public boolean hasNew;

	public Info() {
		super();
	}

	public Info(String text, int img, String content, boolean hasNew) {
		super();
		this.text = text;
		this.img = img;
		this.hasNew = hasNew;
		this.content = content;
	}

}
