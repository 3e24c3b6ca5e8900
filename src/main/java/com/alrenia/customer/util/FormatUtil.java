package com.alrenia.customer.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Conversions of server lists and lock frames.
 */
public class FormatUtil {

    /** The objects of array (none when array is null). */
    public static ArrayList<JSONObject> jsonArrayToArrayListJSONObject(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    list.add(object);
                }
            }
        }
        return list;
    }

    /** The items of array as strings (none when array is null). */
    public static ArrayList<String> jsonArrayToArrayListString(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** Each byte as an unsigned value 0..255. */
    public static int[] arrayByteToInt(byte[] data) {
        int[] values = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = data[i] & 0xff;
        }
        return values;
    }

    /**
     * The remaining-rent-time frame for the lock: type 0x04, payload length 5, days (2 bytes,
     * high first), hours, minutes, seconds.
     */
    public static byte[] timeToRent(long days, long hours, long minutes, long seconds) {
        return new byte[]{0x04, 0x05, (byte) (days >> 8), (byte) days, (byte) hours, (byte) minutes, (byte) seconds};
    }
}
