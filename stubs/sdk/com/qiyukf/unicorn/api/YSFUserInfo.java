// Stand-in for the Qiyu customer-service SDK (not served by any registry): the user shown to the service
// staff (id and a JSON array of data items).
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
