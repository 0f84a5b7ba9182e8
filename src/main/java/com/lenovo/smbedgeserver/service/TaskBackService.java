/*
 * An accessibility service whose event and interrupt callbacks both have empty bodies, so it takes
 * no action on any event it receives or on interruption.
 */
package com.lenovo.smbedgeserver.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class TaskBackService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // 必须要重写的方法
        // 这个方法中会回调 onAccessibilityEvent ，并接收辅助服务发送事件的回调通知
    }

    @Override
    public void onInterrupt() {
        // 必须要重写的方法
        // 这个方法中会回调 onInterrupt ，打断辅助功能的接口，如果需要处理异常，这里也可以处理
    }
}
