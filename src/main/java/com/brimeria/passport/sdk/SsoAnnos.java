/*
 * Declares two runtime-retained marker annotations, usable on classes or methods, that mark an
 * endpoint as either exempt from or needing the user's SSO resources; the abstract outer class
 * only groups them.
 */
package com.brimeria.passport.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public abstract class SsoAnnos {

    /**
     * 白名单接口, 不需要获取用户相关资源
     */
    @Target({ElementType.TYPE,ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface NoSsoAuth {}

    /**
     * 获取用户相关资源
     */
    @Target({ElementType.TYPE,ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UseSsoAuth {}


}
