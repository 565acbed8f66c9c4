/*
 * setUp resets and starts the app's provider through BehaviorProviderTest, marks the app's package
 * as system and sets LiveWallpaperService as the wallpaper. It then destroys and re-inits the
 * utils instance against this test's context. The tests check how a module is read from a
 * package's manifest, how target and set calls reach the provider and the JSON state in
 * Settings.System, and what the apply parameter and current state read back.
 */
package com.vivo.livewallpaper.behavior.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.vivo.livewallpaper.behavior.LiveWallpaperService;
import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.data.HostStandIns;
import com.vivo.livewallpaper.behavior.settings.BehaviorProviderTest;
import com.vivo.livewallpaper.behavior.settings.WallpaperProviderUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The protocol's client side (as another app uses it) run against this app's provider, with this
 * app installed as a system app and its live wallpaper set.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorWallpaperUtilsV20Test {
    /**
     * Same authority as BehaviorProviderTest, so the utils and WallpaperProviderUtils reach the
     * provider that startProvider sets up.
     */
    private static final String AUTH = BehaviorProviderTest.AUTH;

    private Application context;
    private BehaviorWallpaperUtilsV20 utils;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BehaviorProviderTest.startProvider();
        // Sets FLAG_SYSTEM on the installed package info in place, for the system-app install
        // named above.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Granted before setWallpaperComponent, which needs this permission to set the component.
        shadowOf(context).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(context).setWallpaperComponent(
                new ComponentName(context, LiveWallpaperService.class));
        utils = BehaviorWallpaperUtilsV20.getInstance();
        // destroy then init, so the instance that getInstance returns starts from this test's
        // context rather than an earlier test's.
        utils.destroy();
        utils.init(context);
    }

    /**
     * Parses the JSON state published in Settings.System into the protocol's bean.
     */
    private BehaviorStateBean settingsState() {
        return new Gson().fromJson(Settings.System.getString(context.getContentResolver(),
                "behavior_livewallpaper_state"), BehaviorStateBean.class);
    }

    @Test
    public void moduleReadsTheManifestAndTheProvidersWallpaperInfo() {
        // The module is read from this app's own manifest; the expected wallpaper info's first
        // mode has id 2 with four target options.
        BehaviorModule module = BehaviorModule.createModule(context, context.getPackageName());
        assertEquals(AUTH, module.getAuthorities());
        assertEquals(1, module.getBehaviorType());
        assertEquals("com.vivo.livewallpaper.behavior.BEHAVIOR_WALLPAPER_SETTINGS", module.getSettingAction());

        BehaviorWallpaperInfoBean info = module.getWallpaperInfo();
        assertEquals("flower", info.name);
        assertEquals(2, info.mode.get(0).id);
        assertEquals(4, info.mode.get(0).targetOptions.size());
        assertEquals("preview_anim/image", info.previewAnim.filePath);
    }

    @Test
    public void systemPackageWithoutMetaDataOrNotInstalledIsNoModule() throws Exception {
        // The resources package, installed with no meta-data and marked system.
        String pkg = "com.vivo.livewallpaper.behavior.resources";
        HostStandIns.installResourcesPackage(context);
        // The resources package has no meta-data, so even when marked system it yields no module;
        // a package that isn't installed yields none either.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg)
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        assertNull(BehaviorModule.createModule(context, pkg));
        assertNull(BehaviorModule.createModule(context, "com.vivo.livewallpaper.behavior.absent"));
    }

    @Test
    public void setTargetAndSetReachTheStateAndNotify() {
        boolean[] notified = {false};
        // The listener fires only once the main looper runs, so the flag is checked after idle().
        utils.setListener(() -> notified[0] = true);
        utils.startListener();

        // setTarget for mode 2 with 8000 succeeds and stores 8000 both in the provider and in the
        // settings state; 5000 for mode 2 and 6000 for mode 3 are refused, so 8000 stays.
        assertTrue(utils.setTarget(AUTH, 2, 8000));
        assertEquals(8000, WallpaperProviderUtils.getTargetId(context, AUTH));
        assertEquals(8000, settingsState().common.target);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notified[0]);
        // The event's inner_id -1 matches the provider's default wallpaper id, since none has been
        // chosen yet.
        assertEquals("{\"inner_id\":-1,\"mode_name\":\"pstep\",\"mode_value\":8000}",
                BehaviorProviderTest.lastEvent("A637|10001").params.get("behavior_set"));

        assertFalse(utils.setTarget(AUTH, 2, 5000));
        assertFalse(utils.setTarget(AUTH, 3, 6000));
        assertEquals(8000, WallpaperProviderUtils.getTargetId(context, AUTH));

        // set takes a JSON object of type, mode and value; 10000 for mode 2 reaches the settings
        // state.
        assertTrue(utils.set(AUTH, new JSONObject(java.util.Map.of("behaviorType", 1, "modeId", 2, "modeValue", 10000))));
        assertEquals(10000, settingsState().common.target);
        // Stops the listener that startListener began.
        utils.stopListener();
    }

    @Test
    public void prepareApplyParamAndCurrentState() throws Exception {
        // With the service set as the live wallpaper in setUp, preparing wallpaper 2 returns apply
        // JSON naming the service and also records 2 as the applied id.
        JSONObject param = new JSONObject(utils.prepareApplyParam(AUTH, 1, 2, false, false));
        assertEquals(2, param.getInt("behaviorWallpaperId"));
        assertEquals("com.vivo.livewallpaper.behavior.LiveWallpaperService", param.getString("wallpaperName"));
        assertEquals(2, WallpaperProviderUtils.getAppliedWallpaperId(context, AUTH));

        // settings hold only the common part, so the full state comes from the provider
        BehaviorStateBean state = utils.getCurrentState(false, null);
        // 4000 is the provider's default target, as BehaviorProviderTest also checks.
        assertEquals(2, state.common.innerId);
        assertEquals(4000, state.common.target);
        assertEquals(context.getString(R.string.deformer_title), state.deformer.title);
        assertEquals(4, state.deformer.targetOptions.size());
        // With true as the first argument, the deformer's target options come back null.
        assertNull(utils.getCurrentState(true, null).deformer.targetOptions);
    }
}
