/*
 * Builds a scrolling vertical list with one row per panel action and shows itself in the
 * constructor. Each row's click handler keeps its position and the viewId given at construction,
 * and it reads the listener only when tapped. The listener may therefore be set after the dialog
 * is already up; with none set, a tap just dismisses.
 */
package common.touch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.actions.ActionItems;

import com.lornerex.datamodel.ActionItem;

import java.util.ArrayList;

/**
 * Lists the panel actions with icon and name for the gesture row viewId; a tap hands the row and
 * the action's index on and closes.
 */
public class GestureDialog extends Dialog {
    public interface OnActionSelectedListener {
        void onActionSelected(int viewId, int index);
    }

    public OnActionSelectedListener onActionSelectedListener;

    public GestureDialog(Context context, final int viewId) {
        super(context);
        // 12 density-independent pixels as whole pixels, used as row padding and, doubled, as the
        // icon's side; at density 2.0 that is 24 px of padding and a 48 px icon.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ArrayList<ActionItem> items = ActionItems.getPanelActions();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView row = new TextView(context);
            row.setText(items.get(i).getName());
            // A fresh drawable from the shared constant state, so the bounds set here do not
            // change the drawable that the item itself holds.
            Drawable icon = items.get(i).getIcon().getConstantState().newDrawable();
            icon.setBounds(0, 0, padding * 2, padding * 2);
            row.setCompoundDrawables(icon, null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(view -> {
                if (onActionSelectedListener != null) {
                    onActionSelectedListener.onActionSelected(viewId, index);
                }
                dismiss();
            });
            list.addView(row);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        setContentView(scrollView);
        show();
    }

    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        onActionSelectedListener = listener;
    }
}
