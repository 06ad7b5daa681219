/*
 * Holds a shared list of IEvent objects and passes each dispatched result to every listener whose
 * getEventType equals the event type given. The EVENT_TYPE constants are the values that the
 * concrete events return. clear empties the list and drops the singleton, so the next getInstance
 * starts with no listeners.
 */
package com.zenvivel.strong.sdk.callback;

import java.util.ArrayList;

/**
 * 事件调度器
 */
public class EventDispatcher {

	private static EventDispatcher sInstance;
	
	/**
	 * Listeners run in registration order, and the same object added twice runs twice.
	 */
	private ArrayList<IEvent> mListeners = new ArrayList<IEvent>();
	
	public static final int EVENT_TYPE_LOGIN = 1;
	public static final int EVENT_TYPE_PAY = 2;
	public static final int EVENT_TYPE_SHARE = 3;
	public static final int EVENT_TYPE_TICKET = 4;
	public static final int EVENT_TYPE_SSO_LOGIN = 5;

	/**
	 * 防止外部直接new对象
	 */
	private EventDispatcher() {}	
	
	public static EventDispatcher getInstance() {
		if (sInstance == null) {
			sInstance = new EventDispatcher();
		}
		return sInstance;
	}
	
	/**
	 * 注册事件
	 * @param event
	 */
	public void register(IEvent event) {
		mListeners.add(event);
	}
	
	/**
	 * 取消注册事件
	 * @param event
	 */
	public void unregister(IEvent event) {
		// Removes one matching entry per call, found by equals.
		mListeners.remove(event);
	}
	
	/**
	 * 派发事件
	 * @param eventType
	 * @param dispatchType
	 * @param result
	 */
	public void dispatch(int eventType, int dispatchType, IEventResult result) {
		// The list is iterated directly, so a listener must not register or unregister during
		// dispatch, or the ArrayList iterator throws.
		for (IEvent listener : mListeners) {
			if (listener.getEventType() == eventType) {
				listener.dispatch(dispatchType, result);
			}
		}
	}

	public void clear() {
		mListeners.clear();
		sInstance = null;
	}

}
