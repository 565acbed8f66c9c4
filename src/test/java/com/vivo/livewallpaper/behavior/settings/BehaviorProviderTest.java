/*
 * startProvider is the shared setup, also used by BehaviorWallpaperUtilsV20Test: it nulls three
 * singletons, registers BehaviorInfoProvider with inner items 1 to 3 (1 and 2 system, 3 a
 * download) and sets up BehaviorProvider under AUTH. The tests reach BehaviorProvider through
 * paths of the form type/key/key/default, read back as a one-row cursor, and through the puts,
 * delete, prepare_apply_param and add_wallpaper_item paths. The checks read
 * WallpaperProviderUtils, the JSON state in Settings.System and the events EventTransfer recorded.
 */
package com.vivo.livewallpaper.behavior.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.android.theme.behavior.BehaviorInfoProvider;
import com.google.gson.Gson;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter;
import com.vivo.livewallpaper.behavior.protocol.BehaviorStateBean;
import com.vivo.livewallpaper.behavior.protocolimpl.BehaviorProtocol;
import com.vivo.livewallpaper.behavior.protocolimpl.BehaviorState;
import com.vivo.vcodetransbase.EventTransfer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The provider through its ContentResolver URIs, as the settings screen's WallpaperProviderUtils
 * and the theme app use it; the theme app's provider stand-in lists the inner items 1 and 2.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorProviderTest {
    /**
     * Public so BehaviorWallpaperUtilsV20Test talks to the same authority.
     */
    public static final String AUTH = WallpaperProviderUtils.authority;

    private Context context;
    private ContentResolver resolver;

    /**
     * Fresh singletons (they keep the first Application's context) and a fresh provider.
     */
    public static void startProvider() throws Exception {
        // Each class must declare a static field named instance; nulling it makes each one be
        // built again with the current Application.
        for (Class<?> c : new Class<?>[]{FlowerDataAdapter.class, BehaviorState.class, BehaviorProtocol.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = BehaviorInfoProvider.AUTHORITY;
        // Registered and filled before BehaviorProvider is set up, so the items already exist when
        // BehaviorProvider starts.
        Robolectric.buildContentProvider(BehaviorInfoProvider.class).create(info);
        for (int id = 1; id <= 3; id++) {
            addThemeItem(context, id);
        }
        Robolectric.setupContentProvider(BehaviorProvider.class, AUTH);
    }

    static void addThemeItem(Context context, int innerId) {
        ContentValues values = new ContentValues();
        values.put("innerid", innerId);
        values.put("behaviortype", 1);
        values.put("name", "flower" + innerId);
        // Ids below 3 are system items; 3, and 4 added later, are downloads with no path.
        values.put("systemres", innerId < 3 ? 1 : 0);
        context.getContentResolver().insert(
                Uri.parse("content://" + BehaviorInfoProvider.AUTHORITY + "/behaviorType_1/add_wallpaper_item"), values);
    }

    /**
     * Scans from the newest entry backwards, so the latest event with that action wins; it returns
     * null when none matches.
     */
    public static EventTransfer.Event lastEvent(String action) {
        List<EventTransfer.Event> events = EventTransfer.getInstance().getEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).action.equals(action)) {
                return events.get(i);
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        startProvider();
    }

    private String query(String path) {
        // Reads the value column of the first row as a string; an empty cursor fails the assert,
        // and a null cursor throws at moveToFirst.
        try (Cursor cursor = resolver.query(Uri.parse("content://" + AUTH + "/" + path), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndex(WallpaperProviderUtils.columnName));
        }
    }

    private void insert(String key, Object value) {
        ContentValues values = new ContentValues();
        // The value goes both into the URI's last segment and into the ContentValues under the
        // key.
        values.put(key, String.valueOf(value));
        resolver.insert(Uri.parse("content://" + AUTH + "/string/" + key + "/" + key + "/" + value), values);
    }

    @Test
    public void typedValuesAreReadBackByTypeAndDeleted() {
        // Defaults: target 4000 and wallpaper id -1. Unset long, float and string keys echo their
        // default segment (7, 1.5, none), while selected_mode reads 2 even with default 0.
        assertEquals(4000, WallpaperProviderUtils.getTargetId(context, AUTH));
        assertEquals(-1, WallpaperProviderUtils.getWallpaperId(context, AUTH));
        assertEquals("7", query("long/none/none/7"));
        assertEquals("1.5", query("float/none/none/1.5"));
        assertEquals("none", query("string/none/none/none"));
        assertEquals("2", query("integer/selected_mode/selected_mode/0"));

        // The flag reads false until setPopMessageShown, then true, and both static readers agree.
        assertEquals("false", query("boolean/has_show_pop_message/has_show_pop_message/false"));
        BehaviorProvider.setPopMessageShown(context);
        assertEquals("true", query("boolean/has_show_pop_message/has_show_pop_message/false"));
        assertTrue(BehaviorProvider.hasShowPopMessage(context));
        assertTrue(BehaviorProvider.isPopMessageShown(context));

        ContentValues values = new ContentValues();
        values.put("target", 6000);
        values.put("step", 321);
        // The puts path stores several keys in one insert, here target 6000 and step 321.
        resolver.insert(Uri.parse("content://" + AUTH + "/puts"), values);
        assertEquals(6000, WallpaperProviderUtils.getTargetId(context, AUTH));
        assertEquals("321", query("integer/step/step/0"));

        // Deleting step removes one row, after which reads fall back to the default 0; the short
        // type segment gives a null cursor.
        assertEquals(1, resolver.delete(Uri.parse("content://" + AUTH + "/delete/step/step"), null, null));
        assertEquals("0", query("integer/step/step/0"));
        assertNull(resolver.query(Uri.parse("content://" + AUTH + "/short/step/step/0"), null, null, null, null));
    }

    @Test
    public void specialKeysRefuseWhatTheirChecksRefuse() {
        // A target of 5000 is refused and 4000 stays; 8000 is taken.
        insert("target", 5000);
        assertEquals(4000, WallpaperProviderUtils.getTargetId(context, AUTH));
        insert("target", 8000);
        assertEquals(8000, WallpaperProviderUtils.getTargetId(context, AUTH));

        // setSelectedWallpaperId returns true for 99, yet the stored id stays -1; 0 and 2 are
        // stored as given.
        assertTrue(WallpaperProviderUtils.setSelectedWallpaperId(context, AUTH, 99));
        assertEquals(-1, WallpaperProviderUtils.getWallpaperId(context, AUTH));
        WallpaperProviderUtils.setSelectedWallpaperId(context, AUTH, 0);
        assertEquals(0, WallpaperProviderUtils.getWallpaperId(context, AUTH));
        WallpaperProviderUtils.setSelectedWallpaperId(context, AUTH, 2);
        assertEquals(2, WallpaperProviderUtils.getWallpaperId(context, AUTH));
        // not the live wallpaper: the applied id is -1
        assertEquals(-1, WallpaperProviderUtils.getAppliedWallpaperId(context, AUTH));

        // Sub wallpaper id 0 is not stored, so -1 is read back; 3 is stored.
        WallpaperProviderUtils.setSubWallpaperId(context, AUTH, 0);
        assertEquals(-1, WallpaperProviderUtils.getSubWallpaperId(context, AUTH));
        WallpaperProviderUtils.setSubWallpaperId(context, AUTH, 3);
        assertEquals(3, WallpaperProviderUtils.getSubWallpaperId(context, AUTH));

        // The default -111 shows these reads come from stored values: selected_preview 99 becomes
        // -1 and 1 is kept, and step -5 is stored as 0.
        insert("selected_preview", 99);
        assertEquals("-1", query("integer/selected_preview/selected_preview/-111"));
        insert("selected_preview", 1);
        assertEquals("1", query("integer/selected_preview/selected_preview/-111"));
        insert("step", -5);
        assertEquals("0", query("integer/step/step/-111"));
    }

    @Test
    public void wallpaperInfoListsTheItems() {
        // The XML lists item 1 as an assets item of the resources package and item 3 as a
        // download, and states an imageCount of 91.
        String xml = query("string/wallpaper_info/wallpaper_info/none");
        assertTrue(xml.contains("<preview_image_list res_package=\"com.vivo.livewallpaper.behavior.resources\">"));
        assertTrue(xml.contains("<item id=\"1\" type=\"assets\""));
        assertTrue(xml.contains("<item id=\"3\" type=\"download\""));
        assertTrue(xml.contains("imageCount=\"91\""));
    }

    @Test
    public void applyStoresTargetAndWallpaperAndPublishesTheState() {
        int before = EventTransfer.getInstance().getEvents().size();
        // Applying target 6000 and wallpaper 2 stores both in the provider and publishes a state
        // with targetName "6.0", progress "0.0", inner id 2 and this authority.
        assertTrue(WallpaperProviderUtils.setApplyValue(context, AUTH, "{\"target\":6000,\"wallpaperId\":2}"));

        assertEquals(6000, WallpaperProviderUtils.getTargetId(context, AUTH));
        assertEquals(2, WallpaperProviderUtils.getWallpaperId(context, AUTH));
        BehaviorStateBean state = new Gson().fromJson(
                Settings.System.getString(resolver, "behavior_livewallpaper_state"), BehaviorStateBean.class);
        assertEquals(6000, state.common.target);
        assertEquals("6.0", state.common.targetName);
        assertEquals("0.0", state.common.targetProgressName);
        assertEquals(2, state.common.innerId);
        assertEquals(AUTH, state.common.authorities);
        assertFalse(state.common.dailyChanged);

        EventTransfer.Event event = lastEvent("A637|10002");
        // The size check shows the matched event was recorded by this apply, not by an earlier
        // test.
        assertTrue(EventTransfer.getInstance().getEvents().size() > before);
        assertEquals("{\"inner_id\":2,\"mode_name\":\"pstep\",\"mode_value\":6000}", event.params.get("behavior_set"));

        // the daily slot publishes the sub wallpaper; a fixed wallpaper after it clears the flag
        WallpaperProviderUtils.setSubWallpaperId(context, AUTH, 1);
        // After sub wallpaper 1 is set, wallpaperId 0 publishes inner id 1 with dailyChanged true;
        // wallpaper 2 afterwards turns the flag back off.
        WallpaperProviderUtils.setApplyValue(context, AUTH, "{\"wallpaperId\":0}");
        state = new Gson().fromJson(Settings.System.getString(resolver, "behavior_livewallpaper_state"), BehaviorStateBean.class);
        assertEquals(1, state.common.innerId);
        assertTrue(state.common.dailyChanged);
        WallpaperProviderUtils.setApplyValue(context, AUTH, "{\"wallpaperId\":2}");
        state = new Gson().fromJson(Settings.System.getString(resolver, "behavior_livewallpaper_state"), BehaviorStateBean.class);
        assertFalse(state.common.dailyChanged);
    }

    @Test
    public void prepareApplyParamStoresAndBuildsTheApplyJson() throws Exception {
        // The apply data goes in the selection argument as JSON; the reply's column 0 holds the
        // apply JSON, and target and wallpaper are stored as well. A selection that is not JSON
        // gives "{}".
        try (Cursor cursor = resolver.query(Uri.parse("content://" + AUTH + "/prepare_apply_param"), null,
                "{\"target\":10000,\"modeId\":2,\"wallpaperId\":1}", null, null)) {
            cursor.moveToFirst();
            org.json.JSONObject json = new org.json.JSONObject(cursor.getString(0));
            assertEquals(1, json.getInt("behaviorWallpaperId"));
            assertEquals(10000, json.getJSONObject("behaviorWallpaperApplyData").getInt("target"));
        }
        assertEquals(10000, WallpaperProviderUtils.getTargetId(context, AUTH));
        assertEquals(1, WallpaperProviderUtils.getWallpaperId(context, AUTH));
        try (Cursor cursor = resolver.query(Uri.parse("content://" + AUTH + "/prepare_apply_param"), null,
                "not json", null, null)) {
            cursor.moveToFirst();
            assertEquals("{}", cursor.getString(0));
        }
    }

    @Test
    public void itemChangePathsReloadTheList() {
        // Item 4 is added to the theme app's provider only; the query with its type and id answers
        // "true" and the adapter then has item 4. A query with no selection gives a null cursor.
        addThemeItem(context, 4);
        Uri uri = Uri.parse("content://" + AUTH + "/add_wallpaper_item");
        try (Cursor cursor = resolver.query(uri, null, "{\"behaviorType\":1,\"behaviorId\":4}", null, null)) {
            cursor.moveToFirst();
            assertEquals("true", cursor.getString(0));
        }
        assertTrue(FlowerDataAdapter.getInstance().hasItem(4));
        assertNull(resolver.query(uri, null, null, null, null));
    }
}
