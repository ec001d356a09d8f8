/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenrovel.base;

public class BaseHolder {

}
