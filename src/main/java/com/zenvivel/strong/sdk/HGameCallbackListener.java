package com.zenvivel.strong.sdk;

import android.content.Context;

import com.zenvivel.strong.sdk.callback.IHGameEventCallback;

/**
 * Holder for the callback interfaces that the host app implements to react to game page events.
 */
public class HGameCallbackListener {
	public static interface IBaseCallBack extends IHGameEventCallback {
		public void onBackToApp();

		/**
		 * 游戏页面显示统计回调
		 * 
		 * @param context
		 */
		public void onGameViewResume(Context context);

		/**
		 * 游戏页面隐藏的统计回调
		 * 
		 * @param context
		 */
		public void onGameViewPause(Context context);

	}

	/**
	 * Implemented by the host app when the game page needs the user to log in.
	 */
	public static interface ILogin extends IHGameEventCallback {
		/**
		 * 游戏请求登录时回调
		 */
		public void onLogin();
	}

	public static interface ITicket extends IHGameEventCallback {
		/**
		 * 游戏请求获取票据时回调
		 */
		public void onGetTicket();
	}

	public static interface IShare extends IHGameEventCallback {
		/**
		 * 游戏请求分享时回调
		 * 
		 * @param shareTitle
		 *            分享的标题
		 * @param shareContent
		 *            分享内容
		 * @param shareImageUrl
		 *            分享的缩略图Url链接
		 * @param shareUrl
		 *            分享的链接
		 * @param shareExtra
		 *            分享的附带数据,JSON格式
		 */
		public void onShare(String shareTitle, String shareContent,
				String shareImageUrl, String shareUrl, String shareExtra);
	}

	/**
	 * Prices arrive as a double in totalFee; the remaining order fields are passed as strings
	 * exactly as received.
	 */
	public static interface IPay extends IHGameEventCallback {
		/**
		 * 游戏充值回调
		 * 
		 * @param order_id
		 *            游戏订单号
		 * @param totalFee
		 *            支付总价格
		 * @param body
		 *            支付的商品名
		 * @param attack
		 *            支付的游戏代币数
		 * @param nonce
		 *            随机数
		 * @param total_fee_id
		 *            充值的额度ID
		 * @param extra
		 *            扩展数据
		 * @param signMD5
		 *            签名
		 */
		public void onPay(String order_id, double totalFee, String body,
				String attack, String nonce, String total_fee_id,
				String extra, String signMD5);
	}
	
	public static interface IOpenFromShortCut extends IHGameEventCallback {
        public void onOpenHGameFromShortCut(String shortCutUri);
    }
    
    /**
     * Delivers the id, name, address, logo and summary of a newly announced game.
     */
    public static interface INewGameIndicator extends IHGameEventCallback{
        public void onNewGameIndicator(int id,String name,String url,String logo,String summary);
    }
}
