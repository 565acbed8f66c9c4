/*
 * Runs the settings screen for a live wallpaper tied to a daily step target. The user picks a
 * flower wallpaper in a horizontal list, the preview controller shows it, and a list dialog sets
 * the target. The apply button writes both values to a content provider and asks a bound theme
 * service to set the wallpaper. onCreate wires views, listeners, the player and the applier;
 * onResume re-reads the provider on every return, settles previewId and targetStep, and refreshes
 * the list, dialog, margins and desk bitmap. A main-thread handler runs the delayed hint-bubble,
 * re-check and finish steps, and onDestroy tears everything down.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.vivo.common.BbkTitleView;
import com.vivo.datashare.sport.query.StepQueryManager;
import com.vivo.datashare.sport.query.stepImpl.IStepProvider;
import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.analytics.DataAnalyticsManager;
import com.vivo.livewallpaper.behavior.analytics.DataAnalyticsUtils;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter;
import com.vivo.livewallpaper.behavior.search.search.Indexable;
import com.vivo.livewallpaper.behavior.search.search.SearchDataProvider;
import com.vivo.livewallpaper.behavior.search.search.SearchResultItem;
import com.vivo.livewallpaper.behavior.settings.ui.BehaviorDeskView;
import com.vivo.livewallpaper.behavior.settings.ui.BehaviorHorizontalScrollView;
import com.vivo.livewallpaper.behavior.settings.ui.BehaviorPopMessageView;
import com.vivo.livewallpaper.behavior.settings.ui.BehaviorPreviewAnimView;
import com.vivo.livewallpaper.behavior.settings.ui.BehaviorTitleView;
import com.vivo.livewallpaper.behavior.settings.ui.BehaviorShadowDrawable;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.BehaviorListDialog;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.DeleteConfirmDialog;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.OkCancelDialog;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.OkCancelDialogCancelListener;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.OkCancelDialogOkListener;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.OkCancelDialogShowListener;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.SportSettingPromptDialog;
import com.vivo.livewallpaper.behavior.settings.ui.preview.PreviewController;
import com.vivo.livewallpaper.behavior.util.Logger;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.ui.VivoPlayerView;
import com.vivo.vivowidget.AnimButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import vivo.util.VLog;

/**
 * Many fields are package-private, and several helpers are static methods that take the activity
 * as an argument. Other classes in this package can therefore read and change the screen's state,
 * such as previewId, targetStep and the dialogs, without extra accessors.
 */
public class BehaviorSettingsActivity extends Activity {

    private static final String TAG = "BehaviorSettingsActivity";

    /**
     * Authority string passed to every WallpaperProviderUtils call in this class. Reads and writes
     * of the applied id, sub wallpaper id, target and apply payload all go through this one
     * provider.
     */
    private static final String BEHAVIOR_PROVIDER_URI =
            "com.vivo.livewallpaper.behavior.settings.BehaviorProvider";

    // Implement to make this class searchable.
    public static final Indexable.SearchIndexProvider searchIndexProvider =
            new SearchDataProvider() {
                // Returns exactly one search entry whatever the value of enabled. Title and screen
                // title are both the app name, and the entry launches this screen through the
                // action and package below rather than through a class reference.
                @Override
                public final List<SearchResultItem> getRawDataToIndex(
                        final Context context, final boolean enabled) {
                    final List<SearchResultItem> result = new ArrayList<>();
                    final Resources res = context.getResources();

                    SearchResultItem data = new SearchResultItem(context);
                    data.key = "com.vivo.livewallpaper.behavior.key";
                    data.title = res.getString(R.string.app_name);
                    data.screenTitle = res.getString(R.string.app_name);
                    data.className = BehaviorSettingsActivity.class.getCanonicalName();
                    data.intentAction = "com.vivo.livewallpaper.behavior.BEHAVIOR_WALLPAPER_SETTINGS";
                    data.intentTargetPackage = "com.vivo.livewallpaper.behavior";
                    result.add(data);
                    return result;
                }
            };

    private BehaviorTitleView titleView;
    // Top left back button
    private Button leftButton;
    // Top right 'more' button
    Button rightButton;
    // Top title text
    TextView titleText;
    // Apply button
    View applyButton;
    // Popup menu when click the 'more' button
    ListPopupWindow moreMenuPopup;
    /**
     * Checked in applyWallpaperEnd: while this dialog is showing, a finished apply does not close
     * the activity.
     */
    SportSettingPromptDialog sportPromptDialog;
    // Applies the wallpaper through the theme service
    WallpaperApplier wallpaperApplier;
    // Dialog of click list 'delete'
    DeleteConfirmDialog deleteConfirmDialog;
    /**
     * Created at field initialisation, so the null checks in onPause and onDestroy always pass.
     * Its view, player and size fields stay unset until onCreate fills them.
     */
    PreviewController videoPreviewController = new PreviewController();
    // Horizontal list of flower wallpapers
    BehaviorHorizontalScrollView flowerListView = null;
    // Desk preview
    BehaviorDeskView deskView = null;
    // Container of the wallpaper selector
    ViewGroup selectedContainer = null;
    // Gesture processor of selected list
    GestureDetector selectorGestureDetector;
    // Gesture processor of main desk
    GestureDetector deskGestureDetector;

    /**
     * When true, onResume and onWindowFocusChanged re-hide the system bars, and updateRightButton
     * keeps the 'more' button gone.
     */
    boolean systemUiHidden = false;
    // Dialog of edit list step
    BehaviorListDialog targetListDialog;
    /**
     * Hint bubble that checkScrollPosition shows at most once per provider flag. It is hidden by
     * message 1001 after four seconds, or by any touch down or up seen in dispatchTouchEvent.
     */
    private BehaviorPopMessageView popMessageView;

    /**
     * Shows targetStep as plain digits, set in onResume. Tapping it or stepEditView opens the same
     * target dialog.
     */
    TextView stepCountView;
    private TextView stepWordView;
    private View stepEditView;

    // Asks for agreement to read step data
    private OkCancelDialog stepDialog;
    IStepProvider stepProvider;
    /**
     * Dismissed and cleared in onDestroy only if it is showing at that moment.
     */
    private AlertDialog exitDialog;

    /**
     * Id of the item under preview. View.NO_ID (-1) means no item, and 0 is a valid value handled
     * apart: onResume keeps 0 only when there are at least two items, and applyWallpaperStart
     * resolves a sub wallpaper id for it.
     */
    int previewId = View.NO_ID;
    /**
     * Default before onResume reads the provider. The target dialog knows only 4000, 6000, 8000
     * and 10000, at indexes 0 to 3.
     */
    int targetStep = 4000;

    static float minOsVersion = 13;

    /**
     * Registered with the repository on every onResume. Its onChange adds newly loaded items to
     * the flower list.
     */
    private WallpaperAddedObserver wallpaperAddedObserver;

    /**
     * False from the start of onPause, true only after super.onResume has returned.
     */
    private boolean isResumed = false;

    /**
     * Shared singleton. onPause clears its store, and onResume reloads it before any item is read.
     */
    FlowerDataAdapter wallpaperRepository = FlowerDataAdapter.getInstance();

    /**
     * Bound to the main looper, so all three messages touch views on the UI thread. onDestroy
     * removes every pending message, including a pending finish.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted with a 4000 ms delay once the hint bubble becomes visible; hides it only
                // if it is still visible.
                case 1001:
                    if (popMessageView != null && popMessageView.getVisibility() == View.VISIBLE) {
                        popMessageView.hideWithAnimation();
                    }
                    break;

                // Posted one second ahead while item 0 is not fully on screen or the list is
                // scrolling. It re-runs checkScrollPosition with the list's current preview id and
                // scroll state.
                case 1002:
                    if (flowerListView == null) {
                        return;
                    }
                    int previewId = flowerListView.getPreviewId();
                    boolean scrolling = flowerListView.scrollHandler.scrolling;
                    checkScrollPosition(previewId, scrolling);
                    break;

                // Sent by delayFinish 250 ms after an apply result, so the result toast appears
                // before the screen closes.
                case 1003:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Makes the intent-driven choice of previewId happen only on the first resume. Later resumes
     * keep the user's last selection and only check it against the reloaded repository.
     */
    private boolean firstResumeDone = false;

    /**
     * 1 means the user agreed to step data use. Any other value makes onResume show the consent
     * dialog. Reloaded from Settings.System on every resume, default 0.
     */
    int stepDialogState = 0;

    // Last click time, used to ignore repeated clicks
    long lastClickTime = 0L;

    /**
     * Set by checkCurrentWallpaper and copied into the delete dialog's dangerous flag. Deleting
     * the wallpaper that is in use is therefore flagged in that dialog.
     */
    boolean isCurrentWallpaper = true;

    /**
     * Finishes one apply request. On success it reports an analytics event, marks the applied item
     * in the list and shows a success toast; on failure it shows only the failure toast. The
     * destroyed check comes first because the activity's views and dialogs may already be torn
     * down when the result arrives.
     */
    static void applyWallpaperEnd(BehaviorSettingsActivity activity, boolean success, int applyId) {
        if (activity.isDestroyed()) {
            Logger.logWarn(TAG, "[applyWallpaperEnd] Activity is destroyed");
            return;
        }
        int messageId;
        if (success) {
            int innerId = activity.previewId;
            int steps = activity.targetStep;
            Intent intent = activity.getIntent();
            Logger.logDebug("DataAnalyticsManager",
                    "applyWallpaper(): behaviorType=1, innerId=" + innerId + ", modeType=2, steps=" + steps);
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
                    // Maps the launching requester to the analytics source. For example,
                    // "desk_deformer" gives 1 and "quick_start" gives 3. A missing requester is
                    // null, which equals no literal, so it gives 0.
                    if ("itheme_online".equals(requester) || "itheme".equals(requester)
                            || "itheme_res_list".equals(requester)) {
                        from = 2;
                    } else if ("desk".equals(requester) || "desk_deformer".equals(requester)) {
                        from = 1;
                    } else if ("quick_start".equals(requester)) {
                        from = 3;
                    } else if ("itheme_settings".equals(requester)) {
                        from = 4;
                    } else {
                        from = 0;
                    }
                    // Mode 2 here matches the modeId of 2 that applyWallpaperStart gives the
                    // applier. An empty set skips the report but not the toast or the finish.
                    String behaviorSet = DataAnalyticsManager.buildBehaviorSet(innerId, 2, steps);
                    if (!TextUtils.isEmpty(behaviorSet)) {
                        HashMap<String, String> params = new HashMap<>();
                        // A fresh random UUID for each report, so two applies in one session are
                        // logged as separate events.
                        params.put("uuid", UUID.randomUUID().toString());
                        params.put("from", String.valueOf(from));
                        params.put("behavior_type", "1");
                        params.put("desk_type", "" + DataAnalyticsManager.getDeskType());
                        params.put("button_name", "2");
                        params.put("behavior_set", behaviorSet);
                        DataAnalyticsUtils.reportTraceEvent("A637", "1|1|10", params);
                    } else {
                        Logger.logError("DataAnalyticsManager", "applyWallpaper(): behaviorSet is empty");
                    }
                }
            }
            // Marks the item as applied in the list at once, before the delayed finish, so the
            // list is correct for the moment the screen stays open.
            activity.flowerListView.setApplyId(applyId);
            messageId = R.string.set_wallpaper_success;
        } else {
            messageId = R.string.set_wallpaper_fail;
        }
        // Uses the application context so the toast is not tied to the activity that may finish
        // 250 ms later.
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(messageId),
                Toast.LENGTH_SHORT).show();
        // The activity closes itself after the result unless the sport prompt dialog is still
        // on screen, so the user is not pulled away from an open dialog.
        if (!activity.sportPromptDialog.isDialogShowing()) {
            activity.delayFinish();
        }
    }

    /**
     * Sets only the in-memory state to 1 and always returns 1. The Settings value that onResume
     * reads is not written here.
     */
    static int setStepDialogAgreed(BehaviorSettingsActivity activity) {
        activity.stepDialogState = 1;
        return 1;
    }

    /**
     * Reads the direction of the default locale, not of any view. For example, an Arabic or Hebrew
     * default locale returns true.
     */
    static boolean isRtlLocale() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Compares the provider's current wallpaper id with the given id. For example, if the provider
     * returns 12, an argument of 12 makes isCurrentWallpaper true and marks the delete dialog
     * dangerous, while 7 clears both.
     */
    static void checkCurrentWallpaper(BehaviorSettingsActivity activity, int wallpaperId) {
        int curUsingWallpaperId = WallpaperProviderUtils.getCurrentWallpaperId(activity.getApplicationContext(),
                BEHAVIOR_PROVIDER_URI);
        activity.isCurrentWallpaper = curUsingWallpaperId == wallpaperId;
        VLog.d(TAG, "isApplyNotSystemRes curUsingWallpaperId: " + curUsingWallpaperId
                + ", wallpaperId: " + wallpaperId);
        activity.deleteConfirmDialog.dangerous = activity.isCurrentWallpaper;
    }

    // Returns true when clicked again within 500ms
    static boolean isRepeatedClick(BehaviorSettingsActivity activity) {
        // The timestamp is updated on both paths, so each click is compared with the one just
        // before it, not with the last accepted one. Clicks at 0, 300 and 600 ms: the second and
        // the third are both rejected.
        long now = SystemClock.elapsedRealtime();
        if (now - activity.lastClickTime < 500L) {
            activity.lastClickTime = now;
            return true;
        }
        activity.lastClickTime = now;
        return false;
    }

    /**
     * Starts an apply. It first makes sure a preview id of 0 has a valid sub wallpaper in the
     * provider, then builds the payload and rejects a second request while one is running. It then
     * stores the payload and either binds the theme service or sends the request at once. It must
     * run on the main thread because it shows toasts and reads views.
     */
    static void applyWallpaperStart(BehaviorSettingsActivity activity) {
        // Id 0 in the list stands for an entry whose concrete wallpaper is kept as the provider's
        // sub wallpaper id. This block makes that id name an existing item before anything is
        // applied.
        if (activity.flowerListView.getPreviewId() == 0) {
            int firstId;
            // With applied id 0, a stored sub id that still exists is kept. Otherwise it falls
            // back to the first item and writes that back to the provider.
            if (activity.flowerListView.getApplyId() == 0) {
                int subWallpaperId = WallpaperProviderUtils.getSubWallpaperId(activity.applyButton.getContext(),
                        BEHAVIOR_PROVIDER_URI);
                if (activity.wallpaperRepository.hasItem(subWallpaperId)) {
                    Logger.logDebug(TAG,
                            "[applyWallpaperStart]HIT3: check OK, subWallpaperId is" + subWallpaperId);
                } else {
                    Logger.logWarn(TAG,
                            "[applyWallpaperStart]HIT1: should not come here, subWallpaperId is" + subWallpaperId);
                    firstId = activity.wallpaperRepository.getFirstItemId();
                    // A first id of 0 or less means there is no usable item. The user sees a
                    // failure toast and the screen stays open, unlike the JSON failure path below.
                    if (firstId <= 0) {
                        Logger.logError(TAG,
                                "[applyWallpaperStart]HIT2: should not come here, subWallpaperId is " + firstId);
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getResources().getString(R.string.set_wallpaper_fail),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    WallpaperProviderUtils.setSubWallpaperId(activity.applyButton.getContext(),
                            BEHAVIOR_PROVIDER_URI, firstId);
                }
            } else {
                // When the applied id is not 0, the sub id is always reset to the first item,
                // without checking the stored value.
                firstId = activity.wallpaperRepository.getFirstItemId();
                if (firstId <= 0) {
                    Logger.logError(TAG,
                            "[applyWallpaperStart]HIT4: should not come here, id is " + firstId);
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getResources().getString(R.string.set_wallpaper_fail),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                WallpaperProviderUtils.setSubWallpaperId(activity.applyButton.getContext(),
                        BEHAVIOR_PROVIDER_URI, firstId);
            }
        }
        String data;
        try {
            // Payload saved in the provider. With targetStep 6000 and previewId 5, it is a JSON
            // object with target 6000 and wallpaperId 5.
            JSONObject object = new JSONObject();
            object.put("target", activity.targetStep);
            object.put("wallpaperId", activity.previewId);
            data = object.toString();
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.set_wallpaper_fail), Toast.LENGTH_SHORT).show();
            activity.delayFinish();
            return;
        }
        // Copies the two values before the busy check, so the applier receives the same id and
        // target that went into the payload.
        WallpaperApplier applier = activity.wallpaperApplier;
        int wallpaperId = activity.previewId;
        int target = activity.targetStep;
        // applyCount rises for every request, rejected ones included, and is only written to the
        // log here.
        Logger.logInfo("BehaviorWallpaperApply", "SET WALLPAPER START >>>>>" + ++applier.applyCount);
        // Only one apply may run at a time. A second request while the first is in flight is
        // reported at once as a failed result (-1) and does not touch the stored wallpaper id,
        // target or mode, in the applier or the provider.
        if (applier.applying) {
            Logger.logDebug("BehaviorWallpaperApply", "[setWallpaper]: is running!");
            applier.postApplyResult(-1);
            return;
        }
        // Written before the applier is marked busy and before any bind or send, so the provider
        // holds the latest payload whichever path follows.
        WallpaperProviderUtils.setApplyValue(activity.getApplicationContext(), BEHAVIOR_PROVIDER_URI, data);
        Logger.logDebug(TAG, "[applyWallpaperStart] pTarget=" + activity.targetStep + ", modeId=2, wallpaperId="
                + activity.previewId + ", data:" + data);
        // Set before binding, so a click during the bind is rejected by the check above instead of
        // starting a second bind.
        applier.applying = true;
        applier.applyId = wallpaperId;
        applier.target = target;
        applier.modeId = 2;
        // When the service is not bound yet, this path only binds and returns; no request is sent
        // from here. The state stored just above stays in the applier for the service connection
        // to use.
        if (!applier.serviceBound) {
            Logger.logDebug("BehaviorWallpaperApply", "[setWallpaperWork]: connect!");
            Logger.logDebug("BehaviorWallpaperApply", "[attemptToBindService]");
            Intent intent = new Intent();
            intent.setAction("com.bbk.theme.aidl");
            intent.setPackage("com.bbk.theme");
            // BIND_AUTO_CREATE starts the service if it is not running. The bind uses the
            // applier's application context, and onDestroy undoes it through
            // unbindWallpaperService.
            applier.appContext.bindService(intent, applier.serviceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        applier.sendSetWallpaperRequest();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.logDebug(TAG, "[onAttachedToWindow]");
    }

    /**
     * Sets up the screen in a fixed order. The repository is loaded first, then the title bar,
     * dialogs, step views, flower list, applier, buttons, gesture detectors and preview player.
     * The empty-repository check comes last, so every field that onDestroy touches is already set
     * even when the screen closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug(TAG, "[onCreate] taskId=" + this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.livewallpaper_activity_setting);

        // Load the wallpaper data
        wallpaperRepository.reloadFromCurrent();
        // Step data provider
        stepProvider = new StepQueryManager(this);
        // Set system UI visibility, using full screen mode
        showSystemUi();

        // The title bar sits in a full-screen layout, so its top margin is set to the status bar
        // height to keep it below the status bar.
        titleView = findViewById(R.id.behavior_settings_title);

        // calculate getStatusBarHeight manually
        int resourceId = getResources().getIdentifier("status_bar_height",
            "dimen", "android");
        // If the platform dimension is not found, the value stays -1 and becomes the top margin as
        // it is.
        int statusBarHeight = -1;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        lp.topMargin = statusBarHeight;
        titleView.setLayoutParams(lp);

        // Top title
        titleText = titleView.getCenterView();
        if (titleText != null) {
            // Text shadow with a 6 px blur, pushed 2 px down, in black at about 40% opacity (alpha
            // 0x66), so the title stays readable over the wallpaper.
            titleText.setShadowLayer(6.0f, 0.0f, 2.0f, 0x66000000);
            titleText.setTextColor(ContextCompat.getColor(this, R.color.live_wallpaper_text_color));
            titleText.setText(R.string.app_name);
            titleText.setVisibility(View.VISIBLE);
        }
        titleView.setTextLineAlpha(0.15f);
        titleView.setTextLineColor(ContextCompat.getColor(this, R.color.high_light_color));
        titleView.showLeftButton();
        titleView.setLeftButtonEnable(true);
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.initLeftIconButton();
        leftButton = titleView.getLeftButton();
        titleView.setLeftButtonClickListener(new BackButtonClickListener(this));
        titleView.showRightButton();
        titleView.setRightButtonEnable(true);
        titleView.setRightButtonIcon(R.drawable.ic_more);
        titleView.initRightIconButton();
        rightButton = titleView.getRightButton();
        BehaviorUtils.setNightMode(leftButton);

        titleView.setRightButtonClickListener(new MoreButtonClickListener(this));

        // Delete wallpaper
        deleteConfirmDialog = new DeleteConfirmDialog(this, new RemoveWallpaperListener(this));

        // Behavior target dialog
        targetListDialog = new BehaviorListDialog(this, new TargetStepSelectListener(this));

        // Both the pencil view and the number open the target dialog and dim while pressed, so
        // either one can be tapped.
        stepEditView = findViewById(R.id.step_edit);
        stepEditView.setOnClickListener(new TargetDialogOpenListener(this));
        stepEditView.setOnTouchListener(new PressAlphaTouchListener(this));

        stepCountView = findViewById(R.id.step_count);
        stepCountView.setOnClickListener(new TargetDialogOpenListener(this));
        stepCountView.setOnTouchListener(new PressAlphaTouchListener(this));
        stepWordView = findViewById(R.id.step_word);

        // The scroll view's sizes and listener are set here from outside the view. Preview and
        // applied ids start at -1 (none) until onResume calls setPreviewId and setApplyId.
        flowerListView = findViewById(R.id.flower_list);
        BehaviorHorizontalScrollView scrollView = flowerListView;
        FlowerPreviewChangeListener previewListener = new FlowerPreviewChangeListener(this);
        scrollView.previewId = -1;
        scrollView.applyId = -1;
        scrollView.previewChangeListener = previewListener;
        Context scrollContext = scrollView.getContext();
        float marginLeft = scrollView.getContext().getResources()
                .getDimension(R.dimen.selector_item_layout_margin_left);
        float marginTop = scrollView.getContext().getResources()
                .getDimension(R.dimen.selector_item_layout_margin_top);
        scrollView.itemSize = scrollView.getContext().getResources().getDimension(R.dimen.selector_item_size);
        // A cell is the item plus its margins. For example, a 48 px item with 8 px left and right
        // margins gives a 64 px wide cell; the height is worked out the same way from the top and
        // bottom margins.
        float cellWidth = scrollView.itemSize + marginLeft
                + scrollView.getContext().getResources().getDimension(R.dimen.selector_item_layout_margin_right);
        float cellHeight = scrollView.itemSize + marginTop
                + scrollView.getContext().getResources().getDimension(R.dimen.selector_item_layout_margin_bottom);
        // All three shadow sizes are given in dp and turned into pixels, so the shadow looks the
        // same at any screen density.
        int cornerRadius = BehaviorUtils.dpToPx(scrollContext, 6.0F);
        int shadowOffsetY = BehaviorUtils.dpToPx(scrollContext, 6.0F);
        int shadowRadius = BehaviorUtils.dpToPx(scrollContext, 10.0F);
        // One shadow bitmap the size of a cell, drawn around the rounded item rectangle at its
        // margin offset, so the scroll view can reuse it for every item.
        scrollView.shadowBitmap = BehaviorShadowDrawable.createShadowBitmap(new RectF(marginLeft, marginTop,
                scrollView.itemSize + marginLeft, scrollView.itemSize + marginTop),
                new Size((int) cellWidth, (int) cellHeight), cornerRadius, shadowOffsetY, shadowRadius);
        scrollView.selectedItemSize = scrollView.getContext().getResources().getDimension(R.dimen.selector_item_big_size);
        // Centre of an item inside its cell. With a 48 px item and an 8 px left margin, the centre
        // x is 8 + 24 = 32.
        scrollView.itemCenterX = marginLeft + scrollView.itemSize / 2.0F;
        scrollView.itemCenterY = marginTop + scrollView.itemSize / 2.0F;
        scrollView.itemContainer = (LinearLayout) scrollView.findViewById(R.id.selector_items_container);
        // Unselected items use the normal size and the selected item uses the big size.
        scrollView.unselectedWidth = scrollView.itemSize;
        scrollView.unselectedHeight = scrollView.itemSize;
        scrollView.selectedWidth = scrollView.selectedItemSize;
        scrollView.selectedHeight = scrollView.selectedItemSize;
        // Links the scroll handler to its view; onDestroy breaks the link and stops the scroll
        // messages.
        scrollView.scrollHandler.scrollTarget = scrollView;

        // Init live wallpaper changed state listener
        wallpaperApplier = new WallpaperApplier(getApplicationContext());
        // The receiver listens for both the system and the custom wallpaper-changed broadcasts.
        // Priority 1000 only affects ordered broadcasts, where it puts this receiver near the
        // front. onDestroy unregisters it.
        WallpaperApplier applier = wallpaperApplier;
        Logger.logDebug("BehaviorWallpaperApply", "[init]");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.WALLPAPER_CHANGED");
        filter.addAction("com.vivo.action.livewallpaper.changed");
        filter.setPriority(1000);
        applier.appContext.registerReceiver(applier.wallpaperChangedReceiver, filter);
        // Background thread for the applier's WorkHandler. onDestroy clears the handler's messages
        // and then calls quitSafely on the thread.
        applier.handlerThread = new HandlerThread("ApplyThread");
        applier.handlerThread.start();
        applier.backgroundHandler = new WorkHandler(applier, applier.handlerThread.getLooper());
        wallpaperApplier.listener = new ApplyResultListener(this);

        // ApplyBtn
        sportPromptDialog = new SportSettingPromptDialog(this, new SportPromptListener(this));

        applyButton = findViewById(R.id.apply);
        // The layout may inflate either a plain view or an AnimButton, so the press animation is
        // turned on only when the cast is valid.
        if (applyButton instanceof AnimButton) {
            ((AnimButton) applyButton).setAllowAnim(true);
        }
        applyButton.setOnClickListener(new ApplyButtonClickListener(this));

        // Stays hidden until checkScrollPosition decides to show it.
        popMessageView = findViewById(R.id.pop_message);
        popMessageView.setVisibility(View.GONE);

        selectedContainer = findViewById(R.id.selected_container);

        // Touches on the selector container go to this detector through SelectorTouchListener; the
        // desk view gets its own detector below.
        selectorGestureDetector = new GestureDetector(this, new SelectorGestureListener(this));
        selectedContainer.setOnTouchListener(new SelectorTouchListener(this));

        deskView = findViewById(R.id.desk_view);

        deskGestureDetector = new GestureDetector(this, new DeskGestureListener(this));
        deskView.setOnTouchListener(new DeskTouchListener(this));

        // PlaySDKConfig is set up before the player is created. The player renders into the video
        // view, and its source is a raw resource of this package.
        PreviewController controller = videoPreviewController;
        controller.activity = this;
        PlaySDKConfig.getInstance().init(controller.activity);
        controller.videoView = (VivoPlayerView) findViewById(R.id.video_view);
        controller.player = new UnitedPlayer(this, Constants.PlayerType.EXO_PLAYER);
        controller.videoView.setPlayer(controller.player);
        controller.videoView.setCustomViewMode(3);
        controller.playerParams = new PlayerParams("android.resource://"
                + controller.activity.getPackageName() + "/" + controller.videoResId);
        // Two preview views, one for the entering item and one for the leaving item, are both
        // visible so a change can animate between them.
        controller.currentPreview = (BehaviorPreviewAnimView) findViewById(R.id.preview_view_enter);
        controller.currentPreview.setVisibility(View.VISIBLE);
        BehaviorUtils.setNightMode(controller.currentPreview);
        controller.nextPreview = (BehaviorPreviewAnimView) findViewById(R.id.preview_view_exit);
        BehaviorUtils.setNightMode(controller.nextPreview);
        controller.nextPreview.setVisibility(View.VISIBLE);
        controller.player.addPlayListener(controller.playerListener);
        // getRealMetrics gives the full display size, system bars included, which fits the
        // full-screen layout. The width and height come from two separate queries of the same
        // display.
        Context widthContext = controller.activity.getApplicationContext();
        DisplayMetrics widthMetrics = new DisplayMetrics();
        ((WindowManager) widthContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRealMetrics(widthMetrics);
        controller.viewWidth = widthMetrics.widthPixels;
        Context heightContext = controller.activity.getApplicationContext();
        DisplayMetrics heightMetrics = new DisplayMetrics();
        ((WindowManager) heightContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRealMetrics(heightMetrics);
        controller.viewHeight = heightMetrics.heightPixels;
        controller.container = (ViewGroup) findViewById(R.id.root);
        // The layout listener is removed again in onDestroy so the released controller gets no
        // more callbacks.
        controller.container.addOnLayoutChangeListener(controller.layoutChangeListener);
        controller.preparePlayer();

        // new Handler() here uses the main looper, since onCreate runs on the main thread.
        // onChange therefore runs where it can update the list.
        wallpaperAddedObserver = new WallpaperAddedObserver(new Handler(), this);

        FrameLayout layout = findViewById(R.id.selected_layout);
        // consume touches on the selector layout
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // With no wallpapers, the screen opens the online page and finishes; the preview analytics
        // are not reported on this path.
        if (wallpaperRepository.getItemCount() <= 0) {
            Logger.logWarn(TAG, "[onCreate] wallpaper is none!!!");
            openOnlinePage();
            return;
        }

        DataAnalyticsManager.reportPreviewFromIntent(getIntent());
    }

    /**
     * Releases what onCreate and onResume set up: handler messages, the preview animation and
     * player, the dialog, the applier's receiver, binding and thread, and the scroll handler.
     */
    @Override
    protected void onDestroy() {
        Logger.logDebug(TAG, "[onDestroy]");
        super.onDestroy();
        // Dropping all messages also cancels a pending 1003 finish and any bubble timers.
        Handler handler = uiHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        PreviewController controller = videoPreviewController;
        if (controller != null) {
            // Listeners are removed before end() so ending the animation does not fire end
            // callbacks into a destroyed screen.
            if (controller.animatorSet != null) {
                controller.animatorSet.removeAllListeners();
                controller.animatorSet.end();
            }
            if (controller.player != null) {
                controller.player.removePlayListener(controller.playerListener);
                controller.player.stop();
                controller.player.release();
            }
            if (controller.handler != null) {
                controller.handler.removeCallbacksAndMessages(null);
            }
            if (controller.container != null) {
                controller.container.removeOnLayoutChangeListener(controller.layoutChangeListener);
            }
        }
        // The field is set to null only when the dialog was showing.
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
                exitDialog = null;
            }
        }

        WallpaperApplier applier = wallpaperApplier;
        if (applier != null) {
            Logger.logDebug("BehaviorWallpaperApply", "[destroy] START");
            // The receiver is unregistered and both handlers are cleared before the thread quits,
            // so no late result reaches the destroyed activity.
            applier.appContext.unregisterReceiver(applier.wallpaperChangedReceiver);
            applier.mainHandler.removeCallbacksAndMessages(null);
            applier.backgroundHandler.removeCallbacksAndMessages(null);
            applier.unbindWallpaperService();
            // quitSafely lets messages already due finish and drops later ones; the background
            // handler was cleared just above.
            applier.handlerThread.quitSafely();
            Logger.logDebug("BehaviorWallpaperApply", "[destroy] END");
        }

        BehaviorHorizontalScrollView scrollView = flowerListView;
        if (scrollView != null) {
            BehaviorHorizontalScrollView.ScrollHandler scrollHandler = scrollView.scrollHandler;
            // Detaches the view and clears the flag before removing message 400, so any scroll
            // step already running finds no target.
            scrollHandler.scrollTarget = null;
            scrollHandler.scrolling = false;
            scrollHandler.removeMessages(400);
        }
    }

    /**
     * Reports analytics for the new intent and then passes it to the superclass.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logDebug(TAG, "[onNewIntent]");
        // The analytics report the intent that brought the screen up again.
        DataAnalyticsManager.reportPreviewFromIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Stops playback and frees cached data while the screen is not visible. onResume reloads the
     * repository and reapplies the preview.
     */
    @Override
    public void onPause() {
        Logger.logDebug(TAG, "[onPause]");
        isResumed = false;
        PreviewController controller = videoPreviewController;
        if (controller != null) {
            // Pending preview messages are dropped first, so none restart playback after the stop.
            controller.handler.removeCallbacksAndMessages(null);
            if (controller.player != null) {
                controller.player.pause();
                controller.player.stop();
            }
        }

        if (deskView != null) {
            // The cache is static, so it is cleared only when this screen has a desk view.
            BehaviorDeskView.clearCache();
        }
        // The store is emptied here and filled again by reloadFromCurrent in onResume before any
        // item is read.
        wallpaperRepository.clearStore();
        super.onPause();
    }

    /**
     * Runs on every return to the screen. It shows the step consent dialog if needed, picks
     * previewId on the first resume, reloads and checks the repository, and syncs the list, target
     * dialog and step text. It then sets bottom margins for the navigation mode, refreshes the
     * preview and desk bitmap, and reapplies the system UI state.
     */
    @Override
    public void onResume() {
        // Created once and reused, so its dialog field can be checked for an open dialog on later
        // resumes.
        if (stepDialog == null) {
            stepDialog = new OkCancelDialog(this, new StepDialogListener(this));
        }

        stepDialogState = Settings.System.getInt(getApplicationContext().getContentResolver(),
                "behavior_step_dialog_state", 0);
        Logger.logDebug(TAG, "isAgreeStepFromSportHealth: " + stepDialogState);
        // Request agree to use health
        OkCancelDialog dialogHelper = stepDialog;
        // Shows a dialog that the user can close only with its buttons, unless one is already
        // showing or the stored state is 1.
        if ((dialogHelper.dialog == null || !dialogHelper.dialog.isShowing()) && stepDialogState != 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogHelper.context, 51314692);
            builder.setTitle(dialogHelper.context.getResources().getString(R.string.step_dialog_title));
            builder.setMessage(dialogHelper.context.getResources().getString(R.string.step_dialog_description));
            builder.setPositiveButton(R.string.step_dialog_positive, new OkCancelDialogOkListener(dialogHelper));
            builder.setNegativeButton(R.string.step_dialog_cancel, new OkCancelDialogCancelListener(dialogHelper));
            dialogHelper.dialog = builder.create();
            dialogHelper.dialog.setCanceledOnTouchOutside(false);
            dialogHelper.dialog.setCancelable(false);
            dialogHelper.dialog.setOnShowListener(new OkCancelDialogShowListener(dialogHelper));
            dialogHelper.dialog.show();
        }
        Logger.logDebug(TAG, "[onResume]" + previewId);
        super.onResume();
        isResumed = true;
        // Initial previewId
        if (!firstResumeDone) {
            // Read once, before the intent branches, and used only when the intent does not name a
            // listed requester.
            boolean isCurrentDefaultSelected = BehaviorUtils.isBehaviorWallpaperSet(this);
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    Logger.logDebug(TAG, "requester from:" + bundle.getString("requester"));
                }
                // For the four listed requesters the innerId extra decides the preview. An id
                // above 0 is used if the item exists, otherwise the first item; 0 is kept as it
                // is; a missing extra (-1) or any negative id gives the first item.
                if (bundle != null && ("itheme_online".equals(bundle.getString("requester"))
                        || "itheme_res_list".equals(bundle.getString("requester"))
                        || "itheme".equals(bundle.getString("requester"))
                        || "itheme_settings".equals(bundle.getString("requester")))) {
                    // iTheme requests to preview a specified innerId
                    int innerId = bundle.getInt("innerId", -1);
                    Logger.logDebug(TAG, "[initPreviewId] requester from: " +
                            bundle.getString("requester") + ", innerId = " + innerId);
                    if (innerId > 0) {
                        FlowerDataAdapter.FlowerItem item = wallpaperRepository.getItem(innerId);
                        if (item != null) {
                            previewId = item.innerId;
                        } else {
                            innerId = wallpaperRepository.getFirstItemId();
                            previewId = innerId;
                        }
                    } else if (innerId == 0) {
                        previewId = innerId;
                    } else {
                        previewId = wallpaperRepository.getFirstItemId();
                    }
                } else {
                    // Without such a requester, the applied id is previewed when this wallpaper is
                    // set, otherwise the first item. An applied id of 0 is kept even though no
                    // item has that id.
                    if (!isCurrentDefaultSelected) {
                        previewId = wallpaperRepository.getFirstItemId();
                        Logger.logInfo(TAG, "[initPreviewId] HIT2: preview id is:" + previewId);
                    } else {
                        previewId = WallpaperProviderUtils.getWallpaperId(getApplicationContext(), BEHAVIOR_PROVIDER_URI);
                        Logger.logInfo(TAG, "[initPreviewId] HIT2: preview id is:" + previewId);
                        if (previewId != 0 && !wallpaperRepository.hasItem(previewId)) {
                            previewId = wallpaperRepository.getFirstItemId();
                        }

                    }
                }
            } else {
                if (!isCurrentDefaultSelected) {
                    previewId = wallpaperRepository.getFirstItemId();
                    Logger.logInfo(TAG, "[initPreviewId] HIT2: preview id is:" + previewId);
                } else {
                    previewId = WallpaperProviderUtils.getWallpaperId(getApplicationContext(), BEHAVIOR_PROVIDER_URI);
                    Logger.logInfo(TAG, "[initPreviewId] HIT2: preview id is:" + previewId);
                    if (previewId != 0 && !wallpaperRepository.hasItem(previewId)) {
                        previewId = wallpaperRepository.getFirstItemId();
                    }

                }
            }
        }
        wallpaperRepository.registerObserver(wallpaperAddedObserver);
        // Reloaded after registering the observer, so an item added between the two steps is seen
        // by one or the other.
        wallpaperRepository.reloadFromCurrent();
        // If has added wallpaper
        if (wallpaperRepository.getItems().size() > 0) {
            Logger.logDebug(TAG, "[resumeSyncWallpaper] previewId is " + previewId);
            if (previewId == 0) {
                if (wallpaperRepository.getItemCount() >= 2) {
                    // keep previewId
                } else {
                    previewId = wallpaperRepository.getFirstItemId();
                }
            } else if (previewId > 0) {
                FlowerDataAdapter.FlowerItem item = wallpaperRepository.getItem(previewId);
                if (item == null) {
                    previewId = wallpaperRepository.getFirstItemId();
                }
            } else {
                previewId = wallpaperRepository.getFirstItemId();
            }
            flowerListView.rebuildItems(previewId);
        } else {
            // If no wallpaper added, go to wallpaper list
            previewId = View.NO_ID;
            Logger.logWarn(TAG, "[resumeSyncWallpaper] wallpaper is none!!!");
            // openOnlinePage also finishes the activity, but the rest of this method still runs.
            openOnlinePage();
        }

        if (flowerListView != null) {

            // The applied id is marked in the list only while this live wallpaper is the one set;
            // otherwise the list shows no applied item.
            int applyId = WallpaperProviderUtils.getWallpaperId(getApplicationContext(), BEHAVIOR_PROVIDER_URI);
            Logger.logDebug(TAG,
                    "[resetFlowerScrollView] HIT: previewId=" + previewId + ", applyId=" + applyId);
            flowerListView.setPreviewId(previewId);
            boolean isMyWallpaperSet = BehaviorUtils.isBehaviorWallpaperSet(getApplicationContext());
            Logger.logDebug(TAG,
                    "[resetFlowerScrollView] is set live wallpaper: " + isMyWallpaperSet);
            if (isMyWallpaperSet) {
                flowerListView.setApplyId(applyId);
            } else {
                flowerListView.setApplyId(View.NO_ID);
            }
            flowerListView.setItemClickEnable(true);
        }

        if (targetListDialog != null && stepCountView != null) {
            // The target is re-read on every resume, so a change stored by another screen is shown
            // here.
            targetStep = WallpaperProviderUtils.getTargetId(getApplicationContext(), BEHAVIOR_PROVIDER_URI);
            Logger.logDebug(TAG, "[resetStepCountView]: targetValue=" + targetStep);
            BehaviorListDialog listDialog = targetListDialog;
            int target = targetStep;
            Logger.logInfo("BehaviorListDialog", "[setTarget] HIT");
            // Unlocked before the sync. It is locked only just before the row click below, so that
            // click can be told apart from a user's choice.
            listDialog.selectionLocked = false;
            int newIndex;
            // Turns the stored target into a row index. For example, 8000 gives 2, and an unlisted
            // value such as 7000 gives -1.
            switch (target) {
                case 4000:
                    newIndex = 0;
                    break;
                case 6000:
                    newIndex = 1;
                    break;
                case 8000:
                    newIndex = 2;
                    break;
                case 10000:
                    newIndex = 3;
                    break;
                default:
                    Logger.logWarn("BehaviorListDialog", "[targetValueToIndex] targetValue=" + target);
                    newIndex = -1;
                    break;
            }
            if (listDialog.selectedIndex == newIndex) {
                Logger.logInfo("BehaviorListDialog", "[setTarget] same index");
            } else {
                Logger.logInfo("BehaviorListDialog", "[setTarget] HIT2: mSelectedIndex="
                        + listDialog.selectedIndex + ", newSelectedIndex=" + newIndex);
                listDialog.selectedIndex = newIndex;
                // If the dialog is open, the checked row is moved by simulating a click. An index
                // the list cannot show closes the dialog instead. If the dialog is closed, only
                // the index is saved.
                if (listDialog.dialog != null && listDialog.dialog.isShowing()) {
                    if (newIndex < 0) {
                        listDialog.dialog.dismiss();
                        Logger.logWarn("BehaviorListDialog", "[setTarget] unknown case 1");
                    } else {
                        ListView listView = listDialog.dialog.getListView();
                        if (listView == null) {
                            listDialog.dialog.dismiss();
                            Logger.logWarn("BehaviorListDialog", "[setTarget] unknown case 2");
                        } else if (listView.getAdapter() != null) {
                            if (newIndex >= listView.getAdapter().getCount()) {
                                Logger.logWarn("BehaviorListDialog", "[setTarget] unknown case 4");
                                listDialog.dialog.dismiss();
                            } else {
                                listDialog.selectionLocked = true;
                                // getView with no convert view builds a fresh row that exists only
                                // to be passed to the click.
                                listView.performItemClick(listView.getAdapter().getView(newIndex, null, null),
                                        newIndex, listView.getAdapter().getItemId(newIndex));
                            }
                        } else {
                            listDialog.dialog.dismiss();
                            Logger.logWarn("BehaviorListDialog", "[setTarget] unknown case 3");
                        }
                    }
                }
            }
            // The text shows the raw target even when it matched no dialog row.
            stepCountView.setText(String.valueOf(targetStep));
        }

        TextView apply = findViewById(R.id.apply);
        FrameLayout selectLayoutContainer = findViewById(R.id.selected_layout);
        int applyBottomMargin = (int) getResources().getDimension(R.dimen.apply_margin_bottom);
        int naviBarHeight = -1;
        int selectLayoutBottomMargin;

        Context context = getApplicationContext();
        Logger.logDebug("BehaviorUtils", "style number: "
                + Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0));
        // navigation_gesture_on of 0 means a button navigation bar, so both layouts are moved
        // above it. For example, a 24 px apply margin and a 126 px bar give 150 px and 126 px.
        // With gestures on, the apply margin stays 24 and the selector margin is 0.
        if (Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0) == 0) {
            Resources res = getApplicationContext().getResources();
            int resourceId = res.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                naviBarHeight = res.getDimensionPixelSize(resourceId);
            }
            applyBottomMargin += naviBarHeight;
            selectLayoutBottomMargin = naviBarHeight;
            Logger.logDebug(TAG, "naviBarHeight = " + naviBarHeight);
        } else {
            selectLayoutBottomMargin = 0;
        }
        Logger.logDebug(TAG, "applyButtonMarginBottom = " + applyBottomMargin +
                ", selectorLayoutMarginBottom = " + selectLayoutBottomMargin);

        LinearLayout.LayoutParams applyParams = (LinearLayout.LayoutParams) apply.getLayoutParams();
        applyParams.bottomMargin = applyBottomMargin;
        apply.setLayoutParams(applyParams);

        RelativeLayout.LayoutParams selectParams =
                (RelativeLayout.LayoutParams) selectLayoutContainer.getLayoutParams();
        selectParams.bottomMargin = selectLayoutBottomMargin;
        selectLayoutContainer.setLayoutParams(selectParams);

        if (videoPreviewController != null) {
            videoPreviewController.changePreview(previewId, false);
        }
        BehaviorDeskView desk = deskView;
        if (desk != null) {
            // The desk bitmap is decoded again only when the wallpaper size differs from the
            // cached one; the size stands in as a cheap change check. decodeFile returns null when
            // the file is missing or unreadable, which is logged here.
            long startTime = SystemClock.elapsedRealtime();
            long newSize;
            if (desk.deskBitmap == null) {
                newSize = BehaviorDeskView.getDeskWallpaperSize();
                desk.deskBitmapSize = newSize;
                desk.deskBitmap = BitmapFactory.decodeFile("/data/bbkcore/background/wallpaper.png");
            } else {
                newSize = BehaviorDeskView.getDeskWallpaperSize();
                Logger.logDebug("BehaviorDeskView",
                        "[checkDeskBitmapUpdate] newSize=" + newSize + ", oldSize=" + desk.deskBitmapSize);
                if (newSize != desk.deskBitmapSize) {
                    desk.deskBitmapSize = newSize;
                    desk.deskBitmap = BitmapFactory.decodeFile("/data/bbkcore/background/wallpaper.png");
                }
            }
            if (desk.deskBitmap != null) {
                desk.setImageBitmap(desk.deskBitmap);
            } else {
                Logger.logWarn("BehaviorDeskView", "[resume] bitmap is null");
            }
            Logger.logDebug("BehaviorDeskView",
                    "[resume] time=" + (SystemClock.elapsedRealtime() - startTime));
        }

        // Applied on each resume because leaving and returning can reset the flags on the decor
        // view.
        if (systemUiHidden) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
        updateRightButton(previewId);

        // A zero delay still waits for the current main-thread message, so the runnable runs after
        // onResume has returned.
        uiHandler.postDelayed(new AutoScrollRunnable(this), 0L);

        firstResumeDone = true;
    }

    /**
     * Reapplies the system UI flags whenever focus returns, for example after a dialog or the
     * notification shade closes, since those can reset them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.logDebug(TAG, "[onWindowFocusChanged]" + hasFocus);
        if (hasFocus) {
            // make sure system ui is correct
            if (systemUiHidden) {
                hideSystemUi();
            } else {
                showSystemUi();
            }
        }
    }

    /**
     * The superclass sends the event on first, so children still get it. The bubble is then asked
     * to hide on every down and up, even if a child consumed the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean intercept = super.dispatchTouchEvent(ev);

        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN)) {
            if (popMessageView != null) {
                popMessageView.hideWithAnimation();
            }
        }
        return intercept;
    }

    /**
     * Holds the activity through a weak reference, so the repository's registration does not keep
     * a finished activity in memory.
     */
    static final class WallpaperAddedObserver extends ContentObserver {

        private WeakReference<BehaviorSettingsActivity> activityRef;

        public WallpaperAddedObserver(Handler handler, BehaviorSettingsActivity activity) {
            super(handler);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.logDebug(TAG, "onChange, selfChange = " + selfChange);

            BehaviorSettingsActivity activity = activityRef.get();
            if (activity != null) {
                // A null result means nothing new was found, and the list is left unchanged.
                FlowerDataAdapter.FlowerItem newItem = activity.wallpaperRepository.loadAddedItem();
                if (newItem != null) {
                    Logger.logDebug(TAG,
                            "syncWallpaperWhenAdded, item = " + newItem.innerId + ", name = " + newItem.resName);
                    activity.flowerListView.addItem(newItem);
                }
            }
        }
    }

    /**
     * An id that is not in the repository counts as not deletable, so the 'more' button is hidden
     * for it.
     */
    private boolean isDeletable(int innerId) {
        // System wallpapers can not be deleted
        FlowerDataAdapter.FlowerItem flowerItem = wallpaperRepository.getItem(innerId);
        if (flowerItem == null) {
            return false;
        }
        return !flowerItem.systemRes;
    }

    /**
     * The finally block runs on both paths, the return in the catch included, so the screen always
     * closes here even when the online page cannot be opened.
     */
    private void openOnlinePage() {
        try {
            startActivity(new Intent("com.vivo.action.theme.onlinebehavior"));
        } catch (ActivityNotFoundException e) {
            Logger.logError(TAG, "switchOnlinePage, activity not exist");
            return;
        } finally {
            finish();
        }
    }

    /**
     * The 'more' menu holds the delete action, so it is shown only for a non-system item while the
     * system bars are visible.
     */
    final void updateRightButton(int innerId) {
        if (isDeletable(innerId) && !systemUiHidden) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the item from the repository and always shows the success toast; the list and
     * preview are not updated here.
     */
    final void deleteWallpaper(int innerId) {
        wallpaperRepository.removeItem(innerId);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_wallpaper_success),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 250 ms gives the result toast time to appear. onDestroy removes a pending 1003.
     */
    final void delayFinish() {
        uiHandler.sendEmptyMessageDelayed(1003, 250L);
    }

    /**
     * Keeps the bars visible but lets the layout draw under them, which is why the title and
     * bottom controls get explicit margins.
     */
    final void showSystemUi() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView != null) {
            Logger.logDebug(TAG, "[showSystemUI]----->");
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setNavigationBarColor(0);
        window.setNavigationBarColor(0x01000000);
    }

    /**
     * Hides both bars. With IMMERSIVE, a swipe from the edge brings them back and the system
     * clears the hide flags, which is why focus changes reapply them.
     */
    final void hideSystemUi() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView != null) {
            Logger.logDebug(TAG, "[hideSystemUI]----->");
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    public final boolean isSelectedContainerVisible() {
        return selectedContainer != null && selectedContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the hint bubble once: only for preview id 0, only while the provider says it has not
     * been shown, and only when item 0 lies wholly inside the list and the list is still. Until
     * then it checks again every second.
     */
    public final void checkScrollPosition(int position, boolean scrolling) {
        if (position != 0 || BehaviorProvider.hasShowPopMessage(this)) {
            return;
        }
        boolean isInDefaultStyle = true;

        if (flowerListView != null) {
            Rect rect = new Rect();
            flowerListView.getGlobalVisibleRect(rect);
            View childAt = findViewById(R.id.selector_item_thumb_0);
            Rect curRect = new Rect();
            childAt.getGlobalVisibleRect(curRect);

            Logger.logDebug(TAG, "[checkScrollPosition]: "
                    + "dailyRect.left =" + curRect.left
                    + "dailyRect.right =" + curRect.right
                    + " scrollRect.left=" + rect.left
                    + "scrollRect.right=" + rect.right);

            // Uses the clipped visible rect of item 0. For a list spanning 0 to 1080 and a 200 px
            // thumb at 100 to 300, 300 - 200 = 100 > 0 and 100 + 200 = 300 < 1080, so the bubble
            // may show. If the thumb is clipped to 0 to 100, then 100 - 200 = -100 and the check
            // fails.
            isInDefaultStyle = curRect.right - childAt.getWidth() > rect.left
                    && curRect.left + childAt.getWidth() < rect.right;
        }

        if (!isInDefaultStyle) {
            // hasMessages keeps at most one pending re-check, however often this is called.
            if (!uiHandler.hasMessages(1002)) {
                uiHandler.sendEmptyMessageDelayed(1002, 1000);
            }
            return;
        }

        if (scrolling) {
            if (!uiHandler.hasMessages(1002)) {
                uiHandler.sendEmptyMessageDelayed(1002, 1000);
            }
            return;
        }
        // show pop
        uiHandler.removeMessages(1002);
        BehaviorPopMessageView popView = popMessageView;
        // Cleared before showing so a hide animation that was cut short does not block later
        // hides.
        popView.animating = false;
        if (popView.getVisibility() == View.VISIBLE) {
            Logger.logDebug("BehaviorPopMessageView", "[hidePopMessage] visible, don't need to set visible!");
        } else {
            popView.setVisibility(View.VISIBLE);
            // The bubble grows from near its bottom corner, at 10% of its width, or 90% under
            // right-to-left layout.
            float pivotX = BehaviorUtils.isRtlLayout() ? 0.9F : 0.1F;
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
                    Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 1.0F);
            scaleAnimation.setDuration(300L);
            scaleAnimation.setInterpolator(new PathInterpolator(0.28F, 0.85F, 0.3F, 1.0F));
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setInterpolator(new PathInterpolator(0.28F, 0.85F, 0.3F, 1.0F));
            alphaAnimation.setDuration(300L);
            // false lets the scale and alpha animations keep their own interpolators instead of
            // sharing one from the set.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            popView.startAnimation(animationSet);
        }

        // The old hide timer is dropped first, so the bubble always gets a full four seconds. The
        // shown flag is stored only once the bubble is actually visible.
        uiHandler.removeMessages(1001);
        if (popMessageView.getVisibility() == View.VISIBLE) {

            uiHandler.sendEmptyMessageDelayed(1001, 4000);

            BehaviorProvider.setPopMessageShown(this);
        }
    }
}
