/*
 * Declares an activity with AppCompatActivity's default behaviour and nothing more.
 */
package com.lornerex.notification;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationCleanIntroActivity extends AppCompatActivity {
}
