/*
 * Dialog-style chooser that starts a third-party SSO login through ThirdSSO from the WEIXIN or QQ
 * button and hands the outcome to HGameSDKAndroid.ssoLoginResult as a JSON string. Successful
 * logins build the JSON in onSsoLoginSuccess and then finish; a tap on the background or the back
 * key reports a cancel instead. A WEIXIN authorization code can also arrive in the
 * LOGIN_RESULT_DATA extra of the starting intent or a new one. requestWXAccessToken exchanges that
 * code for a token and feeds it into the same success path.
 */
package com.zenvivel.hgame.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvivel.hgame.Config;
import com.zenvivel.hgame.R;
import com.zenvivel.hgame.model.WXAuthToken;
import com.zenvivel.hgame.utils.ApiRequest;
import com.zenvivel.strong.sdk.HGameConst;
import com.zenvivel.strong.sdk.HGameSDKAndroid;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdBindActivity extends BaseLoginActivity implements View.OnClickListener, ThirdSSO.OnThirdSsoResponseListener {

    /** 请求code，用来判断onActivityResult的返回id */
    public static final int REQUEST_CODE = 101;
    /** 用户取消 */
    public static final int LOGIN_RESULT_CANCEL = 1;
    /** 失败 */
    public static final int LOGIN_RESULT_FAIL = 2;
    /** 成功 */
    public static final int LOGIN_RESULT_SUCCESS = 0;
    /** 回传的code */
    public static final String LOGIN_RESULT_CODE = "login_result_code";
    /** 回传的数据 */
    public static final String LOGIN_RESULT_DATA = "login_result_data";
    private LinearLayout mMainView;
    private ImageView mWeixinLoginButton;
    private ImageView mQQLoginButton;
    /**
     * Created in onCreate and reused for both login buttons.
     */
    private ThirdSSO mThirdSSO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.third_sso_login_dialog);
        mMainView = (LinearLayout) findViewById(R.id.main);
        mWeixinLoginButton = (ImageView) findViewById(R.id.share_weixin_img);
        mQQLoginButton = (ImageView) findViewById(R.id.share_qq_img);
        mWeixinLoginButton.setOnClickListener(this);
        mQQLoginButton.setOnClickListener(this);
        mMainView.setOnClickListener(this);
        mThirdSSO = new ThirdSSO(this);

        // A non-empty LOGIN_RESULT_DATA extra is treated as a WEIXIN authorization code and
        // exchanged for a token right away.
        String wxAuthCode = getIntent().getStringExtra(LOGIN_RESULT_DATA);
        if (!TextUtils.isEmpty(wxAuthCode)) {
            requestWXAccessToken(wxAuthCode);
        }

        // setFinishOnTouchOutside exists only from Honeycomb (API 11) on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes a touch-down outside the window, with the bounds widened by the touch slop, so
        // that event does not reach super.onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same code check as in onCreate, for when the running activity receives a new intent.
        String wxAuthCode = intent.getStringExtra(LOGIN_RESULT_DATA);
        if (!TextUtils.isEmpty(wxAuthCode)) {
            requestWXAccessToken(wxAuthCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the root layout is reported as a cancel with {"_from":"h5app"} before the
            // activity closes.
            case R.id.main: {
                Map<String, String> data = new HashMap<String,String>();
                data.put("_from", "h5app");
                HGameSDKAndroid.ssoLoginResult(HGameConst.SSO_LOGIN_CALLBACK_CANCEL, new JSONObject(data).toString());
                finish();
                break;
            }
            case R.id.share_weixin_img:
                // The listener is set right after the login starts, and the result returns through
                // onSsoLoginSuccess, onSsoLoginFail or onSsoLoginCancel.
                mThirdSSO.login("WEIXIN");
                mThirdSSO.setOnSsoLoginResponseListener(this);
                break;
            case R.id.share_qq_img:
                mThirdSSO.login("QQ");
                mThirdSSO.setOnSsoLoginResponseListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSsoLoginSuccess(String nickname, String platform, String expires, String openid, String token,String unionid) {
        // WEIBO and QQ report the same four keys, and WEIXIN adds unionid; each reports success
        // and closes. Any other platform reports nothing and leaves the activity open.
        if (platform.equals("WEIBO")) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("accesstoken", token);
            data.put("expiretime", expires);
            data.put("uid", openid);
            data.put("platform", platform);
            JSONObject json = new JSONObject(data);
            HGameSDKAndroid.ssoLoginResult(HGameConst.SSO_LOGIN_CALLBACK_SUCCESS, json.toString());
            finish();

        } else if (platform.equals("QQ")) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("accesstoken", token);
            data.put("expiretime", expires);
            data.put("uid", openid);
            data.put("platform", platform);
            JSONObject json = new JSONObject(data);
            HGameSDKAndroid.ssoLoginResult(HGameConst.SSO_LOGIN_CALLBACK_SUCCESS, json.toString());
            finish();

        } else if (platform.equals("WEIXIN")) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("accesstoken", token);
            data.put("expiretime", expires);
            data.put("uid", openid);
            data.put("platform", platform);
            data.put("unionid", unionid);
            JSONObject json = new JSONObject(data);
            HGameSDKAndroid.ssoLoginResult(HGameConst.SSO_LOGIN_CALLBACK_SUCCESS, json.toString());
            finish();
        }

    }

    @Override
    public void onSsoLoginFail(String platform) {
        // Failure and cancel from the SSO layer close the activity without calling ssoLoginResult.
        finish();
    }

    @Override
    public void onSsoLoginCancel(String platform) {
        finish();
    }

    public void requestWXAccessToken(String code) {
        // WXTokenParser turns the token response into a WXAuthToken.
        ApiRequest<WXAuthToken> request = new ApiRequest<WXAuthToken>(this, new ApiRequest.WXTokenParser()) {
            @Override
            protected void onSuccess(WXAuthToken responseData) {
                super.onSuccess(responseData);
                String access_token = responseData.getAccess_token();
                String openid = responseData.getOpenid();
                String expires = responseData.getExpires_in();
                String unionid = responseData.getUnionid();
                // Feeds the token into the normal success path as WEIXIN with an empty nickname,
                // so the SDK gets the same JSON as from a direct WEIXIN login.
                ThirdBindActivity.this.onSsoLoginSuccess("", "WEIXIN", expires, openid, access_token,unionid);
            }

            @Override
            protected void onFail(int responseCode, String error, String message) {
                super.onFail(responseCode, error, message);
                
            }

        };
        WXAuthToken.Input input = new WXAuthToken.Input();
        input.setAppid(Config.APP_WEIXIN_ID);
        input.setCode(code);
        input.setSecret(Config.APP_WEIXIN_SECRET);
        // The request sends appid, secret, the code and grant_type "authorization_code" to the
        // configured callback URL.
        input.setGrant_type("authorization_code");
        request.callApi(Config.APP_WEIXIN_CALLBACK_URL, input, WXAuthToken.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back reports a cancel and finishes, and the key is still passed to super; any
                // other key goes straight to super.
                Map<String, String> data = new HashMap<String,String>();
                data.put("_from", "h5app");
                HGameSDKAndroid.ssoLoginResult(HGameConst.SSO_LOGIN_CALLBACK_CANCEL, new JSONObject(data).toString());
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        // Coordinates are relative to the window, and the slop widens its bounds. For example,
        // with slop 24 and width 600, x=-30 or x=630 is outside, but x=610 is inside.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }
}
