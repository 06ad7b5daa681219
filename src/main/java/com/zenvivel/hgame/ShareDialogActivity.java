/*
 * Shows a full-width share sheet that sends one link (title, short text, image URL and target URL)
 * to QQ, Qzone, WeChat chat or Moments, or Sina Weibo. When started with a result intent instead,
 * onCreate reports that outcome at once. onClick sends each row to a share method, which builds
 * that service's request from the fields filled in onCreate, so those methods only have data after
 * a share intent. WeChat and Weibo first download the image through FileLoader to make a
 * thumbnail. Outcomes come back through QQ listeners, through onNewIntent (an explicit code or a
 * Weibo response) and through onActivityResult into ThirdSSO, and most of them end in
 * HGameSDKAndroid.shareResult.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.lib.cache.FileLoader;
import com.android.lib.cache.FileRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvivel.hgame.login.ThirdSSO;
import com.zenvivel.hgame.utils.Helper;
import com.zenvivel.hgame.utils.ImageUtils;
import com.zenvivel.strong.sdk.HGameConst;
import com.zenvivel.strong.sdk.HGameSDKAndroid;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * Bottom-sheet share dialog for QQ, Qzone, WeChat chat, WeChat Moments and Sina Weibo. Each
 * outcome is reported through HGameSDKAndroid.shareResult as SHARE_CALLBACK_SUCCESS,
 * SHARE_CALLBACK_FAIL or SHARE_CALLBACK_CANCEL.
 */
public class ShareDialogActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response{
	/**
	 * Result intents carry their code under this key; onCreate and onNewIntent map 1 to success, 2
	 * to cancel and any other value to failure.
	 */
	public static final String SHARE_RESULT_CODE = "share_result_code";
	public static final int SHARE_RESULT_SUCCESS = 1;//分享成功
	public static final int SHARE_RESULT_CANCEL = 2;//分享取消
	public static final int SHARE_RESULT_FAIL = 3;//分享失败

	/**
	 * ARGS_TYPE decides how onCreate reads the intent: ARGS_TYPE_SHARE takes the title, text,
	 * image and URL extras below, and ARGS_TYPE_RESULT reports a finished share; any other value,
	 * or none, leaves every share field null.
	 */
	public static final String ARGS_TYPE = "args_type"; 
	public static final String ARGS_TYPE_SHARE = "args_type_share"; 
	public static final String ARGS_TYPE_RESULT = "args_type_result";
	public static final String ARGS_RESULT_CODE = "args_result_code";
	public static final String ARGS_TITLE = "args_title";
	public static final String ARGS_SHOW_TITLE = "args_show_title";
	public static final String ARGS_CONTENT = "args_content";
	public static final String ARGS_IMAGE = "args_image";
	public static final String ARGS_FORWARD_URL = "args_forward_url";
	
	private LinearLayout mShareQQButton,mShareWeixinButton,
	mShareWeiboButton,mShareWeixinPyqButton,mShareQQZoneButton;
	/**
	 * Area outside the rows; tapping it finishes the activity without reporting a result.
	 */
	private RelativeLayout mShareBackground;
	
	private IWXAPI mWXapi;
	private Weibo mWeibo;
	/**
	 * Overwritten by the intent extra in onCreate, so it is null when the extra is missing.
	 */
	private String mType = ARGS_TYPE_SHARE;
	/**
	 * -1 means no result code has been seen; onNewIntent uses the same sentinel to tell an
	 * explicit result from a Weibo response.
	 */
	private int mResultCode = -1;
	private Tencent mTencent = null;
	/**
	 * Created in onCreate and replaced in shareSina before a Weibo login; onActivityResult
	 * forwards to whichever instance is current.
	 */
	private ThirdSSO mThirdSSO = null;
	
	private String mTitle;
	/**
	 * Short text sent as the QQ and Qzone summary and as the WeChat and Weibo description;
	 * onCreate caps its length.
	 */
	private String mShowTitle;
	private String mContent;
	/**
	 * Remote image URL: QQ gets it as is, while the WeChat and Weibo paths download it to build a
	 * thumbnail.
	 */
	private String mImage;
	private String mForwardUrl;
	
	private IWeiboShareAPI  mWeiboShareAPI = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		// Makes the window full width and only as tall as its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		mShareQQButton = (LinearLayout)findViewById(R.id.share_qq_layout);
		mShareWeixinButton = (LinearLayout)findViewById(R.id.share_weixin_layout);
		mShareWeiboButton = (LinearLayout)findViewById(R.id.share_sina_layout);
		mShareWeixinPyqButton = (LinearLayout)findViewById(R.id.share_weixin_group_layout);
		mShareQQZoneButton = (LinearLayout)findViewById(R.id.share_qq_zone);
		mShareBackground = (RelativeLayout)findViewById(R.id.share_bg_view);
		
		Intent intent = getIntent();
		if(intent!=null){
			mType = intent.getStringExtra(ARGS_TYPE);
			if(mType!=null&&mType.equals(ARGS_TYPE_SHARE)){
				
				mTitle = intent.getStringExtra(ARGS_TITLE);
				mShowTitle = intent.getStringExtra(ARGS_SHOW_TITLE);
				mContent = intent.getStringExtra(ARGS_CONTENT);
				mImage = intent.getStringExtra(ARGS_IMAGE);
				mForwardUrl = intent.getStringExtra(ARGS_FORWARD_URL);
			}else if(mType!=null&&mType.equals(ARGS_TYPE_RESULT)){
				
				// A result intent without a code counts as a cancel.
				mResultCode = intent.getIntExtra(SHARE_RESULT_CODE, SHARE_RESULT_CANCEL);
				if(mResultCode==SHARE_RESULT_SUCCESS){	/* 分享成功 */
					HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_SUCCESS, "");
				}
				else if(mResultCode==SHARE_RESULT_CANCEL){ /* 分享取消 */
					HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_CANCEL, ""); 
				}
				else{	/* 分享失败 */
					HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_FAIL, ""); 
				}
			}
		}
		// Texts longer than 200 characters are cut to their first 199; a 250-character text keeps
		// characters 0 to 198, while one of exactly 200 is kept whole.
		if(!TextUtils.isEmpty(mShowTitle)&&mShowTitle.length()>200){
			mShowTitle = mShowTitle.substring(0, 199);
		}
		
		mShareQQButton.setOnClickListener(this);
		mShareWeixinButton.setOnClickListener(this);
		mShareWeiboButton.setOnClickListener(this);
		mShareWeixinPyqButton.setOnClickListener(this);
		mShareQQZoneButton.setOnClickListener(this);
		mShareBackground.setOnClickListener(this);
		
		// The Weibo API must exist and be registered before shareSina or any handleWeiboResponse
		// call uses it.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Config.APP_WEIBO_KEY);
		mWeiboShareAPI.registerApp();
		
		mThirdSSO = new ThirdSSO(this);
		
		// Only when the activity is recreated is the launching intent checked for a Weibo
		// response; it goes to this class's onResponse, which shows a toast and reports nothing.
		if(savedInstanceState != null){
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A missing code gives -1 here, not cancel as in onCreate; a code of 0 or 3 reports
		// failure, and no code hands the intent to the Weibo API.
		mResultCode = intent.getIntExtra(SHARE_RESULT_CODE, -1);
		if(mResultCode>=0){
			if(mResultCode==SHARE_RESULT_SUCCESS){	/* 分享成功 */
				HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_SUCCESS, "");
			}
			else if(mResultCode==SHARE_RESULT_CANCEL){ /* 分享取消 */
				HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_CANCEL, ""); 
			}
			else{	/* 分享失败 */
				HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_FAIL, ""); 
			}
		}else{
			if(mWeiboShareAPI!=null){
				// Weibo errCode 0, 1 and 2 map to success, cancel and failure and close the sheet;
				// any other code reports nothing and leaves it open.
				mWeiboShareAPI.handleWeiboResponse(intent, new IWeiboHandler.Response() {
					
					@Override
					public void onResponse(BaseResponse baseResp) {
						switch (baseResp.errCode) {
			            case 0:
			                HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_SUCCESS, "");
			                finish();
			                break;
			            case 1:
			                HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_CANCEL, "");
			                finish();
			                break;
			            case 2:
			                HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_FAIL, "");
			                finish();
			                break;
			        }
					}
				});
			}
		}
		super.onNewIntent(intent);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both WeChat rows use one method and differ only in the scene they pass.
		switch (v.getId()) {
		case R.id.share_bg_view:
			this.finish();
			break;
		case R.id.share_qq_layout:
			shareQQ();
			break;
		case R.id.share_weixin_layout:
			shareWeixin(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.share_weixin_group_layout:
			shareWeixin(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.share_sina_layout:
			shareSina();
			break;
		case R.id.share_qq_zone:
			shareQQZone();
			break;
		}
	}

	private void shareQQ() {
		// A new Tencent instance is made on each tap; the listener passes the outcome straight to
		// shareResult and leaves the sheet open.
		mTencent = Tencent.createInstance(Config.APP_QQ_ID, this);
		
		Bundle params = new Bundle();
		params.putString("title", mTitle);
		params.putString("summary", mShowTitle);
		params.putString("targetUrl", mForwardUrl);
		params.putString("imageUrl", mImage);
		params.putString("appName", "游戏中心");
		mTencent.shareToQQ(this, params, new IUiListener() {
			
			@Override
			public void onCancel() {
				HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_CANCEL, ""); 
			}
			
			@Override
			public void onComplete(Object arg0) {
				HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_SUCCESS, ""); 
			}
			
			@Override
			public void onError(UiError arg0) {
				HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_FAIL, ""); 
			}
		});
	}
	

	private void shareQQZone(){
		mTencent = Tencent.createInstance(Config.APP_QQ_ID, this);
		Bundle params = new Bundle();
		// Unlike shareQQ, imageUrl is sent as a list, here holding only mImage.
		params.putInt("req_type", 1);
		params.putString("title", mTitle);
		params.putString("summary", mShowTitle);
		params.putString("targetUrl", mForwardUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(mImage);
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(this, params, new IUiListener() {
			
			@Override
			public void onCancel() {
				HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_CANCEL, ""); 
			}
			
			@Override
			public void onComplete(Object arg0) {
				HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_SUCCESS, ""); 
			}
			
			@Override
			public void onError(UiError arg0) {
				HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_FAIL, ""); 
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes to the SSO helper so that a pending Weibo login from
		// shareSina can complete.
		if(mThirdSSO!=null){
			Log.e("TEST","onActivityResult");
			mThirdSSO.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void shareTencentWeibo() {
		
		
	}

	private void shareWeixin(final int shareType) {
		// Created and registered on every tap; without WeChat installed, a toast is shown and no
		// result is reported.
		mWXapi = WXAPIFactory.createWXAPI(this, Config.APP_WEIXIN_ID, false);
		mWXapi.registerApp(Config.APP_WEIXIN_ID);
		if(!mWXapi.isWXAppInstalled()){
			Helper.showToast(this, "请安装微信！");
			return;
		}
		
		
		// The message always links to mForwardUrl; only the thumbnail depends on the image.
		final WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = mForwardUrl;
		final WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.title = mTitle ;
		msg.description = mShowTitle;
		// Three paths send the same request and differ only in the thumbnail: the downloaded
		// image, the app icon after a failed download, or the app icon when there is no image URL.
		if(!TextUtils.isEmpty(mImage)){
			FileLoader imageLoader = new FileLoader(ShareDialogActivity.this, new Response.Listener<byte[]>() {

				@Override
				public void onResponse(byte[] response) {
					// A null body sends nothing. The cache file is named by the URL's hashCode, so
					// the same URL always maps to the same file under DCIM/strong.
					if (response!=null) {
						File downloadFile = FileRequest.getFile(response, Environment.getExternalStorageDirectory().getPath() + "/DCIM/strong", String.valueOf(mImage.hashCode()));
						// Decoded with sampling near 100x100, then stretched to exactly 100x100,
						// so a 400x200 picture becomes a square thumbnail.
						Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(downloadFile.getAbsolutePath(), 100, 100);
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
						msg.thumbData = Helper.bitmapToByteArray(thumbBmp, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webapage");
						req.message = msg;
						// Only the two known scenes are copied; any other shareType leaves the
						// request's default scene.
						if(shareType==SendMessageToWX.Req.WXSceneSession){
							req.scene = SendMessageToWX.Req.WXSceneSession;
						}else if(shareType==SendMessageToWX.Req.WXSceneTimeline){
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
						}
						mWXapi.sendReq(req);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// After a failed download the app icon is used; the full-size bitmap is
					// recycled once its scaled copy exists.
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
					bmp.recycle();
					msg.thumbData = Helper.bitmapToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					if(shareType==SendMessageToWX.Req.WXSceneSession){
						req.scene = SendMessageToWX.Req.WXSceneSession;
					}else if(shareType==SendMessageToWX.Req.WXSceneTimeline){
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					}
					mWXapi.sendReq(req);
				}
			});
			imageLoader.get(mImage);
		}else{
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			bmp.recycle();
			msg.thumbData = Helper.bitmapToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if(shareType==SendMessageToWX.Req.WXSceneSession){
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}else if(shareType==SendMessageToWX.Req.WXSceneTimeline){
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			mWXapi.sendReq(req);
		}
		
		
	}
	
	private void shareSina(){
		// Three paths: installed with a support level above 10351 sends the link card plus the
		// full image, installed at or below it sends only the link card, and not installed logs in
		// through SSO first.
		boolean isSinaInstall = mWeiboShareAPI.isWeiboAppInstalled();
		boolean isSupportMulite = false;
		if(mWeiboShareAPI.getWeiboAppSupportAPI()>10351){
			isSupportMulite= true;
		}
		if(isSupportMulite&&isSinaInstall){
			//新浪安装了，支持图文分享
			FileLoader imageLoader = new FileLoader(ShareDialogActivity.this, new Response.Listener<byte[]>() {

				@Override
				public void onResponse(byte[] response) {
					// The downloaded bytes are used twice: scaled into the 100x100 link thumbnail,
					// and sent whole as the image object.
					File downloadFile = FileRequest.getFile(response, Environment.getExternalStorageDirectory().getPath() + "/DCIM/strong", String.valueOf(mImage.hashCode()));
					Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(downloadFile.getAbsolutePath(), 100, 100);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
					
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

	                //分享网页
					WebpageObject mediaObject = new WebpageObject();
					mediaObject.identify = Utility.generateGUID();
					mediaObject.title = mTitle;
					mediaObject.description = mShowTitle;
					mediaObject.setThumbImage(thumbBmp);
					mediaObject.actionUrl = mForwardUrl;
					mediaObject.defaultText = "";
					weiboMessage.mediaObject = mediaObject;

					//分享图片
					ImageObject imageObject = new ImageObject();
	                imageObject.imageData = response;
	                weiboMessage.imageObject = imageObject;

					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// The transaction id is the current time in milliseconds.
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.multiMessage = weiboMessage;
					mWeiboShareAPI.sendRequest(ShareDialogActivity.this, request);
					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			});
			// Nothing goes to Weibo until the download succeeds; the error listener sends nothing
			// and reports no result.
			imageLoader.get(mImage);
		}else if(isSinaInstall&&!isSupportMulite){
			//新浪安装了，不支持图文
			FileLoader imageLoader = new FileLoader(ShareDialogActivity.this, new Response.Listener<byte[]>() {

				@Override
				public void onResponse(byte[] response) {
					File downloadFile = FileRequest.getFile(response, Environment.getExternalStorageDirectory().getPath() + "/DCIM/strong", String.valueOf(mImage.hashCode()));
					Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(downloadFile.getAbsolutePath(), 100, 100);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
					
					WeiboMessage weiboMessage = new WeiboMessage();
					
					WebpageObject mediaObject = new WebpageObject();
					mediaObject.identify = Utility.generateGUID();
					mediaObject.title = mTitle;
					mediaObject.description = mShowTitle;
					mediaObject.setThumbImage(thumbBmp);
					mediaObject.actionUrl = mForwardUrl;
					mediaObject.defaultText = "";
					weiboMessage.mediaObject = mediaObject;
					
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.message = weiboMessage;
					mWeiboShareAPI.sendRequest(ShareDialogActivity.this, request);
					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			});
			imageLoader.get(mImage);
		}else if(!isSinaInstall){
			//新浪没安装，需要授权
			mThirdSSO = new ThirdSSO(this);
			mThirdSSO.login("WEIBO");
			mThirdSSO.setOnSsoLoginResponseListener(new ThirdSSO.OnThirdSsoResponseListener() {
				
				@Override
				public void onSsoLoginSuccess(String name, String platform,
						String expiretime, String uid, String accesstoken,
						String unionid) {
					if(!TextUtils.isEmpty(accesstoken)){
						
						FileLoader imageLoader = new FileLoader(ShareDialogActivity.this, new Response.Listener<byte[]>() {

							@Override
							public void onResponse(byte[] response) {
								File downloadFile = FileRequest.getFile(response, Environment.getExternalStorageDirectory().getPath() + "/DCIM/strong", String.valueOf(mImage.hashCode()));
								Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(downloadFile.getAbsolutePath(), 100, 100);
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
								
								WebpageObject mediaObject = new WebpageObject();
								mediaObject.identify = Utility.generateGUID();
								mediaObject.title = mTitle;
								mediaObject.description = mShowTitle;
								mediaObject.setThumbImage(thumbBmp);
								mediaObject.actionUrl = mForwardUrl;
								mediaObject.defaultText = "Webpage 默认文案";
								
								WeiboMessage weiboMessage = new WeiboMessage();	
								weiboMessage.mediaObject = mediaObject;
								
								SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
								Log.e("TEST","sendRequest");
								request.transaction = String.valueOf(System.currentTimeMillis());
								request.message = weiboMessage;
								AuthInfo authInfo = new AuthInfo(ShareDialogActivity.this, Config.APP_WEIBO_KEY,
						                Config.WEIBO_CALLBACK_URL, "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
								// Without the app installed, the request carries the app key,
								// callback URL, scopes and the token from the SSO login.
								mWeiboShareAPI.sendRequest(ShareDialogActivity.this, request,authInfo,mThirdSSO.getSinaOauthToken().getToken(), new WeiboAuthListener() {
									
									@Override
									public void onWeiboException(WeiboException exception) {
										
									}
									
									@Override
									public void onComplete(Bundle bundle) {
										Oauth2AccessToken.parseAccessToken(bundle);
									}
									
									@Override
									public void onCancel() {
										
									}
								});
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								
							}
						});
						imageLoader.get(mImage);
					}
					
				}
				
				@Override
				public void onSsoLoginFail(String platform) {
					
				}
				
				@Override
				public void onSsoLoginCancel(String platform) {
					
				}
			});
		}
	}
	
	/**
	 * Appends the current milliseconds to the type: "webpage" at 12345 ms gives "webpage12345",
	 * while an empty or null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	private boolean resumeFromTencent = false;
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, "ERR_OK", Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, "ERR_CANCEL", Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, "Error Message: " + baseResp.errMsg,
                    Toast.LENGTH_LONG).show();
            break;
        }
	}
}
