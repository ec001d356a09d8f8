/*
 * Stand-in for the Tencent QQ connect SDK's UiError (never made: the stand-in only cancels).
 */
package com.tencent.tauth;

public class UiError {
}
