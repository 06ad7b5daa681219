/*
 * Declares an empty class with no fields, constructors or behavior of its own.
 */
package com.zenvivel.hgame.sdk.plugin;

public class CallbackContext {
}
