/* Stand-in for the Sina Weibo SDK (not served by any registry here): only the members the app calls, written from its callers. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
