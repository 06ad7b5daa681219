/*
 * Stand-in for the GIF library's ResourceDecoder<T, Z> (decodes a T into a Z). CacheUtil only names the type;
 * no member of it is called in the build.
 */
package com.android.volley.gif.resource;

public interface ResourceDecoder<T, Z> {
}
