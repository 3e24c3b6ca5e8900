/*
 * Copies five strings from a JSON object: image, image link, description, start time and end time.
 * Absent keys become empty strings.
 */
package com.alrenia.customer.main;

import org.json.JSONObject;

class PayActivityModel {
    public String img,des,starttime,endtime,imgLink;
    public PayActivityModel(JSONObject obj) {
        starttime = obj.optString("starttime");
        endtime = obj.optString("endtime");
        des = obj.optString("description");
        img = obj.optString("img");
        imgLink = obj.optString("imglink");
    }
}
