/*
 * Declares an activity that adds nothing to AppCompatActivity's default behaviour.
 */
package com.lornerex.activity;

import androidx.appcompat.app.AppCompatActivity;

public class PanelSettingActivity extends AppCompatActivity {
}
