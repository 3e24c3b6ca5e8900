package com.alrenia.customer.util;

import java.util.Locale;

/**
 * Unsigned reading of lock frame bytes and number text.
 */
public class CommonUtil {

    public static int toUnsignedInt(byte b) {
        return b & 0xff;
    }

    /** Four bytes as an unsigned 32-bit value, b1 the most significant. */
    public static long toUnsignedLong(byte b1, byte b2, byte b3, byte b4) {
        return ((long) toUnsignedInt(b1) << 24) | (toUnsignedInt(b2) << 16) | (toUnsignedInt(b3) << 8) | toUnsignedInt(b4);
    }

    /** value with the given number of decimals. */
    public static String formatNumber(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
