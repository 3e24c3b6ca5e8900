// Stand-in for the Alibaba OpenIM SDK (not served by any registry): a customer-service contact (id, group).
package com.alibaba.mobileim.conversation;

public class EServiceContact {
    private final String contactId;
    private final int groupId;

    public EServiceContact(String contactId, int groupId) {
        this.contactId = contactId;
        this.groupId = groupId;
    }

    public String getContactId() {
        return contactId;
    }

    public int getGroupId() {
        return groupId;
    }
}
