/*
 * Stand-in for the QQ SDK (com.tencent.tauth): the listener of a QQ sign-in or share.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
