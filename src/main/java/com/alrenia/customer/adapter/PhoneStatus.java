package com.alrenia.customer.adapter;

import java.util.List;

/**
 * Pairs a status code and message with a list of PhoneInfo entries.
 */
public class PhoneStatus {
    private String code_id;
    private String msg;
    private List<PhoneInfo> phone_list;
}
