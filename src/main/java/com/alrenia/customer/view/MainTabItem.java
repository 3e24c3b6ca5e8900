package com.alrenia.customer.view;

public class MainTabItem {
    private int Text;
    private Class Fragment;

    public MainTabItem(int text, Class fragment) {
        Text = text;
        Fragment = fragment;
    }

    public int getText() {
        return Text;
    }

    public void setText(int text) {
        Text = text;
    }

    public Class getFragment() {
        return Fragment;
    }

    public void setFragment(Class fragment) {
        Fragment = fragment;
    }
}
