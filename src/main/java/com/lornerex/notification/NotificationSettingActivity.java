/*
 * Declares an activity that adds nothing to AppCompatActivity's default behaviour.
 */
package com.lornerex.notification;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationSettingActivity extends AppCompatActivity {
}
