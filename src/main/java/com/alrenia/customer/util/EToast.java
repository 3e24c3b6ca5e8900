package com.alrenia.customer.util;

/**
 * Called when a screen is destroyed. util.Toast shows plain system toasts, which belong to no
 * screen, so there is nothing to release.
 */
public class EToast {

    public static void reset() {
    }
}
