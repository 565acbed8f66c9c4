/*
 * Drives the behavior wallpaper settings activity under Robolectric, against the hosts that
 * BehaviorSettingsHosts registers, and checks what the screen shows and does: the initial preview,
 * the list, the still and video preview, delete, apply, the step target, the desk preview and the
 * step-data agreement. Each test starts from cleared host data, with three listed items and the
 * agreement already accepted, then builds the screen through open(). Delayed behavior is reached
 * with later(), which moves the paused main looper's clock, so assertions on either side of a
 * later call check the state before and after a delay. Results are read from activity fields,
 * toasts, the latest dialog and the theme provider's metadata query.
 */
package com.vivo.livewallpaper.behavior.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.theme.behavior.BehaviorInfoProvider;
import com.vivo.common.BbkTitleView;
import com.vivo.livewallpaper.behavior.LiveWallpaperService;
import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter.FlowerItem;
import com.vivo.livewallpaper.behavior.data.HostStandIns;
import com.vivo.livewallpaper.behavior.search.search.SearchResultItem;
import com.vivo.vcodetransbase.EventTransfer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The settings screen as the theme app opens it, with items 1 and 2 built in and 5 downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorSettingsScreenTest {
    /**
     * Image the desk preview shows; tapsToggleTheDeskPreview writes a 9x16 PNG here, and tearDown
     * removes the file and then its directory, which only goes once the directory is empty.
     */
    private static final File DESK = new File("/data/bbkcore/background/wallpaper.png");
    /**
     * Authority handed to WallpaperProviderUtils for the selected wallpaper id, the applied id and
     * the step target.
     */
    private static final String AUTHORITY = "com.vivo.livewallpaper.behavior.settings.BehaviorProvider";
    private BehaviorSettingsHosts hosts;

    @Before
    public void setUp() throws Exception {
        // Cleared before the hosts are built, so the theme provider starts with no items and the
        // three added below are the whole list.
        HostStandIns.clearData();
        hosts = new BehaviorSettingsHosts();
        hosts.addItem(1, true);
        hosts.addItem(2, true);
        // Items 1 and 2 are system items and 5 is downloaded, so the screen lists four cells: the
        // daily cell (id 0), then 1, 2 and 5.
        hosts.addItem(5, false);
        // State 1 is what the positive button of the step dialog stores;
        // theStepDataAgreementIsKeptOrTheScreenLeft sets 0 to bring the dialog up.
        agreed(1);
    }

    @After
    public void tearDown() {
        // applyIsGatedByPolicyStepDataAndOsVersion sets this property; clearing it here also
        // covers a run that fails before that test clears it itself.
        System.clearProperty("ro.vivo.os.version");
        DESK.delete();
        DESK.getParentFile().delete();
        HostStandIns.clearData();
    }

    private void agreed(int state) {
        Settings.System.putInt(hosts.app.getContentResolver(), "behavior_step_dialog_state", state);
    }

    /**
     * setup() takes the activity through create, start and resume; later(0) then runs main-looper
     * work that is already due, while work posted with a delay, such as the 500 ms video start,
     * still waits.
     */
    private BehaviorSettingsActivity open(String requester, int innerId) {
        BehaviorSettingsActivity activity = Robolectric.buildActivity(BehaviorSettingsActivity.class,
                BehaviorSettingsHosts.intent(requester, innerId)).setup().get();
        later(0);
        return activity;
    }

    private static void later(long ms) {
        // The main looper is paused in these tests, so posted work runs only when this moves its
        // clock; tasks due within ms run, later ones stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Marks an item as the current wallpaper in both places the tests rely on: the provider's
     * selected id and the system's live wallpaper component.
     */
    private void setApplied(int id) throws Exception {
        WallpaperProviderUtils.setSelectedWallpaperId(hosts.app, AUTHORITY, id);
        WallpaperManager.getInstance(hosts.app).setWallpaperComponent(
                new ComponentName(hosts.app, LiveWallpaperService.class));
    }

    private String string(int id) {
        return hosts.app.getString(id);
    }

    /**
     * Index into the list's cells, not an item id: with setUp's items, index 0 is the daily cell
     * and index 3 is item 5.
     */
    private static View cell(BehaviorSettingsActivity activity, int index) {
        return activity.flowerListView.items.get(index).rootView.findViewById(R.id.selector_item_thumb_0);
    }

    private static void tap(View view) {
        // A down and an up at the same point 50 ms apart, sent straight to the view's touch
        // handling instead of performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static int playing(BehaviorSettingsActivity activity) {
        // Read by reflection from the video controller; before any video has started this is null
        // and the next line throws.
        FlowerItem item = ReflectionHelpers.getField(activity.videoPreviewController, "playItem");
        return item.innerId;
    }

    private static AlertDialog latestDialog() {
        // The latest AlertDialog shown in the process, which may belong to an activity opened
        // earlier in the same test.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * The first column of the first row is the theme app's metadata JSON; the trailing comma keeps
     * id 1 from matching an entry such as "innerId":12, which is why the check needs innerId to be
     * followed by another field.
     */
    private boolean themeAppLists(int innerId) {
        try (Cursor c = hosts.app.getContentResolver().query(Uri.parse("content://" + BehaviorInfoProvider.AUTHORITY
                + "/behaviorType_1/wallpaper_meta_data"), null, null, null, null)) {
            c.moveToFirst();
            return c.getString(0).contains("\"innerId\":" + innerId + ",");
        }
    }

    @Test
    public void opensOnTheRequestedItemWithItsStillThenItsVideo() {
        BehaviorSettingsActivity activity = open("itheme", 2);
        assertEquals(string(R.string.app_name), activity.titleText.getText().toString());
        assertEquals("4000", activity.stepCountView.getText().toString());
        assertEquals(4, activity.flowerListView.getViewItemCount());
        assertEquals(2, activity.flowerListView.getPreviewId());
        int big = (int) activity.getResources().getDimension(R.dimen.selector_item_big_size);
        assertEquals(big, activity.flowerListView.items.get(2).rootView
                .findViewById(R.id.selector_item_layout_0).getLayoutParams().width);
        assertTrue(activity.videoPreviewController.currentPreview.getBackground() instanceof BitmapDrawable);
        assertEquals(View.GONE, activity.rightButton.getVisibility());
        later(500);
        assertEquals(2, playing(activity));
        assertTrue(activity.videoPreviewController.player.getPlayWhenReady());
    }

    @Test
    public void aNewIntentIsReportedWithItsOwnRequester() {
        BehaviorSettingsActivity activity = open("itheme", 2);
        activity.onNewIntent(BehaviorSettingsHosts.intent("quick_start", 1));
        List<EventTransfer.Event> events = EventTransfer.getInstance().getEvents();
        assertEquals("3", events.get(events.size() - 1).params.get("from"));
    }

    @Test
    public void theListScrollsToAnItemOffScreen() {
        // Adds six system items, giving ten cells; index 9 is item 16, laid out beyond the list's
        // width, so opening on it must scroll until its right edge is within view.
        for (int id = 11; id <= 16; id++) {
            hosts.addItem(id, true);
        }
        BehaviorSettingsActivity activity = open("itheme", 16);
        View last = activity.flowerListView.items.get(9).rootView;
        assertTrue(last.getX() > activity.flowerListView.getWidth());
        int scrollX = activity.flowerListView.getScrollX();
        assertTrue(scrollX > 0 && last.getX() + last.getWidth() - scrollX <= activity.flowerListView.getWidth());
    }

    @Test
    public void initialPreviewFollowsTheRequester() throws Exception {
        // Observed mapping: itheme_online keeps 2; itheme with unlisted id 9 and itheme_res_list
        // with -1 both give 1; itheme_settings with 0 gives the daily cell; desk with 5 gives 1
        // while nothing is applied; quick_start after item 5 is applied previews 5 and marks it
        // applied.
        assertEquals(2, open("itheme_online", 2).previewId);
        assertEquals(1, open("itheme", 9).previewId);
        assertEquals(0, open("itheme_settings", 0).previewId);
        assertEquals(1, open("itheme_res_list", -1).previewId);
        assertEquals(1, open("desk", 5).previewId);
        setApplied(5);
        BehaviorSettingsActivity desk = open("quick_start", 0);
        assertEquals(5, desk.previewId);
        assertEquals(5, desk.flowerListView.getApplyId());
    }

    @Test
    public void withNoItemsTheOnlinePageOpensAndTheScreenCloses() {
        // Delete with no selection empties the theme app's list, so the screen has nothing to
        // show.
        hosts.app.getContentResolver().delete(Uri.parse("content://" + BehaviorInfoProvider.AUTHORITY
                + "/behaviorType_1/delete_wallpaper_item"), null, null);
        BehaviorSettingsActivity activity = open("itheme", 1);
        assertEquals("com.vivo.action.theme.onlinebehavior", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedCellIsPreviewedAndTheDailyCellShowsItsTipOnce() {
        // Tapping cell 3 previews downloaded item 5, which brings the right button back; its video
        // follows 500 ms later.
        BehaviorSettingsActivity activity = open("itheme", 1);
        later(300);
        cell(activity, 3).performClick();
        assertEquals(5, activity.previewId);
        assertEquals(View.VISIBLE, activity.rightButton.getVisibility());
        later(500);
        assertEquals(5, playing(activity));

        // The daily cell's tip is shown on the first tap only, and the flag is stored at once; the
        // tip is still up 3900 ms later and gone by 4300 ms, and a second tap after going back
        // through item 5 leaves it hidden.
        assertFalse(BehaviorProvider.hasShowPopMessage(hosts.app));
        cell(activity, 0).performClick();
        assertEquals(0, activity.previewId);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pop_message).getVisibility());
        assertTrue(BehaviorProvider.hasShowPopMessage(hosts.app));
        later(3900);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pop_message).getVisibility());
        later(400);
        assertEquals(View.GONE, activity.findViewById(R.id.pop_message).getVisibility());
        cell(activity, 3).performClick();
        later(300);
        cell(activity, 0).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.pop_message).getVisibility());
    }

    @Test
    public void backClosesTheScreenAfterAMoment() {
        BehaviorSettingsActivity activity = open("itheme", 1);
        ((BbkTitleView) activity.findViewById(R.id.behavior_settings_title)).getLeftButton().performClick();
        assertFalse(activity.isFinishing());
        later(250);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteFromTheMoreMenuRemovesTheItemHereAndInTheThemeApp() {
        // Item 5 is downloaded and not applied, so the first menu entry leads to the delete
        // attention dialog; confirming removes it from the list (four cells to three), moves the
        // preview to item 2 and removes it from the theme app's metadata while item 2 stays.
        BehaviorSettingsActivity activity = open("itheme", 5);
        activity.rightButton.performClick();
        activity.moreMenuPopup.performItemClick(0);
        AlertDialog dialog = latestDialog();
        assertEquals(string(R.string.delete_wallpaper_attention), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later(0);
        assertEquals(string(R.string.delete_wallpaper_success), ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.flowerListView.getViewItemCount());
        assertEquals(2, activity.previewId);
        assertFalse(themeAppLists(5));
        assertTrue(themeAppLists(2));
    }

    @Test
    public void deletingTheCurrentWallpaperOnlyPrompts() throws Exception {
        // With item 5 applied, the same menu entry only shows a prompt whose positive button is
        // hidden; closing it with the negative button leaves item 5 listed.
        setApplied(5);
        BehaviorSettingsActivity activity = open("itheme", 5);
        activity.rightButton.performClick();
        activity.moreMenuPopup.performItemClick(0);
        AlertDialog dialog = latestDialog();
        assertEquals(string(R.string.prompt_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        later(0);
        assertFalse(dialog.isShowing());
        assertTrue(themeAppLists(5));
    }

    @Test
    public void deleteIsRefusedForASystemOrTheAppliedItem() throws Exception {
        // onConfirm is called directly, skipping the dialog; system item 1 and applied item 5 are
        // both refused with the failure toast.
        BehaviorSettingsActivity activity = open("itheme", 1);
        new RemoveWallpaperListener(activity).onConfirm();
        assertEquals(string(R.string.remove_wallpaper_fail), ShadowToast.getTextOfLatestToast());
        setApplied(5);
        activity = open("itheme", 5);
        // Cleared so the second failure toast is a new one and not the one left by the first call.
        ShadowToast.reset();
        new RemoveWallpaperListener(activity).onConfirm();
        assertEquals(string(R.string.remove_wallpaper_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(4, activity.flowerListView.getViewItemCount());
        assertTrue(themeAppLists(1) && themeAppLists(5));
    }

    @Test
    public void theTargetDialogSetsTheStepCount() {
        BehaviorSettingsActivity activity = open("itheme", 1);
        activity.findViewById(R.id.step_edit).performClick();
        AlertDialog dialog = activity.targetListDialog.dialog;
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(2);
        assertEquals(8000, activity.targetStep);
        assertEquals("8000", activity.stepCountView.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void applyGoesThroughTheThemeAppAndMarksTheItem() {
        BehaviorSettingsActivity activity = open("itheme", 2);
        activity.findViewById(R.id.step_count).performClick();
        shadowOf(activity.targetListDialog.dialog).clickOnItem(1);
        activity.findViewById(R.id.apply).performClick();
        // Work hops threads: the click's main-looper work runs first, then the applier's handler
        // thread is idled to do the apply, then the main looper again for the result posted back.
        later(0);
        shadowOf(activity.wallpaperApplier.handlerThread.getLooper()).idle();
        later(0);
        assertEquals(string(R.string.set_wallpaper_success), ShadowToast.getTextOfLatestToast());
        assertTrue(BehaviorUtils.isBehaviorWallpaperSet(hosts.app));
        // The applied mark shows on cell 2, which holds item 2.
        assertEquals(View.VISIBLE, activity.flowerListView.items.get(2).rootView
                .findViewById(R.id.selector_item_apply_0).getVisibility());
        assertEquals(2, WallpaperProviderUtils.getWallpaperId(hosts.app, AUTHORITY));
        assertEquals(6000, WallpaperProviderUtils.getTargetId(hosts.app, AUTHORITY));
        // After a successful apply the screen closes on its own within 250 ms.
        later(250);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondApplyWhileOneRunsIsRefused() {
        // The applier's thread is never idled here, so the first apply stays in progress and the
        // second click meets the busy state.
        BehaviorSettingsActivity activity = open("itheme", 2);
        activity.findViewById(R.id.apply).performClick();
        assertTrue(activity.wallpaperApplier.applying);
        activity.findViewById(R.id.apply).performClick();
        later(0);
        assertEquals(string(R.string.set_wallpaper_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyIsGatedByPolicyStepDataAndOsVersion() {
        // Each gate is lifted before the next click, so the clicks reach, in turn, the user
        // restriction, the OS version property and the step switch; the first two refuse with a
        // toast and leave applying false.
        BehaviorSettingsActivity activity = open("itheme", 2);
        UserManager users = (UserManager) hosts.app.getSystemService(UserManager.class);
        shadowOf(users).setUserRestriction(android.os.Process.myUserHandle(), "no_set_wallpaper", true);
        activity.findViewById(R.id.apply).performClick();
        assertEquals(string(R.string.wallpaper_setting_forbidden), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.wallpaperApplier.applying);
        shadowOf(users).setUserRestriction(android.os.Process.myUserHandle(), "no_set_wallpaper", false);

        System.setProperty("ro.vivo.os.version", "12.0");
        activity.findViewById(R.id.apply).performClick();
        assertEquals(string(R.string.set_wallpaper_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.wallpaperApplier.applying);
        System.clearProperty("ro.vivo.os.version");

        // With the step switch off the apply does start, but stops at the sport prompt; its
        // positive button opens a guide whose URI scheme is assistant.
        hosts.stepProvider.setSwitch(false);
        activity.findViewById(R.id.apply).performClick();
        assertTrue(activity.wallpaperApplier.applying);
        AlertDialog prompt = activity.sportPromptDialog.dialog;
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later(0);
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals("assistant", guide.getData().getScheme());
    }

    @Test
    public void tapsToggleTheDeskPreview() throws Exception {
        DESK.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB), "png", DESK);
        BehaviorSettingsActivity activity = open("itheme", 5);
        later(500);
        // A tap on the preview swaps to the desk view, hiding the preview, the right button and
        // the title; a tap on the desk view restores all three.
        tap(activity.selectedContainer);
        assertEquals(View.VISIBLE, activity.deskView.getVisibility());
        assertEquals(9, ((BitmapDrawable) activity.deskView.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, activity.selectedContainer.getVisibility());
        assertEquals(View.GONE, activity.rightButton.getVisibility());
        assertEquals("", activity.titleText.getText().toString());
        later(500);
        tap(activity.deskView);
        assertEquals(View.GONE, activity.deskView.getVisibility());
        assertEquals(View.VISIBLE, activity.selectedContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.rightButton.getVisibility());
        assertEquals(string(R.string.app_name), activity.titleText.getText().toString());
    }

    @Test
    public void theStepDataAgreementIsKeptOrTheScreenLeft() {
        // With the agreement unset the step dialog is shown on open; accepting stores 1 and the
        // screen stays open past 250 ms.
        agreed(0);
        BehaviorSettingsActivity activity = open("itheme", 1);
        AlertDialog dialog = latestDialog();
        assertEquals(string(R.string.step_dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later(0);
        assertEquals(1, Settings.System.getInt(hosts.app.getContentResolver(), "behavior_step_dialog_state", 0));
        later(250);
        assertFalse(activity.isFinishing());

        // Declining leaves the stored state at 0 and closes the screen within 250 ms.
        agreed(0);
        activity = open("itheme", 1);
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        later(250);
        assertTrue(activity.isFinishing());
        assertEquals(0, Settings.System.getInt(hosts.app.getContentResolver(), "behavior_step_dialog_state", 0));
    }

    @Test
    public void aWallpaperAddedWhileOpenJoinsTheList() {
        // The insert reaches the open list through the main looper: after later(0) there are five
        // cells, with item 7 appended last at index 4.
        BehaviorSettingsActivity activity = open("itheme", 1);
        hosts.addItem(7, false);
        later(0);
        assertEquals(5, activity.flowerListView.getViewItemCount());
        assertEquals(7, activity.flowerListView.items.get(4).itemId);
    }

    @Test
    public void theSettingsSearchFindsTheScreen() {
        List<SearchResultItem> items = BehaviorSettingsActivity.searchIndexProvider.getRawDataToIndex(hosts.app, true);
        assertEquals(1, items.size());
        assertEquals(string(R.string.app_name), items.get(0).title);
        assertEquals(BehaviorSettingsHosts.ACTION, items.get(0).intentAction);
        assertEquals(BehaviorSettingsActivity.class.getName(), items.get(0).className);
        assertNotNull(hosts.app.getPackageManager().resolveActivity(
                new Intent(items.get(0).intentAction).setPackage(items.get(0).intentTargetPackage), 0));
    }
}
