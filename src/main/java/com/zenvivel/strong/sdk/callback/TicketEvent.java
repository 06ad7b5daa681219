/*
 * Adapts OnTicketListener to EventDispatcher under EVENT_TYPE_TICKET, forwarding results only for
 * TICKET_COMPLETE.
 */
package com.zenvivel.strong.sdk.callback;

/**
 * 获取Ticket事件
 */
public class TicketEvent implements IEvent {
	
	public static final int TICKET_COMPLETE = 0x0;
	public static final int TICKET_FAIL = -0x1;
	public static final int TICKET_CANCEL = -0x2;
	
	/**
	 * Single-method listener for ticket results, nested here so it can be passed to TicketEvent.
	 */
	public interface OnTicketListener {
		public void onGetTicket(TicketResult result);
	}

	private OnTicketListener listener;

    public TicketEvent(OnTicketListener l) {
        listener = l;
    }

	@Override
	public void dispatch(int dispatchType, IEventResult result) {
		switch (dispatchType) {
            // Only completion reaches the listener. TICKET_FAIL, TICKET_CANCEL and any other type
            // fall to default and are dropped.
            case TICKET_COMPLETE:
                if (listener != null) {
                    listener.onGetTicket((TicketResult)result);
                }
                break;
            default:
                break;
		}
	}

	@Override
	public int getEventType() {
		return EventDispatcher.EVENT_TYPE_TICKET;
	}

}
