/*
 * Builds the list of button themes and shows it at once. A tap passes the tapped row's index to
 * whatever listener is set at that moment.
 */
package app.core.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.easy.assistive.touch.R;
import com.lornerex.datamodel.DialogSelectListener;

/**
 * Lists the floating button's themes; a tap hands its index on.
 */
public class ThemeSelectDialog {
    public final AlertDialog dialog;
    public DialogSelectListener onSelectListener;

    public ThemeSelectDialog(Context context, int theme) {
        dialog = new AlertDialog.Builder(context, theme)
                .setItems(R.array.button_themes, (d, which) -> {
                    // The listener is usually set after the dialog is already showing. A tap made
                    // while none is set is ignored.
                    if (onSelectListener != null) {
                        onSelectListener.onSelected(which);
                    }
                })
                .show();
    }

    public void setOnSelectListener(DialogSelectListener listener) {
        onSelectListener = listener;
    }
}
