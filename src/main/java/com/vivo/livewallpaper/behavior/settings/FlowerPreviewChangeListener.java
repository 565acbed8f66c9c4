/*
 * Passes a preview change from the flower scroll view on to the activity. It stores the id as
 * previewId, then updates the right button, checks the scroll position and switches the video
 * preview with animation, in that order and all with the new id.
 */
package com.vivo.livewallpaper.behavior.settings;

import com.vivo.livewallpaper.behavior.settings.ui.BehaviorHorizontalScrollView;
import com.vivo.livewallpaper.behavior.util.Logger;

final class FlowerPreviewChangeListener
        implements BehaviorHorizontalScrollView.OnPreviewChangeListener {
    final BehaviorSettingsActivity owner;

    FlowerPreviewChangeListener(BehaviorSettingsActivity activity) {
        owner = activity;
    }

    @Override
    public final void onPreviewChanged(int id) {
        Logger.logDebug("BehaviorSettingsActivity", "[initFlowerScrollView] HIT2: previewId=" + id);
        owner.previewId = id;
        owner.updateRightButton(owner.previewId);
        owner.checkScrollPosition(id, false);
        owner.videoPreviewController.changePreview(id, true);
    }
}
