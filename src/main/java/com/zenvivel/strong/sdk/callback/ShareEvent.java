/*
 * Adapts OnShareListener to EventDispatcher under EVENT_TYPE_SHARE, mapping the dispatch types 0,
 * -1 and -2 to complete, fail and cancel.
 */
package com.zenvivel.strong.sdk.callback;

/**
 * 分享事件
 *
 */
public class ShareEvent implements IEvent {
	
	private OnShareListener mListener;

    public static final int SHARE_COMPLETE = 0x0;
    public static final int SHARE_FAIL = -0x1;
    public static final int SHARE_CANCEL = -0x2;

	public ShareEvent(OnShareListener l) {
		mListener = l;
	}

	@Override
	public void dispatch(int dispatchType, IEventResult result) {
		switch (dispatchType) {
		case SHARE_COMPLETE:
			if (mListener!=null) {
				// Unchecked cast: the dispatched result must be a ShareResult.
				mListener.onShareComplete((ShareResult)result);
			}
			break;
		case SHARE_FAIL:
			if (mListener!=null) {
				mListener.onShareFail((ShareResult)result);
			}
			break;
		case SHARE_CANCEL:
			if (mListener!=null) {
				mListener.onShareCancel((ShareResult)result);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public int getEventType() {
		return EventDispatcher.EVENT_TYPE_SHARE;
	}

}
