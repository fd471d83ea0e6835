package com.lornerex.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin (policy force-lock) that the lock action locks the screen through.
 */
public class LorneRexDeviceAdminReceiver extends DeviceAdminReceiver {
}
