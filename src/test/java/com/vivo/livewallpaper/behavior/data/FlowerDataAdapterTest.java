/*
 * Tests FlowerDataAdapter against the resources package that HostStandIns builds and the
 * BehaviorInfoProvider registered in setUp. Items are inserted through that provider's add URI,
 * the adapter reloads, and its list, paths, bitmaps and video hand-off are checked. Each test
 * starts from cleared item folders and a reset WallpaperMetaDataHandler instance, and tearDown
 * clears the folders again, so files and lists from one test cannot satisfy another's asserts.
 */
package com.vivo.livewallpaper.behavior.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;

import com.android.theme.behavior.BehaviorInfoProvider;
import com.vivo.livewallpaper.behavior.WallpaperApplication;
import com.vivo.livewallpaper.behavior.util.WallpaperMetaDataHandler;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowerDataAdapterTest {
    /** An unpacked download: the files of inner item 2, whose "behavior/" folder the theme app copies. */
    private static final String DOWNLOAD = "stubs/com/vivo/livewallpaper/behavior/resources/assets/behavior/1/2";
    /**
     * Folder the provider is expected to copy download item 7 into, under ITEM_ROOT's 0/1 folder;
     * tests look for its behavior/video.mp4 and expect removal to delete it.
     */
    private static final String ITEM_7 = BehaviorInfoProvider.ITEM_ROOT + "0/1/7/";

    private Context context;
    private FlowerDataAdapter adapter;

    @Before
    public void setUp() throws Exception {
        context = WallpaperApplication.getAppContext();
        // Clearing before the install also removes folders an interrupted earlier run left behind,
        // which would otherwise pass the file-exists checks.
        HostStandIns.clearData();
        HostStandIns.installResourcesPackage(context);
        HostStandIns.registerThemeProvider();
        // Sets the private static instance field to null by reflection, so the handler is built
        // anew in this test instead of being reused from an earlier one.
        Field instance = WallpaperMetaDataHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        adapter = new FlowerDataAdapter();
    }

    @After
    public void tearDown() {
        HostStandIns.clearData();
    }

    /** The theme app adds an item: an inner one (system) or a download. */
    private void add(int innerId, int behaviorType, boolean system) {
        ContentValues values = new ContentValues();
        values.put("innerid", innerId);
        values.put("behaviortype", behaviorType);
        values.put("name", "item" + innerId);
        // Only downloads get a path, DOWNLOAD, which the provider copies from; system items carry
        // no path.
        values.put("systemres", system ? 1 : 0);
        if (!system) {
            values.put("path", DOWNLOAD);
        }
        context.getContentResolver().insert(
                Uri.parse("content://" + BehaviorInfoProvider.AUTHORITY + "/behaviorType_1/add_wallpaper_item"), values);
    }

    /**
     * Collects inner ids in the adapter's current order, so the asserts compare order as well as
     * content.
     */
    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (FlowerDataAdapter.FlowerItem item : adapter.getItems()) {
            ids.add(item.innerId);
        }
        return ids;
    }

    @Test
    public void listFromMetadataHoldsTypeOneItemsInOrderWithoutDuplicates() {
        // Of five inserts, item 9 has behavior type 2 and the last repeats 2; the expected list 1,
        // 2, 7 shows both are dropped and insertion order is kept.
        add(1, 1, true);
        add(2, 1, true);
        add(9, 2, true);
        add(7, 1, false);
        add(2, 1, true);

        adapter.reloadFromDefault();

        assertEquals(List.of(1, 2, 7), ids());
        assertEquals(1, adapter.getFirstItemId());
        assertEquals(3, adapter.getItemCount());
        // A system item's icon lies in the resources package's assets under its behavior type and
        // inner id, here 1 and 1.
        assertEquals("/assets/behavior/1/1/behavior/ic_item.png", adapter.getItem(1).iconPath);
        FlowerDataAdapter.FlowerItem download = adapter.getItem(7);
        assertFalse(download.systemRes);
        assertEquals(ITEM_7 + "behavior/video.mp4", download.videoPath);
        // The file must exist, which shows the provider copied the download into ITEM_7.
        assertTrue(new File(download.videoPath).isFile());
    }

    @Test
    public void addedItemIsAppendedWhenTheThemeAppNotifies() {
        add(1, 1, true);
        adapter.reloadFromDefault();
        // A one-element array lets the anonymous observer set a flag the test can read.
        boolean[] changed = {false};
        adapter.registerObserver(new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });

        add(7, 1, false);
        // Runs queued main-looper messages so the observer's Handler delivers onChange before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(changed[0]);
        // loadAddedItem is expected to return the new item once and null on the next call, while
        // the list already ends with it.
        assertEquals(7, adapter.loadAddedItem().innerId);
        assertNull(adapter.loadAddedItem());
        assertEquals(List.of(1, 7), ids());
        adapter.clearStore();
    }

    @Test
    public void removalReachesTheThemeProvider() {
        add(1, 1, true);
        add(7, 1, false);
        adapter.reloadFromDefault();

        // Removal must update the list and also delete the copied folder through the provider; the
        // second reload shows the provider no longer lists 7.
        adapter.removeItem(7);

        assertEquals(List.of(1), ids());
        assertFalse(new File(ITEM_7).exists());
        adapter.reloadFromDefault();
        assertEquals(List.of(1), ids());
    }

    @Test
    public void bitmapsComeFromTheResourcesPackageAssetsAndFromFiles() {
        add(1, 1, true);
        add(7, 1, false);
        adapter.reloadFromDefault();

        Bitmap fromAssets = adapter.loadBitmap(adapter.getItem(1).iconPath);
        Bitmap fromFile = adapter.loadBitmap(adapter.getItem(7).previewEndPath);

        // Widths 16 and 9 tell the asset image and the file image apart; an empty path, or an
        // asset path for an item 3 that has no files, gives null.
        assertEquals(16, fromAssets.getWidth());
        assertEquals(9, fromFile.getWidth());
        assertNull(adapter.loadBitmap(""));
        assertNull(adapter.loadBitmap("/assets/behavior/1/3/behavior/ic_item.png"));
    }

    @Test
    public void lockedUserListIsBuiltFromDescriptionFiles() throws Exception {
        // With the user locked, the expected list 1, 2, 12 ignores provider item 5. Folder 12
        // gives id 12; folder 2 holds inner id 2, which stays a system item; folder 13 with inner
        // id 14 adds nothing.
        shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(false);
        add(5, 1, true);
        HostStandIns.writeDescription(12, 12);
        HostStandIns.writeDescription(13, 14);
        HostStandIns.writeDescription(2, 2);

        adapter.reloadFromDefault();

        assertEquals(List.of(1, 2, 12), ids());
        assertTrue(adapter.getItem(2).systemRes);
        assertFalse(adapter.getItem(12).systemRes);
    }

    /** Records what playVideo hands the player. */
    private static final class RecordingPlayer extends UnitedPlayer {
        /**
         * Returned by getPlayerType, so playVideo sees the exo or media type while the superclass
         * is always built as a media player.
         */
        private final Constants.PlayerType type;
        String url;
        /**
         * Stays -1 unless playVideo hands over a file descriptor.
         */
        long length = -1;

        RecordingPlayer(Context context, Constants.PlayerType type) {
            super(context, Constants.PlayerType.MEDIA_PLAYER);
            this.type = type;
        }

        @Override
        public Constants.PlayerType getPlayerType() {
            return type;
        }

        @Override
        public void openPlay(PlayerParams params) {
            // Records only the URL; nothing is opened.
            url = params.getPlayUrl();
        }

        @Override
        public void setDataSource(FileDescriptor fd, long offset, long length) {
            this.length = length;
        }

        /**
         * reset and prepareAsync do nothing, so no playback starts.
         */
        @Override
        public void reset() {
        }

        @Override
        public void prepareAsync() {
        }
    }

    @Test
    public void videoPlaysFromTheCopyOrTheResourcesPackageOrTheDownload() {
        add(1, 1, true);
        add(7, 1, false);
        adapter.reloadFromDefault();
        // The asserts expect the exo type to get a file URL to a copy under
        // /data/bbkcore/behaviorwallpaper, the media type to get an asset descriptor, and a
        // download to get a file URL into ITEM_7.
        RecordingPlayer exo = new RecordingPlayer(context, Constants.PlayerType.EXO_PLAYER);
        RecordingPlayer media = new RecordingPlayer(context, Constants.PlayerType.MEDIA_PLAYER);

        assertTrue(FlowerDataAdapter.playVideo(context, exo, adapter.getItem(1)));
        // Its result is not checked: Robolectric on Java 17 cannot close the asset descriptor
        // unless the JVM opens java.io (--add-opens java.base/java.io=ALL-UNNAMED).
        FlowerDataAdapter.playVideo(context, media, adapter.getItem(1));

        assertEquals("file:///data/bbkcore/behaviorwallpaper/1/video_1.mp4", exo.url);
        // DOWNLOAD + "/../1/behavior/video.mp4" is inner item 1's source video in the resources
        // stubs, so equal lengths show the descriptor spans exactly that asset.
        assertEquals(new File(DOWNLOAD + "/../1/behavior/video.mp4").length(), media.length);
        assertTrue(FlowerDataAdapter.playVideo(context, media, adapter.getItem(7)));
        assertEquals("file://" + ITEM_7 + "behavior/video.mp4", media.url);
    }
}
