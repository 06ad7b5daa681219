/*
 * Adapts OnPayListener to EventDispatcher under EVENT_TYPE_PAY, mapping the dispatch types 0, -1
 * and -2 to complete, fail and cancel.
 */
package com.zenvivel.strong.sdk.callback;

/**
 * 支付事件
 *
 */
public class PayEvent implements IEvent {
	
	public static final int PAY_COMPLETE = 0x0;
	/**
	 * Here -1 means fail and -2 means cancel, the reverse of IEventResult's codes, so dispatch
	 * types and result codes cannot be swapped for each other.
	 */
	public static final int PAY_FAIL = -0x1;
	public static final int PAY_CANCEL = -0x2;
	
	private OnPayListener listener;

    public PayEvent(OnPayListener l) {
        listener = l;
    }

	@Override
	public void dispatch(int dispatchType, IEventResult result) {
		switch (dispatchType) {
            case PAY_COMPLETE:
                if (listener != null) {
                    // Unchecked cast: the dispatched result must be a PayResult.
                    listener.onPayComplete((PayResult)result);
                }
                break;
            case PAY_FAIL:
                if (listener != null) {
                    listener.onPayFail((PayResult)result);
                }
                break;
            case PAY_CANCEL:
                if (listener != null) {
                    listener.onPayCancel((PayResult)result);
                }
                break;
            default:
                break;
		}
	}

	@Override
	public int getEventType() {
		return EventDispatcher.EVENT_TYPE_PAY;
	}

}
