package com.lornerex.datamodel;

import android.graphics.drawable.Drawable;

/**
 * One action of the floating button: its id (the value stored per gesture), its name and its icon.
 * The optional type and tag are kept as given.
 */
public class ActionItem {
    public int action;
    public String name;
    public Drawable icon;
    public int type;
    public String tag;

    public ActionItem(int action, String name, Drawable icon) {
        this(action, name, icon, 0, null);
    }

    public ActionItem(int action, String name, Drawable icon, int type) {
        this(action, name, icon, type, null);
    }

    public ActionItem(int action, String name, Drawable icon, int type, String tag) {
        this.action = action;
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.tag = tag;
    }

    public int getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
