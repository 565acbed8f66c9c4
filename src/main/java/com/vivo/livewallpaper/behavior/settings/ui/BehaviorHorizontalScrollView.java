/*
 * Builds and drives a horizontally scrolling row of selectable thumbnails. rebuildItems inflates a
 * leading "none" entry plus one entry per FlowerItem from the shared FlowerDataAdapter, each
 * tracked by an ItemHolder in items. A thumbnail tap sets previewId, grows the tapped entry to the
 * selected size and shrinks the others through each holder's own SizeAnimator, then reports the
 * new id to previewChangeListener. applyId separately decides which entry shows its apply marker.
 * itemContainer, shadowBitmap and the item geometry fields are read whenever entries are built, so
 * they need to be set first. After a touch ends, ScrollHandler polls the scroll position every 100
 * ms until it settles.
 */
package com.vivo.livewallpaper.behavior.settings.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter.FlowerItem;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter.FlowerItemBase;
import com.vivo.livewallpaper.behavior.settings.BehaviorUtils;
import com.vivo.livewallpaper.behavior.util.Logger;

import java.util.ArrayList;

public class BehaviorHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "BehaviorHorizontalScrollView";
    /**
     * Edge length in pixels that updatePreview gives entries other than the previewed one; the
     * selected pair below is used for the previewed entry.
     */
    public float unselectedWidth = 0.0f;
    public float unselectedHeight = 0.0f;
    public float selectedWidth = 0.0f;
    public float selectedHeight = 0.0f;
    public float selectedItemSize;
    /**
     * Passed with shadowBitmap and itemSize into every entry's BehaviorShadowDrawable background.
     */
    public float itemCenterX;
    public float itemCenterY;
    public float itemSize;
    /**
     * 260 ms is both the resize animation length and the minimum gap between accepted
     * preview-changing clicks.
     */
    private final int animationDuration = 260;
    /**
     * Stamped only when a click really changes the preview and a listener exists, so taps on the
     * current entry don't restart the click guard.
     */
    private long lastClickTime = 0;
    private FlowerDataAdapter repository = FlowerDataAdapter.getInstance();
    public OnPreviewChangeListener previewChangeListener = null;
    /**
     * Id of the entry drawn at the selected size; NO_ID (-1) matches no holder, while the "none"
     * entry uses id 0.
     */
    public int previewId = ItemHolder.NO_ID;
    public int applyId = ItemHolder.NO_ID;
    public LinearLayout itemContainer;
    /**
     * Holders in the same order as their views in itemContainer; after rebuildItems, index 0 is
     * the "none" entry.
     */
    public ArrayList<ItemHolder> items = new ArrayList<>(16);
    public Bitmap shadowBitmap = null;
    private boolean itemClickEnabled = true;
    /**
     * scrollTarget starts out null, and while it stays null onTouchEvent schedules no polling.
     */
    public ScrollHandler scrollHandler = new ScrollHandler();
    /**
     * Finds the tapped holder by comparing the clicked view against each thumbView. Example: last
     * accepted click at 1000 ms, tap at 1200 ms gives 200 <= 260 and is dropped; a tap at 1300 ms
     * passes.
     */
    private View.OnClickListener itemClickListener = (View view) -> {
        if (!itemClickEnabled) {
            Logger.logInfo(TAG, "[onClick] enable false");
            return;
        }
        long currentTime = SystemClock.elapsedRealtime();
        long duration = currentTime - lastClickTime;
        if (duration <= animationDuration) {
            Logger.logInfo(TAG, "click animating is running:" + duration);
            return;
        }
        int oldPreviewId = previewId;
        int newPreviewId = previewId;
        for (int i = 0; i < items.size(); ++i) {
            final ItemHolder holder = items.get(i);
            if (holder == null)
                continue;
            if (view != holder.thumbView) {
                continue;
            }
            newPreviewId = holder.itemId;
            // Resizes even when the id is unchanged; animateSize returns early for entries already
            // at their target width.
            updatePreview(newPreviewId, true);
            Logger.logDebug(TAG, "oldPreviewId=" + oldPreviewId + "newPreviewId=" + newPreviewId + ", mPreviewId=" + previewId);
            // The listener hears only real changes, and receives previewId after the new sizes
            // have been started.
            if (oldPreviewId != newPreviewId) {
                if (previewChangeListener != null) {
                    lastClickTime = currentTime;
                    previewChangeListener.onPreviewChanged(previewId);
                }
            }
            break;
        }

    };

    public BehaviorHorizontalScrollView(Context context) {
        super(context);
    }

    public BehaviorHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BehaviorHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns "" for a null item or context. Non-system items show resName; system items with
     * innerId 1 to 8 get the matching localized selector string, and any other innerId falls back
     * to resName.
     */
    public static String resolveItemLabel(Context context, FlowerItem item) {
        if (item == null) {
            Logger.logWarn(TAG, "dataItem is null");
            return "";
        }
        if (context == null) {
            Logger.logWarn(TAG, "context is null");
            return "";
        }

        if (!item.systemRes) {
            return item.resName;
        } else {
            switch (item.innerId) {
                case ItemHolder.INNER_ID_1:
                    return context.getResources().getString(R.string.selector_item1);
                case ItemHolder.INNER_ID_2:
                    return context.getResources().getString(R.string.selector_item2);
                case ItemHolder.INNER_ID_3:
                    return context.getResources().getString(R.string.selector_item3);
                case ItemHolder.INNER_ID_4:
                    return context.getResources().getString(R.string.selector_item4);
                case ItemHolder.INNER_ID_5:
                    return context.getResources().getString(R.string.selector_item5);
                case ItemHolder.INNER_ID_6:
                    return context.getResources().getString(R.string.selector_item6);
                case ItemHolder.INNER_ID_7:
                    return context.getResources().getString(R.string.selector_item7);
                case ItemHolder.INNER_ID_8:
                    return context.getResources().getString(R.string.selector_item8);
                default:
                    return item.resName;
            }
        }
    }

    /**
     * Shows the apply marker only on holders whose itemId equals applyId; NO_ID hides every
     * marker, and holders sharing an id would all show it.
     */
    private void refreshApplyState() {
        for (int i = 0; i < items.size(); ++i) {
            ItemHolder holder = items.get(i);
            if (applyId == holder.itemId) {
                items.get(i).applyView.setVisibility(View.VISIBLE);
            } else {
                items.get(i).applyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Discards all entries and views, then rebuilds: first the "none" entry (id 0, no icon, no
     * label), then one entry per FlowerItem in adapter order, skipping other FlowerItemBase types.
     * Sizes are applied without animation.
     */
    public final void rebuildItems(int initPreviewId) {
        previewId = initPreviewId;
        itemContainer.removeAllViews();
        items.clear();
        {
            // none item
            final ItemHolder holder = new ItemHolder(0);
            // Each holder owns its animator, so resizes of different entries run independently and
            // can be cancelled one by one.
            holder.sizeAnimator = new SizeAnimator();
            ViewGroup itemObject = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.behavior_selector_item, null);
            holder.rootView = itemObject;
            holder.thumbView = (ImageView) itemObject.findViewById(R.id.selector_item_thumb_0);
            BehaviorUtils.setNightMode(holder.thumbView);
            holder.applyView = (ImageView) itemObject.findViewById(R.id.selector_item_apply_0);
            holder.thumbView.setOnClickListener(itemClickListener);
            holder.layoutView = (ViewGroup) itemObject.findViewById(R.id.selector_item_layout_0);
            holder.layoutView.setVisibility(View.VISIBLE);
            holder.containerView = (ViewGroup) itemObject.findViewById(R.id.selector_item_container_0);
            holder.containerView.setVisibility(View.VISIBLE);
            BehaviorShadowDrawable backgroundDrawable = new BehaviorShadowDrawable(shadowBitmap, itemCenterX, itemCenterY, itemSize);
            holder.containerView.setBackground(backgroundDrawable);
            itemContainer.addView(itemObject);
            items.add(holder);
        }
        ArrayList<? extends FlowerItemBase> dataItems = repository.getItems();
        for (int i = 0; i < dataItems.size(); ++i) {
            FlowerItemBase flowerItemBase = dataItems.get(i);
            if (flowerItemBase instanceof FlowerItem) {
                addItem((FlowerItem) flowerItemBase);
            }
        }
        // With only the "none" entry and at most one data entry, the "none" entry is hidden, e.g.
        // zero data items gives size 1. addItem shows it again once there are three entries.
        if (items.size() <= 2) {
            ItemHolder holder = items.get(0);
            if (holder != null) {
                holder.rootView.setVisibility(View.GONE);
            }
        }
        final int initialPreviewId = previewId;
        // Duration 0 here, so the restored preview snaps into place instead of animating.
        updatePreview(initialPreviewId, false);
        refreshApplyState();
    }

    /**
     * Stores newId, then resizes every holder: the match toward selectedWidth, all others toward
     * unselectedWidth. animating chooses 260 ms or 0 ms. No listener is notified.
     */
    public final void updatePreview(int newId, boolean animating) {
        previewId = newId;
        for (int i = 0; i < items.size(); ++i) {
            final ItemHolder holder = items.get(i);
            if (previewId == holder.itemId) {
                if (animating) {
                    holder.sizeAnimator.durationMs = animationDuration;
                } else {
                    holder.sizeAnimator.durationMs = 0;
                }
                holder.sizeAnimator.animateSize(holder.layoutView, selectedWidth, selectedHeight);
            } else {
                if (animating) {
                    holder.sizeAnimator.durationMs = animationDuration;
                } else {
                    holder.sizeAnimator.durationMs = 0;
                }
                holder.sizeAnimator.animateSize(items.get(i).layoutView, unselectedWidth, unselectedHeight);
            }
        }
    }

    /**
     * Builds one entry with the same layout, night-mode tint, click listener and shadow background
     * as the "none" entry, plus the adapter-loaded icon and a label from resolveItemLabel. The
     * holder id is dataItem.innerId, the value previewId and applyId are compared with. The new
     * entry is neither resized nor given an apply-marker update here.
     */
    public final void addItem(FlowerItem dataItem) {
        final ItemHolder holder = new ItemHolder(dataItem.innerId);
        holder.sizeAnimator = new SizeAnimator();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup itemObject = (ViewGroup) inflater.inflate(R.layout.behavior_selector_item, null);
        holder.rootView = itemObject;
        holder.thumbView = (ImageView) itemObject.findViewById(R.id.selector_item_thumb_0);
        Bitmap map = repository.loadBitmap(dataItem.iconPath);
        holder.thumbView.setImageBitmap(map);
        BehaviorUtils.setNightMode(holder.thumbView);
        holder.applyView = (ImageView) itemObject.findViewById(R.id.selector_item_apply_0);
        holder.thumbView.setOnClickListener(itemClickListener);
        holder.layoutView = (ViewGroup) itemObject.findViewById(R.id.selector_item_layout_0);
        holder.layoutView.setVisibility(View.VISIBLE);
        holder.containerView = (ViewGroup) itemObject.findViewById(R.id.selector_item_container_0);
        holder.containerView.setVisibility(View.VISIBLE);
        BehaviorShadowDrawable backgroundDrawable = new BehaviorShadowDrawable(shadowBitmap, itemCenterX, itemCenterY, itemSize);
        holder.containerView.setBackground(backgroundDrawable);
        TextView textView = (TextView) itemObject.findViewById(R.id.selector_item_text_0);
        // findViewById can return null, in which case the entry simply has no label.
        if (textView != null) {
            textView.setText(resolveItemLabel(getContext(), dataItem));
        }
        itemContainer.addView(itemObject);
        items.add(holder);
        // Three entries ("none" plus two data entries) unhide the "none" entry that rebuildItems
        // or removeItemsById hid.
        if (items.size() >= 3) {
            ItemHolder first = items.get(0);
            if (first != null) {
                first.rootView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops every holder whose itemId matches, with its view, and also drops null holders; the
     * rest keep their order in a new list that replaces items. previewId and applyId are left
     * unchanged, so a removed id then matches no entry.
     */
    public final void removeItemsById(int removingItemId) {
        ArrayList<ItemHolder> newItems = new ArrayList<>(16 + items.size());
        for (int i = 0; i < items.size(); ++i) {
            ItemHolder holder = items.get(i);
            if (holder != null) {
                if (holder.itemId == removingItemId) {
                    itemContainer.removeView(holder.rootView);
                } else {
                    newItems.add(holder);
                }
            }
        }
        items.clear();
        items = newItems;

        // Same rule as rebuildItems: two or fewer entries hide the "none" entry at index 0.
        if (items.size() <= 2) {
            ItemHolder first = items.get(0);
            if (first != null) {
                first.rootView.setVisibility(View.GONE);
            }
        }
    }

    public int getApplyId() {
        return applyId;
    }

    public int getPreviewId() {
        return previewId;
    }

    public int getViewItemCount() {
        return items.size();
    }

    /**
     * Release or cancel records the scroll x and schedules the first poll 100 ms later; down or
     * move cancels pending polls, so polling only runs after the finger lifts. scrolling stays
     * true until ScrollHandler sees the position unchanged. The event always reaches the base
     * class, so normal scrolling and flinging still work.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (scrollHandler.scrollTarget != null) {
                int currentScrollX = scrollHandler.scrollTarget.getScrollX();
                scrollHandler.lastScrollX = currentScrollX;
                scrollHandler.scrolling = true;
                // What-code 400 is the one ScrollHandler.handleMessage reacts to.
                Message msg = scrollHandler.obtainMessage(400);
                scrollHandler.sendMessageDelayed(msg, 100);
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (scrollHandler.scrollTarget != null) {
                scrollHandler.scrolling = true;
                scrollHandler.removeMessages(400);
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setApplyId(int id) {
        applyId = id;
        // The marker changes at once; no sizes or preview change.
        refreshApplyState();
    }

    public void setItemClickEnable(boolean enable) {
        this.itemClickEnabled = enable;
    }

    public void setPreviewId(int id) {
        // Moves the preview without animation and without notifying previewChangeListener or
        // touching lastClickTime.
        updatePreview(id, false);
    }

    /**
     * Called from the click listener with the new previewId after the sizes have been updated.
     */
    public interface OnPreviewChangeListener {
        void onPreviewChanged(int id);
    }

    // Polls the target's scroll position until it stops changing.
    public static final class ScrollHandler extends Handler {
        public boolean scrolling = false;
        public View scrollTarget = null;
        int lastScrollX = 0;

        /**
         * Bound to the main looper, so polls are handled on the UI thread that owns the views.
         */
        public ScrollHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: lastScrollX 300, now 420, so 420 is stored and another poll follows in 100
            // ms; the next poll also reads 420, so scrolling turns false and polling stops. A null
            // target stops it too.
            if (msg.what == 400) {
                if (scrollTarget == null) {
                    scrolling = false;
                    return;
                }
                int currentScrollX = scrollTarget.getScrollX();
                if (lastScrollX == currentScrollX) {
                    scrolling = false;
                    return;
                }
                lastScrollX = currentScrollX;

                Message nextPoll = obtainMessage(400);
                sendMessageDelayed(nextPoll, 100);
            }
        }
    }

    /**
     * Per-entry views and animator; itemId is 0 for the "none" entry and the FlowerItem innerId
     * otherwise.
     */
    public final class ItemHolder {
        public static final int NO_ID = -1;
        /**
         * Built-in innerIds that resolveItemLabel maps to localized strings.
         */
        public static final int INNER_ID_1 = 1;
        public static final int INNER_ID_2 = 2;
        public static final int INNER_ID_3 = 3;
        public static final int INNER_ID_4 = 4;
        public static final int INNER_ID_5 = 5;
        public static final int INNER_ID_6 = 6;
        public static final int INNER_ID_7 = 7;
        public static final int INNER_ID_8 = 8;
        public final int itemId;
        public ViewGroup rootView;
        ViewGroup containerView;
        ViewGroup layoutView;
        ImageView thumbView;
        ImageView applyView;
        boolean animating = false;
        SizeAnimator sizeAnimator;

        public ItemHolder(int id) {
            itemId = id;
        }
    }

    /**
     * Resizes a view as a square: the start is the current layout width, the value animates toward
     * the end width, and each frame writes it to both width and height.
     */
    final class SizeAnimator implements ValueAnimator.AnimatorUpdateListener {
        int durationMs = animationDuration;
        private View targetView = null;
        private float startWidth = 0.0f;
        private float startHeight = 1.0f;
        private float endWidth = 0.0f;
        private float endHeight = 1.0f;
        private ValueAnimator animator = null;

        public SizeAnimator() {
        }

        public final void animateSize(View view, float endW, float endH) {
            // Cancelling first keeps an earlier resize of this holder from writing sizes after a
            // new target is chosen.
            if (animator != null) {
                animator.cancel();
            }
            targetView = view;
            endWidth = endW;
            endHeight = endH;

            ViewGroup.LayoutParams lp = targetView.getLayoutParams();
            startWidth = lp.width;
            startHeight = lp.height;
            // Equal widths leave nothing to animate; any earlier animator is already cancelled, so
            // the view stays at its current size.
            if (startWidth == endWidth) {
                Logger.logDebug(TAG, "same size");
                return;
            }
            animator = ValueAnimator.ofFloat(startWidth, endWidth);
            // The standard "ease" cubic curve: quick start, slow finish.
            PathInterpolator animInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
            animator.setInterpolator(animInterpolator);
            animator.addUpdateListener(this);
            animator.setDuration(durationMs);
            animator.start();
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            Float v = Float.valueOf("" + animation.getAnimatedValue());

            if (targetView == null) return;
            ViewGroup.LayoutParams lp = targetView.getLayoutParams();
            // Both dimensions take the truncated value, keeping the view square; e.g. 123.7
            // becomes 123 px.
            lp.width = lp.height = (int) ((float) v);
            targetView.setLayoutParams(lp);
        }
    }
}
