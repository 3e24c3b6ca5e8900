// Stand-in for the Alibaba OpenIM SDK (not served by any registry): the app only declares a field of this
// type and never assigns it, so the stand-in has no members.
package com.alibaba.mobileim.conversation;

public interface IYWConversationUnreadChangeListener {
}
