// Stand-in for the Alibaba OpenIM SDK (not served by any registry): the hook point an advice is made for;
// AdviceBinder passes one to the advice's constructor (nothing reads it).
package com.alibaba.mobileim.aop;

public final class Pointcut {
    Pointcut() {
    }
}
