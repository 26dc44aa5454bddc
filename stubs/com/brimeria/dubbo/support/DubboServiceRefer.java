package com.brimeria.dubbo.support;

import java.util.ServiceLoader;

/**
 * Stand-in for the maker's remote-service library, which can't be had here: instead of a remote
 * reference it hands out the first implementation registered under META-INF/services.
 */
public abstract class DubboServiceRefer {

    public static <T> T refer(Class<T> type) {
        return ServiceLoader.load(type).iterator().next();
    }
}
