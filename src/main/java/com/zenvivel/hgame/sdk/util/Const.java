/*
 * Holds a shared constant naming one micro client core type.
 */
package com.zenvivel.hgame.sdk.util;

public class Const {

    public static final String MC_CORE_TYPE_XWALK = "xwalk";
}
