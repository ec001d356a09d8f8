/*
 * Holds an id, a name, a float value and a descpt string.
 */
package com.talviria.bean;

public class ScaleInfo {
	public String id;
	public String name;
	public float value;
	public String descpt;
}
