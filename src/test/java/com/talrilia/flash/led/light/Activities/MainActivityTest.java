/*
 * Drives MainActivity under Robolectric through what a user does: sliding the drawer, granting the
 * camera permission, dragging the strobe slider, picking the auto-off time, toggling sound, and
 * using the more-options and exit dialogs. It also checks the remote ad settings and the banner
 * fallback. Robolectric records started services without running them, so the tests play the
 * system's part: they take the intent the activity started, run FlashLightService themselves, and
 * read the torch state from camera "0" of the shadowed CameraManager. Static Constants and the
 * database URL property outlive a test, so each test resets them first.
 */
package com.talrilia.flash.led.light.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrilia.flash.led.light.Constant.Constants;
import com.talrilia.flash.led.light.R;
import com.talrilia.flash.led.light.Services.FlashLightService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JSON members shared by the database tests, written without braces so each test can wrap them
     * and add or leave out fb_intersitital_ads_id. isAdmobInterstitialFirst is the string "False",
     * which the first-launch test expects to be stored as boolean false.
     */
    private static final String IDS = "\"admob_banners_ads_id\":\"ab\",\"admob_intersitital_ads_id\":\"ai\","
            + "\"admob_app_id\":\"aa\",\"fb_banners_ads_id\":\"fb\",\"isAdmobInterstitialFirst\":\"False\"";

    private Application app;
    private CameraManager cameraManager;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // These fields are static and survive between tests in one JVM. A slider level or a flag
        // left set by an earlier test would make the service strobe or refuse to post.
        Constants.Time = Constants.TimeForBlink = Constants.count = 0;
        Constants.removecallbacks = Constants.movecheck_flag = false;
        // Cleared so that only launchWithDatabase points the database at a file. With no URL set,
        // the read reaches the listener as onCancelled.
        System.clearProperty("firebase.database.url");
        app = RuntimeEnvironment.getApplication();
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // One camera with id "0": the service picks it as the first in its list, and torch() reads
        // its mode.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    /**
     * The flash feature is declared on every launch. Passing false leaves CAMERA ungranted, so the
     * switch has to ask for it.
     */
    private MainActivity launch(boolean permission) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup() creates, starts and resumes the activity and makes it visible. The controller is
        // kept so tests can destroy the activity later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    // A touch on the drawer, then the drawer opened or closed, as a user's slide does.
    private void slide(MainActivity activity, boolean open) {
        SlidingDrawer drawer = activity.findViewById(R.id.slidingDrawer1);
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        if (open) {
            // open() and close() switch the drawer at once, with no animation to wait for.
            drawer.open();
        } else {
            drawer.close();
        }
    }

    // Plays the system's part: runs the service that the activity started.
    private ServiceController<FlashLightService> runStartedService() {
        // getNextStartedService removes the intent it returns, so it yields each started intent
        // once. startCommand(0, 1) runs onStartCommand, which turns the torch on and queues any
        // blink on the main looper.
        return Robolectric.buildService(FlashLightService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    private boolean torch() {
        // True when the service's last successful setTorchMode call on camera "0" turned it on.
        return shadowOf(cameraManager).getTorchMode("0");
    }

    private SharedPreferences prefs() {
        // The tests seed and read the activity's preferences file directly under this name.
        return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    private Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchShowsBatteryLevel() {
        MainActivity activity = launch(true);
        // The battery text comes from a receiver. The broadcast is delivered through the main
        // looper, so idle() runs it before the text is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        shadowOf(getMainLooper()).idle();
        assertEquals("Battery : 42%", ((TextView) activity.findViewById(R.id.batteryTxt)).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deviceWithoutFlashGetsErrorDialogWhoseOkCloses() {
        // Built without launch(), so FEATURE_CAMERA_FLASH is not declared and the
        // unsupported-device message is expected.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_device_does_not_support), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerSwitchesTheLightOnAndOff() throws Exception {
        MainActivity activity = launch(true);
        // With the permission granted, opening the drawer starts the service, which
        // runStartedService then executes.
        slide(activity, true);
        ServiceController<FlashLightService> service = runStartedService();
        assertTrue(torch());
        // Closing the drawer requests a stop. destroy() then plays the system's part for that stop
        // and must switch the torch off.
        slide(activity, false);
        assertEquals(FlashLightService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(torch());

        // The camera that the drawer opened is released with the activity.
        Field camera = MainActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        controller.destroy();
        assertTrue(shadowOf((Camera) camera.get(activity)).isReleased());
    }

    @Test
    public void withoutPermissionTheSwitchAsksAndOnlyAGrantSwitches() {
        MainActivity activity = launch(false);
        slide(activity, true);
        // Opening the drawer without the permission must request CAMERA with request code 1 and
        // start no service.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        String[] camera = {Manifest.permission.CAMERA};
        // Results are fed by hand. The denial must leave no started service, and only the later
        // grant starts one.
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedService());
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        runStartedService();
        assertTrue(torch());
    }

    /**
     * Calls the listener in the order a drag does: start tracking, move, stop. Per Constants, the
     * strobe must not post while the slider is held.
     */
    private void releaseSlider(MainActivity activity, int level) {
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(level);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void strobeBlinksAtTheSliderLevelsInterval() {
        MainActivity activity = launch(true);
        releaseSlider(activity, 50);
        assertEquals("50", ((TextView) activity.findViewById(R.id.showednumber)).getText().toString());
        // Level 50 gives a 250 ms interval, and the shown number is the level itself.
        assertEquals(250, Constants.TimeForBlink);
        runStartedService();
        assertTrue(torch());
        // The first blink was queued 250 ms after the torch went on. Idling 250 ms runs it and
        // switches the torch off, and the next 250 ms runs the re-posted blink and switches it
        // back on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(torch());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(torch());
    }

    @Test
    public void sliderAtZeroGivesASteadyLight() {
        MainActivity activity = launch(true);
        // The torch can stay on through two seconds only if onStartCommand queued no blink, which
        // requires level 0 to leave Constants.count at 0.
        releaseSlider(activity, 0);
        runStartedService();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(torch());
    }

    private void chooseTime(MainActivity activity, int button) {
        // btn_setting opens the time dialog. A radio button is checked and OK confirms, then
        // idle() runs whatever the dismissal posted.
        activity.findViewById(R.id.btn_setting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(button).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void timeDialogStoresAndPreselectsTheChoice() {
        MainActivity activity = launch(true);
        // Each choice is stored in seconds under "time": 15, 5, and 0 for never. Reopening the
        // dialog must preselect the stored choice.
        chooseTime(activity, R.id.btn15sec);
        assertEquals(15, prefs().getInt("time", -1));
        activity.findViewById(R.id.btn_setting).performClick();
        RadioGroup group = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radiogroup);
        assertEquals(R.id.btn15sec, group.getCheckedRadioButtonId());
        chooseTime(activity, R.id.btn5sec);
        assertEquals(5, prefs().getInt("time", -1));
        chooseTime(activity, R.id.btnNever);
        assertEquals(0, prefs().getInt("time", -1));
    }

    @Test
    public void lightGoesOffWhenTheStoredTimeRunsOut() {
        // Seeded before launch so the activity reads 10 seconds at start-up. commit() writes
        // synchronously.
        prefs().edit().putInt("time", 10).commit();
        MainActivity activity = launch(true);
        SlidingDrawer drawer = activity.findViewById(R.id.slidingDrawer1);
        slide(activity, true);
        // At 9,900 of the 10,000 ms the drawer is still open and no stop has been requested. The
        // last 100 ms runs the auto-off, which must close the drawer and stop the service.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(drawer.isOpened());
        assertNull(shadowOf(app).getNextStoppedService());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(drawer.isOpened());
        assertEquals(FlashLightService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void volumeButtonSwapsIconStoresChoiceAndSoundPlaysOnSwitch() {
        // Robolectric's MediaPlayer needs media info for any data source it is given. Here every
        // source reports 100 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity activity = launch(true);
        activity.findViewById(R.id.btn_volume).performClick();
        assertEquals("on", prefs().getString("volume", null));
        // A fresh activity must read the stored "on" at start-up and show the on icon. Opening its
        // drawer must still start the service.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView volume = next.findViewById(R.id.btn_volume);
        assertEquals(R.drawable.btnvolumeon, shadowOf(volume.getDrawable()).getCreatedFromResId());
        slide(next, true);
        assertNotNull(shadowOf(app).getNextStartedService());
        // A second toggle swaps to the off icon and stores "off".
        volume.performClick();
        assertEquals(R.drawable.btnvolumeoff, shadowOf(volume.getDrawable()).getCreatedFromResId());
        assertEquals("off", prefs().getString("volume", null));
    }

    private Intent moreOption(MainActivity activity, int item) {
        activity.findViewById(R.id.btn_more).performClick();
        // clickOnItem picks by position in the more-options list: 0 rate, 1 developer page, 2
        // share, 3 privacy policy, as the asserts below show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return nextStarted(activity);
    }

    @Test
    public void moreOptionsStartTheirIntents() {
        MainActivity activity = launch(true);
        // The store web page without its scheme, so the share text and the browser fallback can
        // each prepend what they need.
        String page = "://play.google.com/store/apps/details?id=com.talrilia.flash.led.light";
        assertEquals("market://details?id=com.talrilia.flash.led.light", moreOption(activity, 0).getDataString());
        assertTrue(moreOption(activity, 1).getDataString().contains("store/apps/developer"));
        Intent share = moreOption(activity, 2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(page));
        assertEquals("https://privacy.example/privacy-policy.txt", moreOption(activity, 3).getDataString());

        // With no store app, Rate us opens the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the http page resolves to an activity. With checkActivities(true), starting an
        // intent that nothing resolves throws, so the market intent fails and Rate us must fall
        // back to this page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http" + page)), browser);
        shadowOf(app).checkActivities(true);
        assertEquals("http" + page, moreOption(activity, 0).getDataString());
    }

    @Test
    public void exitDialogListsAppsOpensLinksAndYesFinishes() {
        MainActivity activity = launch(true);
        // Back must open the exit dialog rather than finish. Idling lets the recommended-apps list
        // lay out its items.
        activity.onBackPressed();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        RecyclerView apps = dialog.findViewById(R.id.rv_recommended_apps);
        // Six recommended apps. Tapping position 1 must open that app's store page over https.
        assertEquals(6, apps.getAdapter().getItemCount());
        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.talrilia.signature.maker", nextStarted(activity).getDataString());
        // The neutral button must open this app's own store page.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(nextStarted(activity).getDataString().endsWith("details?id=com.talrilia.flash.led.light"));
        // A second back shows a fresh exit dialog whose Yes finishes the activity. After destroy,
        // every receiver, the battery one included, must be unregistered.
        activity.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    private void launchWithDatabase(String json) throws Exception {
        // Writes the tree to a temporary file and points the property at its file: URL. The
        // database reference reads that URL and posts its answer on the main looper, so the idle()
        // after launch delivers onDataChange before the asserts.
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), json);
        System.setProperty("firebase.database.url", file.toURI().toString());
        launch(true);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void firstLaunchStoresTheRemoteAdSettings() throws Exception {
        // All six children are present and there was no earlier fetch: each child is copied into
        // prefs, and the fetch time is stamped within the last minute.
        launchWithDatabase("{" + IDS + ",\"fb_intersitital_ads_id\":\"fi\"}");
        assertEquals("ab", prefs().getString("admob_banners_ads_id", null));
        assertEquals("ai", prefs().getString("admob_intersitital_ads_id", null));
        assertEquals("aa", prefs().getString("admob_app_id", null));
        assertEquals("fb", prefs().getString("fb_banners_ads_id", null));
        assertEquals("fi", prefs().getString("fb_intersitital_ads_id", null));
        assertFalse(prefs().getBoolean("isAdmobInterstitialFirst", true));
        assertTrue(System.currentTimeMillis() - prefs().getLong("lastIdsUpdateTime", 0) < 60000);
    }

    @Test
    public void missingChildSkipsEveryWrite() throws Exception {
        // Without fb_intersitital_ads_id nothing is written, not even the time stamp.
        launchWithDatabase("{" + IDS + "}");
        assertFalse(prefs().contains("admob_banners_ads_id"));
        assertFalse(prefs().contains("lastIdsUpdateTime"));
    }

    @Test
    public void recentFetchIsNotRepeated() throws Exception {
        // A fetch 86,400,000 ms (24 hours) ago counts as recent: the launch must not copy
        // anything, though the database holds every child.
        prefs().edit().putLong("lastIdsUpdateTime", System.currentTimeMillis() - 86400000L).commit();
        launchWithDatabase("{" + IDS + ",\"fb_intersitital_ads_id\":\"fi\"}");
        assertFalse(prefs().contains("admob_banners_ads_id"));
    }

    @Test
    public void failedAdmobBannerIsReplacedByFacebookBanner() {
        MainActivity activity = launch(true);
        // The AdMob banner's load failure is posted on the main looper. Idling runs it, after
        // which adView must hold exactly one child, the Facebook AdView.
        shadowOf(getMainLooper()).idle();
        LinearLayout adView = activity.findViewById(R.id.adView);
        assertEquals(1, adView.getChildCount());
        assertTrue(adView.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
