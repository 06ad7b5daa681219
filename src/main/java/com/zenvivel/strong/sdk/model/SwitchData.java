package com.zenvivel.strong.sdk.model;

/**
 * The page's switches (JS setSwitch); handed to the host, no field is read.
 */
public class SwitchData {
}
