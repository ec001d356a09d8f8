package com.zenmemex.util;

/**
 * 字符串工具, 与 com.zenrovel.util.StringUtil 相同
 */
public class StringUtil extends com.zenrovel.util.StringUtil {
}
