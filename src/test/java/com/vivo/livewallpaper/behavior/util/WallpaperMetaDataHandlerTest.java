/*
 * Tests how WallpaperMetaDataHandler builds the wallpaper list from the stored preference JSON and
 * the resources package's folders, and how ResourceUtils copies the built-in videos out. setUp
 * clears host data, installs the resources package and nulls the handler's static instance field
 * by reflection, so each getInstance call in a test builds a fresh handler. ids() reads back the
 * innerIds of a list in order, and storeIds() writes a list in the stored preference form.
 */
package com.vivo.livewallpaper.behavior.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.vivo.livewallpaper.behavior.WallpaperApplication;
import com.vivo.livewallpaper.behavior.bean.WallpaperMetaDataBean;
import com.vivo.livewallpaper.behavior.data.HostStandIns;
import com.vivo.livewallpaper.behavior.settings.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperMetaDataHandlerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = WallpaperApplication.getAppContext();
        HostStandIns.clearData();
        HostStandIns.installResourcesPackage(context);
        Field instance = WallpaperMetaDataHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        HostStandIns.clearData();
    }

    /**
     * Only the first data entry's list is read, in its order, so the assertions also check
     * ordering.
     */
    private static List<Integer> ids(String json) {
        List<Integer> ids = new ArrayList<>();
        for (WallpaperMetaDataBean.DataBean.ListBean item : new Gson().fromJson(json, WallpaperMetaDataBean.class)
                .getData().get(0).getList()) {
            ids.add(item.getInnerId());
        }
        return ids;
    }

    /**
     * storeIds(1, 2) stores
     * {"data":[{"behaviorType":1,"list":[{"innerId":1,"systemRes":true},{"innerId":2,"systemRes":true}]}]};
     * the comma is only added once the builder holds an entry.
     */
    private void storeIds(int... ids) {
        StringBuilder list = new StringBuilder();
        for (int id : ids) {
            list.append(list.length() == 0 ? "" : ",").append("{\"innerId\":").append(id).append(",\"systemRes\":true}");
        }
        PreferenceStore.putString(context, "wallpaper_info", "wallpaper_metadata",
                "{\"data\":[{\"behaviorType\":1,\"list\":[" + list + "]}]}");
    }

    @Test
    public void innerVideosAreCopiedOutOfTheResourcesPackage() throws Exception {
        ResourceUtils.scanInnerResources();

        // For ids 1 and 2 the copy at /data/bbkcore/behaviorwallpaper/1/video_<id>.mp4 must match
        // the package asset behavior/1/<id>/behavior/video.mp4 byte for byte.
        for (int id = 1; id <= 2; id++) {
            File copy = new File("/data/bbkcore/behaviorwallpaper/1/video_" + id + ".mp4");
            try (InputStream asset = ResourceUtils.getResContext(context, HostStandIns.RES_PKG).getAssets()
                    .open("behavior/1/" + id + "/behavior/video.mp4")) {
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
            }
        }
    }

    @Test
    public void storedListIsKeptThenRescannedForNewFolders() throws Exception {
        storeIds(1, 2);
        // Adds a description for item 12, which the stored list does not have.
        HostStandIns.writeDescription(12, 12);

        WallpaperMetaDataHandler handler = WallpaperMetaDataHandler.getInstance();
        // The stored list is returned as it is at first; only after the main looper runs does the
        // rescan append 12 and write the result back to the preference.
        assertEquals(List.of(1, 2), ids(handler.getMetaDataStr()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1, 2, 12), ids(handler.getMetaDataStr()));
        assertEquals(List.of(1, 2, 12), ids(PreferenceStore.getString(context, "wallpaper_info", "wallpaper_metadata", "")));
    }

    @Test
    public void storedListThatNoLongerMatchesTheInnerItemsIsRebuilt() {
        // The ids are stored in the order 2, 1; the handler returns them rebuilt as 1, 2.
        storeIds(2, 1);

        assertEquals(List.of(1, 2), ids(WallpaperMetaDataHandler.getInstance().getMetaDataStr()));
    }
}
