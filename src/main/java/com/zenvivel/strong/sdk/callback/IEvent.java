/*
 * Unit of dispatch: reports its event type and handles results dispatched with that type.
 */
package com.zenvivel.strong.sdk.callback;

/**
 * 事件  用于事件调度
 *
 */
public interface IEvent {
	public void dispatch(int dispatchType, IEventResult result);
	public int getEventType();
}
