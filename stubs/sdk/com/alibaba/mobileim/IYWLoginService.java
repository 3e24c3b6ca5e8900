// Stand-in for the Alibaba OpenIM SDK (not served by any registry): login/logout of an IM kit (see YWIMKit).
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
    void login(YWLoginParam param, IWxCallback callback);

    void logout(IWxCallback callback);
}
