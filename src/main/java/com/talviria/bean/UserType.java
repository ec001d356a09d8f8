/*
 * Holds one user type's id, typeName and float rebate.
 */
package com.talviria.bean;

public class UserType {
	public String id;
	public String typeName;
	public float rebate;
}
