/*
 * Opens the more-menu popup next to the right button on each tap, building a fresh ListPopupWindow
 * with one entry, the delete item. The popup is stored on the activity so
 * DeletePopupItemClickListener can dismiss it. Its width is sized to the item text within the min
 * and max dimensions, and it is shifted left in left-to-right locales.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.vivo.livewallpaper.behavior.R;

import java.util.ArrayList;
import java.util.Iterator;

final class MoreButtonClickListener implements View.OnClickListener {
    final BehaviorSettingsActivity owner;

    MoreButtonClickListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        // The list holds only the delete label, so position 0 in DeletePopupItemClickListener
        // means delete.
        ArrayList items = new ArrayList();
        items.add(this.owner.getResources().getString(R.string.delete_dialog_positive));
        this.owner.moreMenuPopup = new ListPopupWindow(this.owner, (AttributeSet)null, 0, R.style.Widget_Vigour_ListPopupWindow);
        this.owner.moreMenuPopup.setAdapter(new ArrayAdapter(this.owner, R.layout.list_popupwindow_item, items));
        this.owner.moreMenuPopup.setAnchorView(this.owner.rightButton);
        int measuredWidth = (int)this.owner.getResources().getDimension(R.dimen.listpopupwindow_width);
        Iterator iterator = items.iterator();

        // Widen the popup to fit the widest item text
        while(iterator.hasNext()) {
            String text = (String)iterator.next();
            TextView itemView = (TextView) View.inflate(this.owner, R.layout.list_popupwindow_item, (ViewGroup)null);
            itemView.setText(text);
            // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the text's natural
            // width.
            itemView.measure(0, 0);
            if (measuredWidth <= itemView.getMeasuredWidth()) {
                measuredWidth = itemView.getMeasuredWidth();
            }
        }

        int width;
        // Clamps to the min and max dimensions; for example, with a max of 240 px, a widest item
        // of 260 px gives 240.
        if (measuredWidth > (int)this.owner.getResources().getDimension(R.dimen.listpopupwindow_max_width)) {
            width = (int)this.owner.getResources().getDimension(R.dimen.listpopupwindow_max_width);
        } else if (measuredWidth < (int)this.owner.getResources().getDimension(R.dimen.listpopupwindow_min_width)) {
            width = (int)this.owner.getResources().getDimension(R.dimen.listpopupwindow_min_width);
        } else {
            width = measuredWidth;
        }

        int horizontalOffset = 0;
        // In RTL locales the offset stays 0. Otherwise it is the negative of dp_20 + width - dp_30
        // - dp_12; for example, 40 + 240 - 60 - 24 = 196 px, so the popup moves 196 px left.
        if (!BehaviorSettingsActivity.isRtlLocale()) {
            int dp30 = (int)this.owner.getResources().getDimension(R.dimen.dp_30);
            horizontalOffset = 0 - ((int)this.owner.getResources().getDimension(R.dimen.dp_20) + width - dp30 - (int)this.owner.getResources().getDimension(R.dimen.dp_12));
        }

        this.owner.moreMenuPopup.setHorizontalOffset(horizontalOffset);
        this.owner.moreMenuPopup.setWidth(width);
        this.owner.moreMenuPopup.setVerticalOffset((int)this.owner.getResources().getDimension(R.dimen.dp_10));
        this.owner.moreMenuPopup.setAnimationStyle(R.style.vigour_list_popwindow_animation);
        // Modal, so a touch outside closes the popup instead of reaching the views below.
        this.owner.moreMenuPopup.setModal(true);
        this.owner.moreMenuPopup.setOnItemClickListener(new DeletePopupItemClickListener(this));
        this.owner.moreMenuPopup.show();
    }
}
