/*
 * Drives the Worldship activity under Robolectric and checks what its lifecycle and static entry
 * points do. Most checks read side effects: the lines that YSDKApi and Cocos2dxLuaJavaBridge log
 * under their own tags, alarms held by the shadow AlarmManager, posted notifications, started
 * intents and Worldship's static fields. Alarms are fired by hand and the main looper is idled, so
 * their broadcasts reach PushReceiver or RestartReceiver. Every test starts with launch(), so each
 * one works on a freshly built activity.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WorldshipTest {
    /**
     * Kept after launch() so that a test can pause, resume, stop or send new intents to the same
     * activity.
     */
    private ActivityController<Worldship> controller;

    /**
     * isVideoBack is static, so it is reset by hand. setup() then runs create, start and resume,
     * so the activity is already resumed when it is returned.
     */
    private Worldship launch() {
        // Each test is a new process: no video has come back yet.
        Worldship.isVideoBack = false;
        this.controller = Robolectric.buildActivity(Worldship.class).setup();
        return this.controller.get();
    }

    /**
     * Collects the message texts logged under one tag, in logging order. Tests compare them with
     * the exact strings the loggers build, e.g. gameOnPause("1") for a Lua call with argument 1.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager)context().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void startsTheGame() {
        NotificationManager nm = (NotificationManager)context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before launch, so the zero count checked below shows that startup removes
        // notifications that are already on screen.
        nm.notify(7, new Notification.Builder(context()).setSmallIcon(R.drawable.icon).build());
        Worldship activity = launch();
        assertEquals(activity, Worldship.instance);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(Worldship.m_webLayout.getParent());
        // The scale is the display size divided by 1136 by 640: a display 1136 pixels wide gives
        // scaleX 1.0, and one 568 wide gives 0.5. The 0.0001 delta absorbs float rounding.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth() / 1136.0F, Worldship.m_scaleX, 0.0001F);
        assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight() / 640.0F, Worldship.m_scaleY, 0.0001F);
        assertEquals(0, shadowOf(nm).size());
        assertEquals("Worldship", Worldship.app_name);
        // GLSurfaceView keeps the chosen EGL sizes only in private fields of its config chooser,
        // so they are read by reflection.
        Object chooser = ReflectionHelpers.getField(Worldship.getGLSurfaceView(), "mEGLConfigChooser");
        assertEquals(5, (int)ReflectionHelpers.getField(chooser, "mRedSize"));
        assertEquals(6, (int)ReflectionHelpers.getField(chooser, "mGreenSize"));
        assertEquals(16, (int)ReflectionHelpers.getField(chooser, "mDepthSize"));
        assertEquals(8, (int)ReflectionHelpers.getField(chooser, "mStencilSize"));
    }

    @Test
    public void pauseAndResume() {
        Worldship activity = launch();
        // initPay runs during launch, so its line is present before any lifecycle step below.
        assertTrue(logs("YSDKApi").contains("initPay: no billing here, unpaid"));
        this.controller.pause();
        // The wake lock is released on pause and taken again on resume, so it is held only while
        // the activity is in front.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        this.controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The UI visibility flags are checked after a resume; the expected number is the exact
        // flag set the activity writes.
        assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
        this.controller.pause().stop();
        // containsAll ignores order, so this checks only that each step reached YSDKApi, not the
        // sequence.
        assertTrue(logs("YSDKApi").containsAll(List.of("onResume Worldship", "onPause Worldship", "onStop Worldship", "stopPay")));
    }

    @Test
    public void luaHearsPauseAndResumeOnlyAfterSetLuaInit() {
        launch();
        this.controller.pause().resume();
        // Before setLuaInit, pause and resume send nothing to Lua. After it, each one calls its
        // Lua function with argument "1".
        assertEquals(List.of(), logs("Cocos2dxLuaJavaBridge"));
        Worldship.setLuaInit();
        this.controller.pause().resume();
        assertEquals(List.of("gameOnPause(\"1\")", "gameOnResume(\"1\")"), logs("Cocos2dxLuaJavaBridge"));
    }

    @Test
    public void turnToPageOpensTheBrowser() {
        Worldship activity = launch();
        // The URL goes to an external ACTION_VIEW activity, not to the in-game web view.
        Worldship.turnToPage("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void openWebviewShowsThePage() {
        launch();
        // The web view sits in m_topLayout, which sits in m_webLayout. It is sized 620 by 472
        // times the scale factors, so at scale 1.0 it is 620 by 472 pixels.
        Worldship.openWebview("https://example.com/notice");
        WebView view = Worldship.m_webView;
        assertEquals(Worldship.m_topLayout, view.getParent());
        assertEquals(Worldship.m_webLayout, Worldship.m_topLayout.getParent());
        assertEquals((int)(Worldship.m_scaleX * 620.0F), Worldship.m_lytp.width);
        assertEquals((int)(Worldship.m_scaleY * 472.0F), Worldship.m_lytp.height);
        assertEquals("https://example.com/notice", shadowOf(view).getLastLoadedUrl());
        // A loading dialog stays up until the client's onPageFinished runs; the test calls it by
        // hand to stand for the page finishing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/notice");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void whiteBackgroundMarkerCountsOnlyAfterIndexZero() {
        launch();
        // The marker is cut from the URL and turns the background white only when it is found past
        // index 0. Here it ends the string, so everything before it is loaded.
        Worldship.openWebview("https://example.com/a?WebViewWhiteBG");
        assertEquals(0xFFFFFFFF, shadowOf(Worldship.m_webView).getBackgroundColor());
        assertEquals("https://example.com/a?", shadowOf(Worldship.m_webView).getLastLoadedUrl());
        // At index 0 the marker is neither removed nor acted on, so the background stays 0, which
        // is transparent, and the URL loads as given.
        Worldship.openWebview("WebViewWhiteBGhttps://example.com/b");
        assertEquals(0, shadowOf(Worldship.m_webView).getBackgroundColor());
        assertEquals("WebViewWhiteBGhttps://example.com/b", shadowOf(Worldship.m_webView).getLastLoadedUrl());
    }

    @Test
    public void telLinksAreSwallowedAndOtherLinksLoadInTheView() {
        launch();
        Worldship.openWebview("https://example.com/notice");
        WebView view = Worldship.m_webView;
        // Both calls return true, so the client handles every link itself: a tel: link is dropped
        // and the last URL stays the same, while other links load in the same view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals("https://example.com/notice", shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void openHelpViewIsWiderAndBelowCenter() {
        launch();
        // The help view uses a width of 870 and a top margin of 2, each scaled the same way as
        // openWebview's size, and it goes into the same layouts.
        Worldship.openHelpView("https://example.com/help");
        assertEquals((int)(Worldship.m_scaleX * 870.0F), Worldship.m_lytp.width);
        assertEquals((int)(Worldship.m_scaleY * 2.0F), Worldship.m_lytp.topMargin);
        assertEquals("https://example.com/help", shadowOf(Worldship.m_webView).getLastLoadedUrl());
        assertEquals(Worldship.m_webLayout, Worldship.m_topLayout.getParent());
    }

    @Test
    public void removeWebViewClosesThePage() {
        launch();
        Worldship.openWebview("https://example.com/notice");
        // Teardown dismisses the dialog and nulls it, empties the web layout, detaches the web
        // view and returns focus to the GL view.
        Worldship.removeWebView();
        assertNull(Worldship.m_dialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, Worldship.m_webLayout.getChildCount());
        assertNull(Worldship.m_webView.getParent());
        assertTrue(Worldship.getGLSurfaceView().hasFocus());
    }

    @Test
    public void playVideoCallsLuaBackOnce() {
        Worldship activity = launch();
        // Starts VideoActivity for a result with request code 1.
        Worldship.playVideo4Android("https://example.com/intro.mp4", "skip_btn");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // Paused by hand, as the game would be while the video activity covers it.
        this.controller.pause();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        assertTrue(logs("YSDKApi").contains("onResume VideoActivity"));
        RelativeLayout layout = (RelativeLayout)((ViewGroup)video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/intro.mp4", shadowOf((VideoView)layout.getChildAt(0)).getVideoURIString());
        ImageView skip = (ImageView)layout.getChildAt(1);
        assertNotNull(skip.getDrawable());
        // After completion and two clicks on the skip image the activity is finishing. Repeating
        // these steps must not add a second callback, which the single-entry list below checks.
        video.onCompletion(null);
        skip.performClick();
        skip.performClick();
        assertTrue(video.isFinishing());
        // Result code 0 with no data is delivered before resume, and a further pause and resume
        // follows, yet movieCallBack("1") is logged exactly once.
        shadowOf(activity).receiveResult(started.intent, 0, null);
        this.controller.resume();
        this.controller.pause().resume();
        assertEquals(List.of("movieCallBack(\"1\")"), logs("Cocos2dxLuaJavaBridge"));
    }

    @Test
    @SuppressWarnings("removal")
    public void restartSetsAnAlarmThatLaunchesTheGameAgain() {
        launch();
        // System.exit inside restart would end the test JVM. A SecurityManager that allows every
        // permission but throws on exit turns the exit into an exception that carries the status.
        // Setting one at run time is deprecated for removal, hence the suppression, and newer JDKs
        // refuse it unless it is allowed at startup.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        long before = System.currentTimeMillis();
        try {
            Worldship.restart();
            fail("restart() did not exit");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // Removed in finally, so later tests run without the exit trap even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm is set about 100 ms after the call. Bounding it by the clock before and after
        // restart allows for the time spent inside the call.
        assertTrue(alarm.triggerAtTime >= before + 100 && alarm.triggerAtTime <= System.currentTimeMillis() + 100);
        alarms().fireAlarm(alarm);
        // Firing only queues the broadcast; idling the main looper delivers it to RestartReceiver,
        // which starts Worldship in a new task.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(context()).getNextStartedActivity();
        assertEquals(Worldship.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void sendShowsThePushAndCancelRemovesIt() {
        launch();
        // Id 3001 takes the delay path, so 60 means seconds from now, and the hour and minute
        // zeros are not used.
        Worldship.send("Your fleet is back", 3001, 60, 0, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        alarms().fireAlarm(alarm);
        // Idling delivers the broadcast to PushReceiver, which posts the notification under the
        // same id 3001.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager)context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(3001);
        assertEquals("Worldship", shadowOf(notification).getContentTitle());
        assertEquals("Your fleet is back", shadowOf(notification).getContentText());
        // The icon travels through the alarm as a string extra and is parsed back into this
        // resource id.
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Worldship.class.getName(), tap.getComponent().getClassName());
        // cancel takes the id given to send, which PushReceiver also used as the notification id.
        Worldship.cancel(3001);
        assertNull(shadowOf(nm).getNotification(3001));
    }

    @Test
    public void sendPicksTheTimeByIdRange() {
        launch();
        Calendar midnight = Calendar.getInstance();
        // Setting HOUR_OF_DAY to 24 on a lenient Calendar rolls over to 00:00 of the next day, the
        // moment send is expected to compute for hour 24.
        midnight.set(Calendar.HOUR_OF_DAY, 24);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Id 1001 uses only the hour, so minute 30 is ignored and the alarm lands at midnight.
        Worldship.send("at clock", 1001, 60, 24, 30);
        assertEquals(midnight.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
        // Id 2001 uses the hour and the minute: midnight plus 30 × 60 × 1000 = 1,800,000 ms.
        Worldship.send("at clock and minute", 2001, 60, 24, 30);
        assertEquals(midnight.getTimeInMillis() + 30 * 60 * 1000, alarms().getNextScheduledAlarm().triggerAtTime);
        long before = System.currentTimeMillis();
        // Id 3001 ignores the hour and minute and waits 60 s, so the trigger falls 60,000 ms after
        // the call, bounded by the clock on both sides.
        Worldship.send("after delay", 3001, 60, 24, 30);
        long delayed = alarms().getNextScheduledAlarm().triggerAtTime;
        assertTrue(delayed >= before + 60000 && delayed <= System.currentTimeMillis() + 60000);
        // Hour 0 and 0:00 today are already past, so ids 1002 and 2002 schedule nothing.
        // getNextScheduledAlarm above removed the earlier three alarms, so an empty queue proves
        // it.
        Worldship.send("hour passed", 1002, 60, 0, 0);
        Worldship.send("minute passed", 2002, 60, 0, 0);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void deviceAndAppFacts() {
        launch();
        assertEquals("Worldship", Worldship.getApplicationName());
        // A UUID in standard text form has 36 characters: 32 hex digits and 4 hyphens.
        assertEquals(36, Worldship.getUUID().length());
        assertEquals(android.os.Build.MODEL, Worldship.getDeviceName());
        assertEquals(android.os.Build.MANUFACTURER, Worldship.getDeviceManufacturer());
        assertEquals(android.os.Build.BRAND, Worldship.getDeviceBrand());
        assertEquals(android.os.Build.VERSION.RELEASE, Worldship.getAndroidVersion());
        assertNotNull(Worldship.GetAndroidID());
        assertEquals("02:00:00:00:00:00", Worldship.getMacAddress());
        assertEquals(1, Worldship.getVersionCodeNum());
    }

    @Test
    public void userDeviceIdFallsBackToTheEncodedMac() {
        launch();
        TelephonyManager tm = (TelephonyManager)context().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("86012345678901");
        // Without READ_PHONE_STATE the device id is not used, so the MAC is returned URL-encoded,
        // with each colon as %3A.
        assertEquals("02%3A00%3A00%3A00%3A00%3A00", Worldship.getUserDeviceId());
        shadowOf(context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("86012345678901", Worldship.getUserDeviceId());
        // An empty device id counts as missing, so the encoded MAC is returned again.
        shadowOf(tm).setDeviceId("");
        assertEquals("02%3A00%3A00%3A00%3A00%3A00", Worldship.getUserDeviceId());
    }

    @Test
    public void requestPermisAsksOnlyForWhatIsNotGranted() {
        Worldship activity = launch();
        assertTrue(Worldship.isNeedPermission());
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // Permissions are joined by "|". Ones already granted are dropped, so only
        // READ_PHONE_STATE is requested, with request code 0.
        Worldship.requestPermis(Manifest.permission.ACCESS_WIFI_STATE + "|" + Manifest.permission.READ_PHONE_STATE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), List.of(request.requestedPermissions));
        // Result 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. Each result logs one line
        // under permissionCheck, and the last two lines are checked.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {0});
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {-1});
        List<String> logged = logs("permissionCheck");
        assertEquals(List.of("permission allow", "permission refuse"), logged.subList(logged.size() - 2, logged.size()));
    }

    @Test
    public void backKeyIsSwallowedAndOtherKeysGoOn() {
        Worldship activity = launch();
        // Both the down and the up event of the back key are consumed, so the activity does not
        // finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // The dialer key mode makes Activity's own onKeyDown start a dial for a digit key.
        ReflectionHelpers.setField(activity, "mDefaultKeyMode", Worldship.DEFAULT_KEYS_DIALER);
        // Setting the mode field directly skips the text buffer that setDefaultKeyMode would
        // create, and Activity.onKeyDown appends digits to that buffer, so it is set here as well.
        ReflectionHelpers.setField(activity, "mDefaultKeySsb", new SpannableStringBuilder());
        // A true result and a dial intent show that a key other than back reaches Activity's own
        // handler.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1)));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void newIntentsGoToYsdk() {
        launch();
        // Both activities pass new intents to YSDKApi.handleIntent. The check matches
        // Intent.toString, which a fresh intent with the same action reproduces.
        this.controller.newIntent(new Intent("ysdk.worldship"));
        Intent video = new Intent(context(), VideoActivity.class).putExtra("url", "https://example.com/intro.mp4");
        Robolectric.buildActivity(VideoActivity.class, video).setup().newIntent(new Intent("ysdk.video"));
        List<String> handled = logs("YSDKApi");
        assertTrue(handled.contains("handleIntent " + new Intent("ysdk.worldship")));
        assertTrue(handled.contains("handleIntent " + new Intent("ysdk.video")));
    }
}
