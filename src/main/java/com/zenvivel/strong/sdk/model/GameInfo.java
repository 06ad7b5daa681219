package com.zenvivel.strong.sdk.model;

/**
 * The game's information as the page reports it (JS gameInfo); handed to the host, no field is read.
 */
public class GameInfo {
}
