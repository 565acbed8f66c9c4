package com.vivo.livewallpaper.behavior.settings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.android.theme.behavior.BehaviorInfoProvider;
import com.bbk.theme.ThemeAidlService;
import com.vivo.assistant.step.StepProvider;
import com.vivo.datashare.sport.query.StepQueryManagerTest;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter;
import com.vivo.livewallpaper.behavior.data.HostStandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The hosts the settings screen talks to, registered as they would be on the phone: the theme
 * app's provider and service, the resources package and the assistant's step provider.
 */
public final class BehaviorSettingsHosts {
    /**
     * The settings screen is opened with this action; intent() adds the requester and innerId
     * extras.
     */
    public static final String ACTION = "com.vivo.livewallpaper.behavior.BEHAVIOR_WALLPAPER_SETTINGS";
    // A downloaded item's files, as the theme app unpacks them
    private static final String DOWNLOAD = "stubs/com/vivo/livewallpaper/behavior/resources/assets/behavior/1/2";
    public final Application app = RuntimeEnvironment.getApplication();
    public final BehaviorInfoProvider themeProvider;
    public final StepProvider stepProvider;

    /**
     * The resources package and the theme provider must exist before items are added or the list
     * is loaded.
     */
    public BehaviorSettingsHosts() throws Exception {
        HostStandIns.installResourcesPackage(app);
        themeProvider = HostStandIns.registerThemeProvider();
        // The assistant is installed before its step provider starts, so the screen finds both.
        StepQueryManagerTest.installAssistant(app, true);
        stepProvider = StepQueryManagerTest.startProvider(app);
        // A bindService call with this intent is answered by ThemeAidlService's binder, as binding
        // the theme app's service would be on the phone.
        Intent bind = new Intent("com.bbk.theme.aidl").setPackage("com.bbk.theme");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.bbk.theme", ThemeAidlService.class.getName()),
                Robolectric.setupService(ThemeAidlService.class).onBind(bind));
        // the theme app's own permission, for its setWallpaper
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        // the list is built afresh for this application
        ReflectionHelpers.setStaticField(FlowerDataAdapter.class, "instance", null);
    }

    /** Lists a wallpaper in the theme app; a downloaded one (not system) brings its files. */
    public void addItem(int innerId, boolean system) {
        // System items carry no path. Downloaded ones point at DOWNLOAD so their files can be
        // found.
        ContentValues values = new ContentValues();
        values.put("innerid", innerId);
        values.put("behaviortype", 1);
        values.put("name", "item" + innerId);
        values.put("systemres", system ? 1 : 0);
        if (!system) {
            values.put("path", DOWNLOAD);
        }
        app.getContentResolver().insert(Uri.parse("content://" + BehaviorInfoProvider.AUTHORITY
                + "/behaviorType_1/add_wallpaper_item"), values);
    }

    public static Intent intent(String requester, int innerId) {
        return new Intent(ACTION).putExtra("requester", requester).putExtra("innerId", innerId);
    }
}
