/*
 * Stand-in for the QQ SDK (com.tencent.tauth): the error a QQ sign-in or share reports.
 */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
