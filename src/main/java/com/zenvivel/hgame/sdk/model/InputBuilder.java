package com.zenvivel.hgame.sdk.model;

/**
 * The app's form builder under the SDK's name.
 */
public interface InputBuilder extends com.zenvivel.hgame.model.InputBuilder {
}
