/*
 * Holds an int text value and a Class for one main tab, with plain getters and setters for both
 * fields.
 */
package com.alrenia.customer.view;

public class MainTabItem {
    private int text;
    private Class fragment;

    public MainTabItem(int text, Class fragment) {
        this.text = text;
        this.fragment = fragment;
    }

    public int getText() {
        return text;
    }

    public void setText(int text) {
        this.text = text;
    }

    public Class getFragment() {
        return fragment;
    }

    public void setFragment(Class fragment) {
        this.fragment = fragment;
    }
}
