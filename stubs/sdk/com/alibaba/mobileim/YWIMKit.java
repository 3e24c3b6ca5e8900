// Stand-in for the Alibaba OpenIM SDK (not served by any registry): one user's IM kit. Its login service
// answers from its inputs (success when user id and password are non-empty, else onError); the chat Intent
// names the contact and opens ChattingActivity. It reads the chatting page's default head image from the advice
// bound through aop.AdviceBinder.
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;

public class YWIMKit {
    private static final String ACTION_CHATTING = "com.alibaba.mobileim.CHATTING";
    private static final int ERROR_LOGIN = 1;

    private final String userId;
    private final String appKey;

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(YWLoginParam param, IWxCallback callback) {
            if (param == null || isEmpty(param.userId) || isEmpty(param.password)) {
                callback.onError(ERROR_LOGIN, "userid and password are required");
                return;
            }
            callback.onSuccess(param.userId);
        }

        @Override
        public void logout(IWxCallback callback) {
            callback.onSuccess();
        }
    };

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** No IM notifications here: nothing arrives to notify of. */
    public void setEnableNotification(boolean enable) {
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    /** No launcher badge here: the count is not shown anywhere. */
    public void setShortcutBadger(int count) {
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        Intent intent = new Intent(ACTION_CHATTING);
        intent.putExtra("userId", userId);
        intent.putExtra("appKey", appKey);
        intent.putExtra("contactId", contact.getContactId());
        intent.putExtra("groupId", contact.getGroupId());
        intent.putExtra("headImageResId", chattingPageUI().getDefaultHeadImageResId());
        return intent;
    }

    private static IMChattingPageUI chattingPageUI() {
        IMChattingPageUI ui = AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, IMChattingPageUI.class);
        return ui != null ? ui : new IMChattingPageUI(null);
    }
}
