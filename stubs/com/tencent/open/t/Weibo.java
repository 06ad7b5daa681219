/*
 * Stand-in for the QQ SDK's Tencent Weibo class (com.tencent.open.t.Weibo): the app only names the type (a field that
 * nothing uses), so it has no members.
 */
package com.tencent.open.t;

public class Weibo {
}
