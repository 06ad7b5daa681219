/*
 * Adapts OnLoginListener to EventDispatcher under EVENT_TYPE_LOGIN. dispatch maps the dispatch
 * types 1, 2 and 3 to complete, fail and cancel, and ignores any other value.
 */
package com.zenvivel.strong.sdk.callback;

/**
 * 登录事件
 *
 */
public class LoginEvent implements IEvent {
	
	public static final int LOGIN_COMPLETE = 1;
	public static final int LOGIN_FAIL = 2;
	public static final int LOGIN_CANCEL = 3;
	
	private OnLoginListener mListener;
	
	public LoginEvent(OnLoginListener l) {
		mListener = l;
	}

	@Override
	public void dispatch(int dispatchType, IEventResult result) {
		
		switch (dispatchType) {
		case LOGIN_COMPLETE:
			if (mListener!=null) {
				// The result is cast without a check, so a non-LoginResult dispatched with a login
				// type throws ClassCastException.
				mListener.onLoginComplete((LoginResult)result);
			}
			break;
		case LOGIN_FAIL:
			if (mListener!=null) {
				mListener.onLoginFail((LoginResult)result);
			}
			break;
		case LOGIN_CANCEL:
			if (mListener!=null) {
				mListener.onLoginCancel((LoginResult)result);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public int getEventType() {
		return EventDispatcher.EVENT_TYPE_LOGIN;
	}

}
