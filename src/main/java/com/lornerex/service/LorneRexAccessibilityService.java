package com.lornerex.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * Lets LorneRexService run Android's global actions (back, recent apps, notifications,
 * screenshot, power dialog). It is connected while the user has it enabled in the accessibility
 * settings and handles no events.
 */
public class LorneRexAccessibilityService extends AccessibilityService {
    public static LorneRexAccessibilityService instance;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
