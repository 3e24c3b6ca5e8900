package com.alrenia.customer.callback;

public interface QuickLoadCallBack {

    public void doSomeThing(Boolean result);
}
