/*
 * Declares an activity with only AppCompatActivity's default behaviour and no own code.
 */
package com.lornerex.activity;

import androidx.appcompat.app.AppCompatActivity;

public class ThemeActivity extends AppCompatActivity {
}
