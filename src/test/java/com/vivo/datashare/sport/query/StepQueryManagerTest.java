/*
 * Robolectric tests that drive StepQueryManager against an in-process StepProvider registered
 * under the authority of URL_STEP. setUp installs the assistant package with the support flag on.
 * Each test then starts the provider, stores steps keyed by ISO date strings and checks the dates,
 * counts or error codes the manager reports. The observer test idles the main looper after each
 * change so posted callbacks arrive before the assertions.
 */
package com.vivo.datashare.sport.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.assistant.step.StepProvider;
import com.vivo.datashare.permission.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepQueryManagerTest {
    /**
     * Fixed once per test so stored and expected dates agree even near midnight.
     */
    private final LocalDate today = LocalDate.now();
    private Context context;
    private StepQueryManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Done before each test so isSupportVersion passes unless a test reinstalls with the flag
        // off.
        installAssistant(context, true);
        manager = new StepQueryManager(context);
    }

    /** The assistant app, with the support flag in its meta-data. */
    public static void installAssistant(Context context, boolean support) {
        PackageInfo info = new PackageInfo();
        info.packageName = com.vivo.datashare.permission.Constants.PERMISSION_PACKAGE_NAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putBoolean(Constants.TAG_SUPPORT_STEP_QUERY, support);
        // Installing again under the same package replaces the earlier entry, which the error-code
        // test uses to turn support off.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The assistant's step provider, letting this app read steps. */
    public static StepProvider startProvider(Context context) {
        StepProvider provider = Robolectric.setupContentProvider(StepProvider.class,
                Uri.parse(Constants.URL_STEP).getAuthority());
        // Only this app's package is granted; other app ids get
        // ERROR_JOVI_PERMISSION_NOT_AUTHORIZATION.
        provider.setPermission(context.getPackageName(), true);
        return provider;
    }

    @Test
    public void todayStepsComeFromTheProvider() {
        StepProvider provider = startProvider(context);
        // Yesterday's count must not be taken for today's.
        provider.putSteps(today.minusDays(1).toString(), 9000);
        provider.putSteps(today.toString(), 4321);
        assertEquals(4321, manager.queryTodayStep());
    }

    @Test
    public void lastWeekHoldsTheSevenDaysUpToToday() {
        StepProvider provider = startProvider(context);
        // Seven days back lies outside the window. Days with no record are simply absent, so three
        // beans come back, oldest first.
        provider.putSteps(today.minusDays(7).toString(), 1);
        provider.putSteps(today.minusDays(6).toString(), 600);
        provider.putSteps(today.minusDays(2).toString(), 200);
        provider.putSteps(today.toString(), 50);
        StepsResultBean result = manager.getLastWeekSteps();
        assertEquals(ErrorCode.ERROR_NO_ERROR, result.retCode);
        assertEquals(3, result.stepBeans.length);
        assertEquals(today.minusDays(6).toString(), result.stepBeans[0].getDate());
        assertEquals(600, result.stepBeans[0].getStep());
        assertEquals(200, result.stepBeans[1].getStep());
        assertEquals(today.toString(), result.stepBeans[2].getDate());
        assertEquals(50, result.stepBeans[2].getStep());
    }

    @Test
    public void eachAssistantStateGivesItsErrorCode() {
        // Robolectric starts with no settings value, which the manager reads as closed; the
        // ERROR_UNKNOWN expected next shows that 1 counts as open.
        Settings.System.putInt(context.getContentResolver(), Constants.SETTING_ASSISTANT_SWITCH, 1);
        // No provider is registered yet, so the resolver gives a null cursor.
        assertEquals(ErrorCode.ERROR_UNKNOWN, manager.queryTodayStep());

        StepProvider provider = startProvider(context);
        assertEquals(ErrorCode.ERROR_NO_TODAY_STEP, manager.queryTodayStep());
        provider.putSteps(today.toString(), 10);
        // The appId travels in the query, so another app id is refused although steps exist.
        assertEquals(ErrorCode.ERROR_JOVI_PERMISSION_NOT_AUTHORIZATION, manager.queryTodayStep("other.app"));
        assertEquals(ErrorCode.ERROR_JOVI_PERMISSION_NOT_AUTHORIZATION, manager.getLastWeekSteps("other.app").retCode);
        provider.setSportService(false);
        // Provider-side states arrive as a nonzero retCode on the row, which query returns as is.
        assertEquals(ErrorCode.ERROR_JOVI_SPORT_SERVICE_CLOSE, manager.queryTodayStep());
        provider.setSwitch(false);
        assertEquals(ErrorCode.ERROR_JOVI_SWITCH_CLOSE, manager.queryTodayStep());
        // Checked last, because the version check runs first in query and would hide every other
        // code.
        installAssistant(context, false);
        assertEquals(ErrorCode.ERROR_VERSION_NOT_SUPPORT, manager.queryTodayStep());
        assertEquals(ErrorCode.ERROR_VERSION_NOT_SUPPORT, manager.getLastWeekSteps().retCode);
    }

    @Test
    public void observerTellsTodayStepsAtRegistrationAndOnEachChangeUntilUnregistered() {
        StepProvider provider = startProvider(context);
        provider.putSteps(today.toString(), 100);
        List<Integer> told = new ArrayList<>();
        StepObserver observer = new StepObserver(context, new Handler(Looper.getMainLooper()));
        assertTrue(observer.registerStepChange(told::add));
        // Runs the callbacks posted to the main-looper handler before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(100), told);

        provider.putSteps(today.toString(), 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(100, 150), told);

        observer.unRegisterStepChange();
        provider.putSteps(today.toString(), 200);
        // After unregistering, the change to 200 must reach no one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(100, 150), told);
    }
}
