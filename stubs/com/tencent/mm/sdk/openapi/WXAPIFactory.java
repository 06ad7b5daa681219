/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk). It plays the WeChat app: sendReq answers as WeChat does, by
 * starting (later, on the main looper) the caller app's <package>.wxapi.WXEntryActivity, or .wxapi.WXPayEntryActivity
 * for a PayReq, with the reply in the intent's extras; handleIntent rebuilds that reply and hands it to the handler.
 * Sign-in (a generated auth code with the request's state) and share succeed; pay answers "user cancel" (unpaid).
 * Only a test's own call to setNextErrCode gives the next reply of a command type another error code, and only its
 * call to setWXAppInstalled(false) makes WeChat missing (sendReq then sends nothing and answers false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_code";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private static final Map<Integer, Integer> NEXT_ERR_CODES = new HashMap<Integer, Integer>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile boolean sInstalled = true;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext());
    }

    /**
     * For tests: the next reply to a request of this command type (ConstantsAPI.COMMAND_*) carries this error code
     * (BaseResp.ErrCode.*). Used once, then the default answers again.
     */
    public static synchronized void setNextErrCode(int commandType, int errCode) {
        NEXT_ERR_CODES.put(commandType, errCode);
    }

    /** For tests: whether WeChat is installed on the device. */
    public static void setWXAppInstalled(boolean installed) {
        sInstalled = installed;
    }

    private static synchronized int takeErrCode(int commandType) {
        Integer set = NEXT_ERR_CODES.remove(commandType);
        if (set != null) {
            return set;
        }
        return commandType == ConstantsAPI.COMMAND_PAY_BY_WX ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;
        private String registeredAppId;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean isWXAppInstalled() {
            return sInstalled;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!sInstalled || registeredAppId == null || registeredAppId.length() == 0) {
                return false;
            }
            // Unlike the real SDK, which runs the request's own checkArgs and answers false for a
            // bad request, this sends any request that reports a type.
            int type = req.getType();
            int errCode = takeErrCode(type);
            final Intent reply = new Intent();
            String entry = type == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            reply.setClassName(context.getPackageName(), context.getPackageName() + entry);
            reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reply.putExtra(EXTRA_TYPE, type);
            reply.putExtra(EXTRA_ERR_CODE, errCode);
            reply.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (errCode != BaseResp.ErrCode.ERR_OK) {
                reply.putExtra(EXTRA_ERR_STR, errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "user cancel" : "error " + errCode);
            }
            if (req instanceof SendAuth.Req) {
                reply.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    reply.putExtra(EXTRA_CODE, "code" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE));
                }
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(reply);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only replies are rebuilt here. The real SDK also hands requests that WeChat starts
            // to handler.onReq, which this never calls.
            if (!intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
