// Stand-in for the Alibaba OpenIM SDK (not served by any registry): binds an app's advice class to a hook
// point. The kit (YWIMKit) asks getAdvice for the bound class's instance, made once through the class's
// (Pointcut) constructor, which may be private.
package com.alibaba.mobileim.aop;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class AdviceBinder {
    private static final Map<Integer, Class<?>> BOUND = new HashMap<>();
    private static final Map<Integer, Object> ADVICES = new HashMap<>();

    private AdviceBinder() {
    }

    public static synchronized void bindAdvice(int pointcutType, Class<?> clazz) {
        BOUND.put(pointcutType, clazz);
        ADVICES.remove(pointcutType);
    }

    /** The instance of the class bound to pointcutType, or null when none is bound. */
    public static synchronized <T> T getAdvice(int pointcutType, Class<T> type) {
        Object advice = ADVICES.get(pointcutType);
        Class<?> clazz = BOUND.get(pointcutType);
        if (advice == null && clazz != null) {
            try {
                Constructor<?> c = clazz.getDeclaredConstructor(Pointcut.class);
                c.setAccessible(true);
                advice = c.newInstance(new Pointcut());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make advice " + clazz.getName(), e);
            }
            ADVICES.put(pointcutType, advice);
        }
        return type.cast(advice);
    }
}
