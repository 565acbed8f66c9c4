/*
 * Carries out a confirmed wallpaper delete for the activity's current preview id. After the
 * refusal checks it picks a neighbouring item to preview next, removes the item from the list
 * view, and halts the preview player and its pending handler work. It then either finishes the
 * activity when one item is counted, or moves the preview to the neighbour before deleting. Last,
 * it reports the delete to analytics with a source code taken from the launching intent's
 * requester extra.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.analytics.DataAnalyticsManager;
import com.vivo.livewallpaper.behavior.analytics.DataAnalyticsUtils;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter.FlowerItem;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.DeleteConfirmDialog;
import com.vivo.livewallpaper.behavior.settings.ui.preview.PreviewController;
import com.vivo.livewallpaper.behavior.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

final class RemoveWallpaperListener implements DeleteConfirmDialog.ConfirmListener {
    final BehaviorSettingsActivity owner;

    RemoveWallpaperListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onConfirm() {
        BehaviorSettingsActivity activity = this.owner;
        // The id is read once here; previewId is reassigned below, so the analytics report uses
        // this saved value.
        int innerId = this.owner.previewId;
        Logger.logDebug("BehaviorSettingsActivity", "[removeWallpaper], innerId = " + innerId);
        FlowerItem item = activity.wallpaperRepository.getItem(innerId);
        // Three refusals share one toast and are not reported: an unknown id, a built-in system
        // item, and the wallpaper that is currently applied.
        if (item == null) {
            Logger.logDebug("BehaviorSettingsActivity", "[removeWallpaper] remove ERROR-1");
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.remove_wallpaper_fail), Toast.LENGTH_SHORT).show();
            return;
        } else if (item.systemRes) {
            Logger.logDebug("BehaviorSettingsActivity", "[removeWallpaper] remove ERROR-2");
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.remove_wallpaper_fail), Toast.LENGTH_SHORT).show();
            return;
        } else if (WallpaperProviderUtils.getAppliedWallpaperId(activity.getApplicationContext(), "com.vivo.livewallpaper.behavior.settings.BehaviorProvider") == innerId) {
            Logger.logDebug("BehaviorSettingsActivity", "[removeWallpaper] remove ERROR-3");
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.remove_wallpaper_fail), Toast.LENGTH_SHORT).show();
            return;
        } else {
            ArrayList items = activity.wallpaperRepository.getItems();
            Logger.logDebug("BehaviorSettingsActivity", "[removeWallpaper], should dataListCount + 1 == viewItemCount: d=" + items.size() + ", v=" + activity.flowerListView.getViewItemCount());
            int newPreviewId = 0;

            int index;
            FlowerItem neighbor;
            int neighborId;
            // The next item takes over the preview, or the previous one if the removed item was last
            for(index = 0; index < items.size(); ++index) {
                FlowerItem current = (FlowerItem)items.get(index);
                if (current.innerId == innerId) {
                    if (index + 1 < items.size()) {
                        neighbor = (FlowerItem)items.get(index + 1);
                        neighborId = neighbor.innerId;
                        newPreviewId = neighborId;
                    } else if (index - 1 >= 0) {
                        neighbor = (FlowerItem)items.get(index - 1);
                        neighborId = neighbor.innerId;
                        newPreviewId = neighborId;
                    }
                    break;
                }
            }

            activity.flowerListView.removeItemsById(innerId);
            PreviewController previewController = activity.videoPreviewController;
            // The player is paused, stopped and reset before changePreview below, so nothing from
            // the removed item keeps playing.
            if (previewController.player != null) {
                previewController.player.pause();
                previewController.player.stop();
                previewController.player.reset();
            }

            if (previewController.handler != null) {
                // A null token removes every pending callback and message on the preview handler.
                previewController.handler.removeCallbacksAndMessages((Object)null);
            }

            Logger.logDebug("BehaviorSettingsActivity", "[removeWallpaper] mPreviewId = " + activity.previewId + ", newPreviewId = " + newPreviewId);
            // The count is read before deleteWallpaper(innerId) runs in either branch.
            int itemCount = activity.wallpaperRepository.getItemCount();
            // With one item counted there is nothing else to preview, so previewId becomes -1 and
            // the screen closes after the delete.
            if (itemCount == 1) {
                activity.previewId = -1;
                activity.deleteWallpaper(innerId);
                activity.finish();
            } else {
                if (itemCount == 2) {
                    activity.previewId = newPreviewId;
                    Logger.logDebug("BehaviorSettingsActivity", "[removeWallpaper] mPreviewId = " + activity.previewId);
                    // With two items counted, the neighbour is the only other item. If the
                    // behavior wallpaper is the one set, the neighbour is also stored as the
                    // selected id and marked applied in the list.
                    if (BehaviorUtils.isBehaviorWallpaperSet(activity.getApplicationContext())) {
                        WallpaperProviderUtils.setSelectedWallpaperId(activity.getApplicationContext(), "com.vivo.livewallpaper.behavior.settings.BehaviorProvider", activity.previewId);
                        activity.flowerListView.setApplyId(activity.previewId);
                    }
                } else if (itemCount >= 3) {
                    activity.previewId = newPreviewId;
                }

                // The button, the list and the preview all switch to the new id before the old
                // item is deleted.
                activity.updateRightButton(activity.previewId);
                activity.flowerListView.setPreviewId(activity.previewId);
                activity.videoPreviewController.changePreview(activity.previewId, true);
                activity.deleteWallpaper(innerId);
            }
        }

        // Only a delete that went ahead is reported, with the deleted id.
        int reportedId = innerId;
        Intent intent = this.owner.getIntent();
        Logger.logDebug("DataAnalyticsManager", "deleteWallpaper(): behaviorType=1, innerId=" + reportedId);
        // A missing intent or missing extras log an error and skip the report, though the delete
        // has already happened.
        if (intent == null) {
            Logger.logError("DataAnalyticsManager", "startPreview(): intent is null");
        } else {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Logger.logError("DataAnalyticsManager", "startPreview(): bundle is null");
            } else {
                String requester = extras.getString("requester");
                Logger.logDebug("DataAnalyticsManager", "startPreview(): requester from:" + requester);
                int from;
                // The three requester values tested first give 2, the two desk values give 1,
                // quick_start gives 3 and the next value gives 4. Anything else gives 0, and since
                // equals is called on each literal, a null requester simply falls through to 0.
                if (!"itheme_online".equals(requester) && !"itheme".equals(requester) && !"itheme_res_list".equals(requester)) {
                    if (!"desk".equals(requester) && !"desk_deformer".equals(requester)) {
                        if ("quick_start".equals(requester)) {
                            from = 3;
                        } else if ("itheme_settings".equals(requester)) {
                            from = 4;
                        } else {
                            from = 0;
                        }
                    } else {
                        from = 1;
                    }
                } else {
                    from = 2;
                }

                String behaviorSet = DataAnalyticsManager.buildBehaviorSet(reportedId, -1, -1);
                // An empty behavior set skips the report, leaving only the log line.
                if (TextUtils.isEmpty(behaviorSet)) {
                    Logger.logError("DataAnalyticsManager", "deleteWallpaper(): behaviorSet is empty");
                } else {
                    HashMap params = new HashMap();
                    // Each report gets a fresh random UUID; from carries the requester code and
                    // behavior_set the built string.
                    params.put("uuid", UUID.randomUUID().toString());
                    params.put("from", String.valueOf(from));
                    params.put("behavior_type", "1");
                    params.put("desk_type", DataAnalyticsManager.getDeskType() + "");
                    params.put("button_name", "3");
                    params.put("behavior_set", behaviorSet);
                    DataAnalyticsUtils.reportTraceEvent("A637", "1|1|10", params);
                }
            }
        }
    }
}
