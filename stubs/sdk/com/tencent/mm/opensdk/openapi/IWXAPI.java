/*
 * Stand-in for the WeChat open SDK's IWXAPI: only the type is used (an unused field).
 */
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
}
