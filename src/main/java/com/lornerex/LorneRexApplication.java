package com.lornerex;

import android.app.Application;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatDelegate;

import app.actions.ActionItems;
import com.lornerex.activity.MainActivityNew;
import common.core.prefs.PreferenceStore;

/**
 * Holds the floating button's look and gesture settings in PreferenceStore. Unset values read as:
 * main colour the first of getMainColors(), theme 0, one_click open panel (1026), double_click
 * none (1029), long_press hide button (1027), icon size, icon alpha and anim speed -1.
 */
public class LorneRexApplication extends Application {
    /**
     * Set when this version must be replaced; SplashActivity then shows only the update dialog.
     */
    public static boolean needsUpdate = false;

    public static final int[] MAIN_COLORS = {
            Color.parseColor("#FF3A3A3A"), Color.parseColor("#FF1E88E5"), Color.parseColor("#FFE53935"),
            Color.parseColor("#FF43A047"), Color.parseColor("#FFFB8C00"), Color.parseColor("#FF8E24AA"),
            Color.parseColor("#FF00ACC1"), Color.parseColor("#FFFDD835")};

    /**
     * Applies the stored language through MainActivityNew.applyLanguage ("" keeps the system's),
     * builds the action items from the resources and applies the stored night mode.
     */
    public void init() {
        String language = store().getString("key_language", "");
        if (!language.isEmpty()) {
            MainActivityNew.applyLanguage(getResources(), language);
        }
        ActionItems.init(this, getResources());
        AppCompatDelegate.setDefaultNightMode(store().getBoolean("night_mode", false)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public PreferenceStore store() {
        return PreferenceStore.getInstance(this);
    }

    public int[] getMainColors() {
        return MAIN_COLORS;
    }

    public int getMainColor() {
        return store().getInt("main_color", MAIN_COLORS[0]);
    }

    public void setMainColor(int color) {
        store().putInt("main_color", color);
    }

    public int getThemeIndex() {
        return store().getInt("theme_index", 0);
    }

    public void setThemeIndex(int index) {
        store().putInt("theme_index", index);
    }

    /**
     * key is "one_click", "double_click" or "long_press"; the value is an ActionItem id.
     */
    public int getGestureAction(String key) {
        int defValue = 1029;
        if (key.equals("one_click")) {
            defValue = 1026;
        } else if (key.equals("long_press")) {
            defValue = 1027;
        }
        return store().getInt(key, defValue);
    }

    public void setGestureAction(String key, int action) {
        store().putInt(key, action);
    }

    public int getIconSize() {
        return store().getInt("icon_size", -1);
    }

    public void setIconSize(int size) {
        store().putInt("icon_size", size);
    }

    public int getIconAlpha() {
        return store().getInt("icon_alpha", -1);
    }

    public void setIconAlpha(int alpha) {
        store().putInt("icon_alpha", alpha);
    }

    public int getAnimSpeed() {
        return store().getInt("anim_speed", -1);
    }

    public void setAnimSpeed(int speed) {
        store().putInt("anim_speed", speed);
    }
}
