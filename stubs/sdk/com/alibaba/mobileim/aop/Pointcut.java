// Stand-in for the Alibaba OpenIM SDK (not served by any registry): the hook point an advice is made for
// (one of the PointCutEnum types); AdviceBinder passes it to the advice's constructor.
package com.alibaba.mobileim.aop;

public final class Pointcut {
    private final int type;

    Pointcut(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
