/*
 * Declares an activity that adds no code to AppCompatActivity's defaults.
 */
package com.lornerex.notification;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationCleanActivity extends AppCompatActivity {
}
