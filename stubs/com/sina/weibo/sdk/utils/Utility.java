/* Stand-in for the Sina Weibo SDK (not served by any registry here): only the members the app calls, written from its callers. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** A new unique id, as the media objects' identify field wants. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
