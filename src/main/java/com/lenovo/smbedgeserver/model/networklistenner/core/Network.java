/*
 * Marks a method with the NetType it targets; runtime retention lets that value be read through
 * reflection while the app runs.
 */
package com.lenovo.smbedgeserver.model.networklistenner.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 自定义注解，标记监听网络类型
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Network {
    NetType netType();
}
