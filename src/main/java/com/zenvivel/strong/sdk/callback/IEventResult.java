/*
 * Result passed through EventDispatcher, which serialises itself with toJsonStr, plus shared
 * result-code constants.
 */
package com.zenvivel.strong.sdk.callback;

/**
 * 事件执行结果
 *
 */
public interface IEventResult {
	//表示操作完成
    public static final int RESULT_CODE_SUCCESS = 0x0;

    //表示操作失败
    public static final int RESULT_CODE_FAIL = -2;

    //表示用户取消操作
    public static final int RESULT_CODE_CANCEL = -1;
	    
	public String toJsonStr();
	
}
