// Stand-in for the Alibaba OpenIM SDK (not served by any registry): chatting page advice; the app overrides
// the default head image (a resource id, 0 = none). Bound with PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMChattingPageUI {
    public IMChattingPageUI(Pointcut pointcut) {
    }

    public int getDefaultHeadImageResId() {
        return 0;
    }
}
