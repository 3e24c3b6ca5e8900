// Stand-in for the Alibaba OpenIM SDK (not served by any registry): global switches of the IM kit, each off
// unless the app's advice (bound with PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT) overrides it.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class YWSDKGlobalConfig {
    public YWSDKGlobalConfig(Pointcut pointcut) {
    }

    public boolean enableAutoLogin() {
        return false;
    }

    public boolean enableBlackList() {
        return false;
    }

    public boolean enableCompressContactHead() {
        return false;
    }

    public boolean enableInputStatus() {
        return false;
    }

    public boolean enableMsgReadStatus() {
        return false;
    }

    public boolean enableConversationDraft() {
        return false;
    }

    public boolean enableTheTribeAtRelatedCharacteristic() {
        return false;
    }

    /** Seconds between profile refreshes. */
    public long getReadyProfileReUpdateTimeGap() {
        return 0;
    }

    public boolean enableShortcutBadger() {
        return false;
    }
}
