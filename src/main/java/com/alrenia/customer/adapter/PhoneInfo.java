/*
 * Holds a private telephone string and district name, with no accessors.
 */
package com.alrenia.customer.adapter;

public class PhoneInfo {
    private String telephone;
    private String district_name;
}
