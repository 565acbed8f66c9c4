/*
 * Checks WallpaperBitmapWriter.saveBitmap over an existing, much larger file: afterwards the file
 * holds exactly the bitmap's JPEG encoding at quality 90.
 */
package com.vivo.livewallpaper.behavior.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.vivo.livewallpaper.behavior.data.HostStandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperBitmapWriterTest {
    /**
     * Created through HostStandIns for the test and removed in tearDown with deleteMade.
     */
    private final File made = HostStandIns.missingDataRoot();
    private final File saved = new File(WallpaperBitmapWriter.WALLPAPER_PNG_PATH);

    @After
    public void tearDown() {
        saved.delete();
        saved.getParentFile().delete();
        HostStandIns.deleteMade(made);
    }

    @Test
    public void savedBitmapReplacesALargerFile() throws Exception {
        saved.getParentFile().mkdirs();
        // 200000 zero bytes is far more than a 4x4 JPEG, so a write that kept the old length would
        // leave trailing zeros and fail the byte comparison.
        Files.write(saved.toPath(), new byte[200_000]);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        assertTrue(WallpaperBitmapWriter.saveBitmap(bitmap));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, expected);
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(saved.toPath()));
    }
}
