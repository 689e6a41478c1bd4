/*
 * Shows a full-width, bottom-anchored list of tappable text rows built at runtime from a list of
 * MenuItem, with a cancle row below them. The constructor creates one TextView per item, tags each
 * with its list index, and sends every click to onClick. onClick reports the index to the
 * MenuListener unless the cancle row was tapped, then dismisses the menu. A dismiss listener
 * forwards every close to MenuListener.onDismiss.
 */
package com.dorrono.libs.magicbaselib.utils.view.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.magicbaselib.R;

import java.util.ArrayList;

public class MenuDialog implements View.OnClickListener {
    private Dialog dialog;
    private LinearLayout contentLayout;
    private TextView cancleView;
    /**
     * May be null. Clicks still dismiss the menu, but no callbacks run.
     */
    private MenuListener listener;

    @MainThread
    public static MenuDialog create(Context context, ArrayList<MenuItem> items, MenuListener listener) {
        return new MenuDialog(context, items, listener);
    }

    private MenuDialog(Context context, ArrayList<MenuItem> items, MenuListener listener) {
        this.listener = listener;
        dialog = new Dialog(context, R.style.MenuDialog);
        View view = View.inflate(context, R.layout.vmenudialog, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.menudialog_contentLayout);
        // Rows are added once, here. A null list fails at items.size() with a
        // NullPointerException, and an empty list leaves only the cancle row.
        addItems(context, contentLayout, items);
        dialog.setCancelable(true);
        // Unlike the two dialog classes, an outside touch closes the menu. That reaches onDismiss
        // without onItemClick.
        dialog.setCanceledOnTouchOutside(true);

        cancleView = (TextView) view.findViewById(R.id.menudialog_cancle);
        cancleView.setOnClickListener(this);

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Full screen width and content height, pinned to the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        // Runs on every close: item click, cancle row, back key or outside touch. After a
        // selection, onDismiss therefore comes after onItemClick.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != listener) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Replaces the cancle row's text. Null or empty input is ignored and the layout's text stays.
     */
    public void setTitle(String title) {
        if (null != cancleView) {
            if (!TextUtils.isEmpty(title)) {
                cancleView.setText(title);
            }
        }
    }

    /**
     * Uses only the item's color; its text is ignored.
     */
    public void setCancelColor(MenuItem item) {
        if(null != cancleView){
            cancleView.setTextColor(item.getColor());
        }
    }

    private void addItems(Context context, LinearLayout layout, ArrayList<MenuItem> items) {
        // For n items this adds 2n-1 children: n rows and a divider after every row but the last.
        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(context);
            MenuItem mi = items.get(i);
            item.setText(mi.getText());
            item.setTextColor(mi.getColor());
            // The single-argument setTextSize is in sp.
            item.setTextSize(15);
            // The background shape depends on position. One item gets the cancle-style background,
            // two get top and bottom, and more get top, middles, bottom; e.g. 4 items get top,
            // mid, mid, bottom.
            if (items.size() == 1) {
                item.setBackgroundResource(R.drawable.menudialog_bg_cancle);
            } else if (items.size() == 2) {
                item.setBackgroundResource(i == 0 ? R.drawable.menudialog_bg_topitem : R.drawable.menudialog_bg_bottomitem);
            } else {
                item.setBackgroundResource(i == 0 ? R.drawable.menudialog_bg_topitem : i == (items.size() - 1) ? R.drawable.menudialog_bg_bottomitem : R.drawable.menudialog_bg_miditem);

            }
            // Each row is 45 dp tall and inset 15 dp on each side, converted to pixels by
            // DensityUtil.dpToPx.
            LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 45.0F));
            llparam.leftMargin = DensityUtil.dpToPx(context, 15.0F);
            llparam.rightMargin = DensityUtil.dpToPx(context, 15.0F);

            item.setGravity(Gravity.CENTER);
            layout.addView(item, llparam);
            if (items.size() > 1 && i != items.size() - 1) {
                View line = new View(context);
                // Divider height 1 is in raw pixels, not dp, with the same 15 dp side insets as
                // the rows.
                llparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                llparam.leftMargin = DensityUtil.dpToPx(context, 15.0F);
                llparam.rightMargin = DensityUtil.dpToPx(context, 15.0F);
                line.setBackgroundResource(R.color.divider_on_white);
                layout.addView(line, llparam);
            }
            // The tag is the index in items, not the child index in layout, which also counts
            // dividers. For example, the third item is child 4 but has tag 2.
            item.setTag(i);
            item.setOnClickListener(this);
        }
    }


    public void show() {
        if (null != dialog) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return null != dialog && dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Item rows have no id, so any view other than the cancle row counts as an item and must
        // carry an Integer tag.
        if (v.getId() != R.id.menudialog_cancle) {
            if (null != listener) {
                listener.onItemClick((Integer) v.getTag());
            }
        }
        // Runs for item rows and the cancle row alike, and so leads to onDismiss.
        dismiss();
    }

    /**
     * onItemClick receives the index in the list passed to create().
     */
    public interface MenuListener {
        public void onItemClick(int position);

        public void onDismiss();
    }
}
