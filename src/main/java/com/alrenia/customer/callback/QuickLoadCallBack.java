/*
 * Reports a quick login outcome; callers retry their request on true and show a login notice
 * otherwise.
 */
package com.alrenia.customer.callback;

public interface QuickLoadCallBack {

    public void onQuickLoginResult(Boolean result);
}
