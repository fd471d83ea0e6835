/*
 * A callback that receives the position of the row picked in a list dialog.
 */
package com.lornerex.datamodel;

public interface DialogSelectListener {
    void onSelected(int index);
}
