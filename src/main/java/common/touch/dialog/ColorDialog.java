/*
 * Builds a grid of square swatches, four to a row, from the application's main colours, and shows
 * itself as soon as it is constructed. Each swatch's click handler keeps its own index and reads
 * the listener field only when tapped, so a listener set right after construction is still used;
 * with none set, a tap only dismisses.
 */
package common.touch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.easy.assistive.touch.R;
import com.lornerex.LorneRexApplication;
import com.lornerex.datamodel.DialogSelectListener;

/**
 * Shows the main colours, the current one marked; a tap hands its index on and closes.
 */
public class ColorDialog extends Dialog {
    public DialogSelectListener dialogSelectListener;

    public ColorDialog(Context context, int theme, int currentColor) {
        super(context, theme);
        int[] colors = ((LorneRexApplication) context.getApplicationContext()).getMainColors();
        // 56 density-independent pixels as whole pixels, cut down to an int: at density 1.5 that
        // is 84, at 2.0 it is 112.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        for (int i = 0; i < colors.length; i++) {
            final int index = i;
            TextView swatch = new TextView(context);
            swatch.setBackgroundColor(colors[i]);
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextColor(Color.WHITE);
            // Exact int match, so a current colour that is not among the main colours leaves every
            // swatch without the marker text.
            if (colors[i] == currentColor) {
                swatch.setText(R.string.str_color_current);
            }
            swatch.setOnClickListener(view -> {
                if (dialogSelectListener != null) {
                    dialogSelectListener.onSelected(index);
                }
                dismiss();
            });
            grid.addView(swatch, new ViewGroup.LayoutParams(size, size));
        }
        setContentView(grid);
        show();
    }

    public void setDialogSelectListener(DialogSelectListener listener) {
        dialogSelectListener = listener;
    }
}
