/*
 * Scrolls the owning activity's flower list so that the item whose id equals the activity's
 * previewId comes into view. run() walks the scroll view's items in order and acts only on the
 * first holder with that id. It returns without scrolling when that item is shown at full width
 * and its on-screen rectangle lies inside the scroll view's own on-screen rectangle. Otherwise it
 * scrolls horizontally to the item's x position. Nothing happens when flowerListView is null or no
 * item matches.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.graphics.Point;
import android.graphics.Rect;

import com.vivo.livewallpaper.behavior.settings.ui.BehaviorHorizontalScrollView;
import com.vivo.livewallpaper.behavior.util.Logger;

final class AutoScrollRunnable implements Runnable {
    final BehaviorSettingsActivity owner;

    AutoScrollRunnable(BehaviorSettingsActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        BehaviorSettingsActivity activity = owner;
        if (activity.flowerListView != null) {
            BehaviorHorizontalScrollView scrollView = activity.flowerListView;
            int targetId = activity.previewId;
            for (int i = 0; i < scrollView.items.size(); i++) {
                BehaviorHorizontalScrollView.ItemHolder holder = scrollView.items.get(i);
                if (holder.itemId == targetId) {
                    Rect visibleRect = new Rect();
                    Point offset = new Point();
                    // getGlobalVisibleRect fills visibleRect with only the on-screen part of the
                    // item, so a clipped item gives a width smaller than getWidth.
                    holder.rootView.getGlobalVisibleRect(visibleRect, offset);
                    int childW = holder.rootView.getWidth();
                    int childH = holder.rootView.getHeight();
                    int vw = visibleRect.width();
                    int vh = visibleRect.height();
                    Logger.logDebug("BehaviorHorizontalScrollView", "[doAutoScroll] iw=" + childW
                            + ", ih=" + childH + ", gw=" + vw + ", gh=" + vh + "rect.x=" + visibleRect.left);
                    // Example: a 200 px wide item clipped to 120 px fails this test, so it is
                    // scrolled to even though the scroll view contains the clipped rect.
                    if (childW == vw) {
                        Rect scrollViewRect = new Rect();
                        scrollView.getGlobalVisibleRect(scrollViewRect);
                        if (scrollViewRect.contains(visibleRect)) {
                            Logger.logDebug("BehaviorHorizontalScrollView", "[doAutoScroll] don't need to scroll");
                            return;
                        }
                    }
                    // getX is the item's left edge relative to its parent, truncated to int, and
                    // it is used directly as the horizontal scroll offset.
                    int scrollX = (int) holder.rootView.getX();
                    // RTL and LTR layouts scroll to the same offset; only the log text differs.
                    if (BehaviorUtils.isRtlLayout()) {
                        Logger.logDebug("BehaviorHorizontalScrollView", "[doAutoScroll] HIT1: " + scrollX);
                        scrollView.scrollTo(scrollX, 0);
                        return;
                    } else {
                        Logger.logDebug("BehaviorHorizontalScrollView", "[doAutoScroll] HIT2: " + scrollX);
                        scrollView.scrollTo(scrollX, 0);
                        return;
                    }
                }
            }
        }
    }
}
