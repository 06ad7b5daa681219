/*
 * Runs an Alipay payment on a worker thread and reports the outcome to a plugin callback. pay()
 * calls PayTask.pay with the order string off the main thread, then posts the raw result string to
 * mHandler as an RQF_PAY message. mHandler is built with the no-argument Handler constructor, so
 * it runs on the looper of the thread that created this object. It parses the string through
 * AliPayResult and maps its leading code to a success, cancel or failure result sent through
 * mCallbackContext, then shows a toast. The context given to the constructor must be an Activity,
 * because PayTask is built from it.
 */
package com.zenvivel.hgame.sdk.plugin.ext.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

public class AliPayHandler
{
    /**
     * Message codes for mHandler. pay() posts RQF_PAY, handleMessage treats RQF_LOGIN the same
     * way, and any other code is ignored.
     */
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;
    private static final int RQF_EXIST = 3;
    public static final String TAG = "alipay-sdk";
    private HGamePluginCallbackContext mCallbackContext;
    private Context mContext;

    //自定义hanlder，用于接收支付结果消息并提示
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // msg.obj is the raw string returned by PayTask.pay. It is wrapped before msg.what is
            // checked, so this happens for every message.
            AliPayResult aliPayResult = new AliPayResult((String) msg.obj);

            switch (msg.what)
            {
                case RQF_LOGIN:
                case RQF_PAY:
                    String result = aliPayResult.parseResult();
                    if (result != null)
                    {
                        // The parsed result must be "<code> <text>" with exactly one space, for
                        // example "1 ok" giving code "1" and text "ok". A null result, or text
                        // containing a further space, yields no callback and no toast.
                        String[] res = result.split(" ");
                        if (res != null && res.length == 2)
                        {
                            // Code "1" is success and "2" is cancel; every other code is reported
                            // as failure.
                            if (res[0].equals("1"))
                            {
                                sendAliPaySuccessResult(res[1]);
                            }
                            else if (res[0].equals("2"))
                            {
                                sendAliPayCancelResult(res[1]);
                            }
                            else
                            {
                                sendAliPayFailResult(res[1]);
                            }
                            // The toast shows the same text that was passed as result data, after
                            // the callback has been sent.
                            Toast.makeText(mContext, res[1], Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public AliPayHandler(Activity context, HGamePluginCallbackContext callbackContext)
    {
        this.mContext = context;
        this.mCallbackContext = callbackContext;
    }

    private void sendAliPaySuccessResult(String payResultData)
    {
        // With no callback context the result is dropped without notice; the same holds for the
        // fail and cancel senders.
        if (mCallbackContext != null)
        {
            HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.SUCCESS, "success", "支付成功", payResultData);
            mCallbackContext.sendPluginResult(pluginResult);
        }
    }

    private void sendAliPayFailResult(String payResultData)
    {
        if (mCallbackContext != null)
        {
            // The message embeds the text, so "1 x" style input with code "3" and text "busy"
            // gives "fail:busy".
            HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.ERROR, "fail:" + payResultData, "支付失败", payResultData);
            mCallbackContext.sendPluginResult(pluginResult);
        }
    }

    private void sendAliPayCancelResult(String payResultData)
    {
        if (mCallbackContext != null)
        {
            HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.CANCEL, "cancel", "支付取消", payResultData);
            mCallbackContext.sendPluginResult(pluginResult);
        }
    }


    /**
     * 支付宝支付业务
     */
    public void pay(String newOrderInfo)
    {

        Runnable payRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // PayTask.pay blocks until the Alipay flow returns, which is why this runs on a
                // separate thread rather than the caller's.
                PayTask alipay = new PayTask((Activity)mContext);
                String result = alipay.pay(newOrderInfo, true);

                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                // Sending through mHandler moves the result back to the handler's thread, so
                // callbacks and the Toast do not run on this worker thread.
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
