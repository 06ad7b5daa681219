/*
 * Adapts OnSSOLoginCallback to EventDispatcher under EVENT_TYPE_SSO_LOGIN. It uses the same 1, 2,
 * 3 dispatch types as LoginEvent but a separate event type, so login listeners do not receive it.
 */
package com.zenvivel.strong.sdk.callback;

/**
 * 获取SSO Token事件
 */
public class SSOLoginEvent implements IEvent {
	
	public static final int LOGIN_COMPLETE = 1;
	public static final int LOGIN_FAIL = 2;
	public static final int LOGIN_CANCEL = 3;
	
	private OnSSOLoginCallback mListener;
	
	public SSOLoginEvent(OnSSOLoginCallback l) {
		mListener = l;
	}

	@Override
	public void dispatch(int dispatchType, IEventResult result) {
		
		switch (dispatchType) {
		case LOGIN_COMPLETE:
			if (mListener!=null) {
				// Unchecked cast: the result dispatched under this type must be an SSOLoginResult.
				mListener.onSSOLoginComplete((SSOLoginResult)result);
			}
			break;
		case LOGIN_FAIL:
			if (mListener!=null) {
				mListener.onSSOLoginFail((SSOLoginResult)result);
			}
			break;
		case LOGIN_CANCEL:
			if (mListener!=null) {
				mListener.onSSOLoginCancel((SSOLoginResult)result);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public int getEventType() {
		return EventDispatcher.EVENT_TYPE_SSO_LOGIN;
	}

}
