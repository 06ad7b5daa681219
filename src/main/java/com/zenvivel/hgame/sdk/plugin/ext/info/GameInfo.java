package com.zenvivel.hgame.sdk.plugin.ext.info;

/**
 * The game's information as the page reports it (JS gameInfo); the plugin keeps it, nothing reads a field.
 */
public class GameInfo {
}
