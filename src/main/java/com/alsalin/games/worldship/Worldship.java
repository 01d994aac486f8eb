/*
 * Hosts the Cocos2d-x game: it loads the native "game" library, holds a screen-bright wake lock
 * while in front, and offers static entry points that run through the static instance. These cover
 * web views laid over the GL surface, video playback, timed notification broadcasts, restart,
 * permission requests and device details. openWebview and openHelpView share m_lytp, m_webView,
 * m_topLayout and m_dialog, and removeWebView takes down what they built. For video,
 * playVideo4Android starts VideoActivity with request code 1, onActivityResult sets isVideoBack,
 * and the next onResume calls the Lua movieCallBack once.
 */
package com.alsalin.games.worldship;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.tencent.ysdk.api.YSDKApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Worldship extends Cocos2dxActivity {
    /**
     * Set in onCreate and set to null by restart just before the process exits; almost every
     * static method dereferences it without a check.
     */
    public static Worldship instance;
    /**
     * The URL most recently passed to turnToPage, openWebview or openHelpView; openWebview may
     * replace it with the URL minus its background marker.
     */
    public static String m_urlStr;
    public static WebView m_webView = null;
    public static ProgressDialog m_dialog = null;
    public static FrameLayout m_webLayout = null;
    public static LinearLayout m_topLayout = null;
    public static FrameLayout.LayoutParams m_lytp = null;
    /**
     * Display width divided by 1136 and height divided by 640. Web view sizes are multiplied by
     * these, so on a 2272x1280 display both are 2.0.
     */
    public static float m_scaleX;
    public static float m_scaleY;
    /**
     * Only ever set to true in this class. That is why onResume also checks isInit: without it,
     * every later resume would call movieCallBack again.
     */
    public static Boolean isVideoBack = false;
    public Cocos2dxGLSurfaceView mGLSurfaceView;
    private static NotificationManager nm;
    private static AlarmManager am;
    public static String app_name;
    private static String package_name;
    private PowerManager.WakeLock mWakeLock;
    public static TencentHelper tencentHelper;
    /**
     * Cleared by playVideo4Android and set by onResume just before movieCallBack runs, which
     * limits the callback to once per video.
     */
    private Boolean isInit = false;
    /**
     * Set through setLuaInit. Until then onPause and onResume do not call the Lua gameOnPause and
     * gameOnResume functions.
     */
    private Boolean luaInit = false;
    /**
     * Holds the last "|"-separated permission string passed to requestPermis and its split form.
     */
    private static String[] REQUEST_PERMISSION = new String[0];
    private static String REQUEST_PERMISSION_KEEP = null;

    static {
        // Runs when the class is first initialized, so the native library is loaded before any
        // instance of the activity exists.
        System.loadLibrary("game");
    }

    public Worldship() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // The screen-bright wake lock is released in onPause and acquired again in onResume.
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
        this.mWakeLock.acquire();
        // onActivityResult forwards results through this static field, while the other lifecycle
        // methods go through TencentHelper.instance.
        tencentHelper = new TencentHelper(this);
        m_webLayout = new FrameLayout(this);
        // All web views share these layout params. openWebview and openHelpView resize them in
        // place, and the gravity centers the view.
        m_lytp = new FrameLayout.LayoutParams(100, 100);
        m_lytp.gravity = Gravity.CENTER;
        // Added on top of the content Cocos2dxActivity has already set up, so web views appear
        // over the game view.
        this.addContentView(m_webLayout, m_lytp);
        Display disp = this.getWindowManager().getDefaultDisplay();
        float dwid = disp.getWidth();
        float dhei = disp.getHeight();
        // Example: a 1920x1080 display gives m_scaleX 1920/1136 ≈ 1.69 and m_scaleY 1080/640 =
        // 1.6875.
        m_scaleX = dwid / 1136.0F;
        m_scaleY = dhei / 640.0F;
        Log.d("Worldship", "width:" + dwid + ", height:" + dhei + ", scaleX:" + m_scaleX);
        //高分辨率的手机进行处理  
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full screen including system bars, while getWidth above
        // reports only the area left to the app. A wider real width therefore means bars take
        // horizontal space.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int widthPixel = dm.widthPixels;
        int heightPixel = dm.heightPixels;
        Log.d("Worldship", "widthPixel = " + widthPixel + ",heightPixel = " + heightPixel);
        if (widthPixel > dwid) {
            int barHeight = 0;
            Resources resources = this.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                barHeight = barHeight + resources.getDimensionPixelSize(resourceId);
            }
            resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                barHeight = barHeight + resources.getDimensionPixelSize(resourceId);
            }
            // Twice the sum of the navigation bar height and the status bar height is taken off
            // the real width. Example: real width 2340, bars 130 and 80: 2340 − 420 = 1920, so
            // m_scaleX becomes 1920/1136 ≈ 1.69.
            widthPixel= widthPixel - barHeight * 2;
            m_scaleX = widthPixel / 1136.0F;
        }
        Log.d("Worldship", "widthPixel: " + widthPixel + " ,scaleX: " + m_scaleX);
        //推送消息
        nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notifications posted earlier each time the activity is created.
        nm.cancelAll();
        am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        // Needs instance, which is set at the top of onCreate. send puts both names into every
        // broadcast it schedules.
        app_name = getApplicationName();
        package_name = this.getPackageName();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("WorldShip", "test ########################################################################## worldship intent");
        YSDKApi.handleIntent(intent);
    }

    public void onPause() {
        if (this.luaInit) {
            Log.d("onPause", "call lua gameOnPause");
            // Lua is told about the pause before super.onPause runs.
            TencentHelper.callLuaGlobalFuncOnGlThread("gameOnPause", "1");
        }

        super.onPause();
        TencentHelper.instance.onPause(this);
        if (this.mWakeLock != null) {
            this.mWakeLock.release();
            // Nulling the lock is how onResume knows it has to create and acquire a new one.
            this.mWakeLock = null;
        }

    }

    public void onResume() {
        super.onResume();
        TencentHelper.instance.onResume(this);
        if (this.mWakeLock == null) {
            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
            this.mWakeLock.acquire();
        }

        // Calls the focus handler on each resume, which hides the system bars again.
        this.onWindowFocusChanged(true);

        // Runs only after a video has returned (or been bypassed) and only if isInit was reset by
        // playVideo4Android.
        if (isVideoBack && !this.isInit) {
            this.isInit = true;
            TencentHelper.callLuaGlobalFuncOnGlThread("movieCallBack", "1");
        }

        if (this.luaInit) {
            TencentHelper.callLuaGlobalFuncOnGlThread("gameOnResume", "1");
        }

    }

    static public String getApplicationName() {
        // Reads the label's string resource id from the application info and resolves it.
        int stringId = instance.getApplicationContext().getApplicationInfo().labelRes;
        return instance.getApplicationContext().getString(stringId);
    }

    static public String getUUID() {
        // Returns a new random value on every call; nothing is stored.
        return UUID.randomUUID().toString();
    }

    static public String getDeviceName() {
        return Build.MODEL;
    }

    //在浏览器中打开链接
    public static void turnToPage(String url) {
        m_urlStr = url;
        instance.runOnUiThread(new Runnable() {
            public void run() {
                Uri uri = Uri.parse(Worldship.m_urlStr);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Hands the URL to whatever activity handles ACTION_VIEW for it. The URL is read
                // from the static field when the runnable runs.
                Worldship.instance.startActivity(intent);
            }
        });
    }

    public static void openWebview(final String url) {
        m_urlStr = url;
        instance.runOnUiThread(new Runnable() {
            public void run() {
                String key = "WebViewWhiteBG";
                // The marker must appear after the first character. For example,
                // "a/bWebViewWhiteBG" loads "a/b" on a white background, and without the marker
                // the background is transparent.
                int whiteIndex = url.indexOf(key);
                if (whiteIndex > 0) {
                    Worldship.m_urlStr = url.replace(key, "");
                }

                // The shared container params are resized to 620x472 scaled with a small upward
                // offset. With both scales at 2.0 that gives 1240x944 and a top margin of −10.
                Worldship.m_lytp.leftMargin = 0;
                Worldship.m_lytp.topMargin = (int)(Worldship.m_scaleY * -5.0F);
                Worldship.m_lytp.width = (int)(Worldship.m_scaleX * 620.0F);
                Worldship.m_lytp.height = (int)(Worldship.m_scaleY * 472.0F);

                Worldship.m_webView = new WebView(Worldship.instance);
                Worldship.m_webView.getSettings().setJavaScriptEnabled(true);
                Worldship.m_webView.getSettings().setSupportZoom(true);
                Worldship.m_webView.getSettings().setBuiltInZoomControls(true);
                if (whiteIndex > 0) {
                    Worldship.m_webView.setBackgroundColor(Color.rgb(255, 255, 255));
                } else {
                    Worldship.m_webView.setBackgroundColor(Color.TRANSPARENT);
                }

                Worldship.m_webView.clearCache(true);
                // The initial scale is a percentage that follows m_scaleX, for example 200 when
                // m_scaleX is 2.0.
                Worldship.m_webView.setInitialScale((int)(100.0F * Worldship.m_scaleX));
                Worldship.m_webView.loadUrl(Worldship.m_urlStr);
                // This dialog stays up until onPageFinished dismisses it or removeWebView runs.
                Worldship.m_dialog = ProgressDialog.show(Worldship.instance, null, "页面加载中，请稍后..");
                Worldship.m_webView.requestFocus();
                Worldship.m_webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        Worldship.m_dialog.dismiss();
                    }

                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true for every URL keeps navigation inside this view. Links
                        // containing "tel:" are neither loaded here nor passed on.
                        if (url.indexOf("tel:") < 0) {
                            view.loadUrl(url);
                        }

                        return true;
                    }
                });
                // The web view is wrapped in a vertical LinearLayout. That wrapper is what
                // removeWebView takes out of m_webLayout.
                Worldship.m_topLayout = new LinearLayout(Worldship.instance);
                Worldship.m_topLayout.setOrientation(LinearLayout.VERTICAL);
                Worldship.m_topLayout.addView(Worldship.m_webView);
                Worldship.m_webLayout.addView(Worldship.m_topLayout);
            }
        });
    }

    public static void openHelpView(final String url) {
        m_urlStr = url;
        instance.runOnUiThread(new Runnable() {
            public void run() {
                // Same flow as openWebview, but wider (870 scaled), placed slightly lower, always
                // transparent, and with no initial scale or marker handling.
                Worldship.m_lytp.leftMargin = 0;
                Worldship.m_lytp.topMargin = (int)(Worldship.m_scaleY * 2.0F);
                Worldship.m_lytp.width = (int)(Worldship.m_scaleX * 870.0F);
                Worldship.m_lytp.height = (int)(Worldship.m_scaleY * 472.0F);
                Worldship.m_webView = new WebView(Worldship.instance);
                Worldship.m_webView.getSettings().setJavaScriptEnabled(true);
                Worldship.m_webView.getSettings().setSupportZoom(true);
                Worldship.m_webView.getSettings().setBuiltInZoomControls(true);
                Worldship.m_webView.setBackgroundColor(Color.TRANSPARENT);
                Worldship.m_webView.clearCache(true);
                Worldship.m_webView.loadUrl(Worldship.m_urlStr);
                Worldship.m_dialog = ProgressDialog.show(Worldship.instance, null, "页面加载中，请稍后..");
                Worldship.m_webView.requestFocus();
                Worldship.m_webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        Worldship.m_dialog.dismiss();
                    }

                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.indexOf("tel:") < 0) {
                            view.loadUrl(url);
                        }

                        return true;
                    }
                });
                Worldship.m_topLayout = new LinearLayout(Worldship.instance);
                Worldship.m_topLayout.setOrientation(LinearLayout.VERTICAL);
                Worldship.m_topLayout.addView(Worldship.m_webView);
                Worldship.m_webLayout.addView(Worldship.m_topLayout);
            }
        });
    }

    //移除webview
    public static void removeWebView() {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                // Focus goes back to the GL view so the game gets key input again once the page
                // closes.
                Worldship.getGLSurfaceView().requestFocus();
                if (null != Worldship.m_dialog) {
                    Worldship.m_dialog.dismiss();
                }

                // The dialog reference is cleared whether or not one was showing.
                Worldship.m_dialog = null;
                if (null != Worldship.m_topLayout) {
                    Worldship.m_webLayout.removeView(Worldship.m_topLayout);
                    Worldship.m_topLayout.destroyDrawingCache();
                }

                if (null != Worldship.m_webView) {
                    Worldship.m_topLayout.removeView(Worldship.m_webView);
                    // destroy frees the web view's resources once it is detached.
                    Worldship.m_webView.destroy();
                }
            }
        });
    }

    public static void playVideo4Android(String url, String skipName) {
        // Clearing isInit lets the onResume after the video's return call movieCallBack.
        instance.isInit = false;
        if (Build.VERSION.SDK_INT >= 14) {
            Intent intent = new Intent(instance, VideoActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("skip", skipName);
            // Request code 1 is the value onActivityResult checks to set isVideoBack.
            instance.startActivityForResult(intent, 1);
        } else {
            // On API levels below 14 no video is shown, and the game is told straight away that
            // the movie is done.
            isVideoBack = true;
            instance.isInit = true;
            TencentHelper.callLuaGlobalFuncOnGlThread("movieCallBack", "1");
        }
    }

    public static void restart() {
        // An RTC alarm 100 ms ahead broadcasts to RestartReceiver. The alarm is held by
        // AlarmManager, so it still fires after System.exit ends the process.
        Intent intent = new Intent(instance, RestartReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MILLISECOND, 100);
        AlarmManager manager = (AlarmManager)instance.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        // Dropping instance before exit means static calls that arrive afterwards fail fast
        // instead of using a dead activity.
        instance = null;
        System.exit(0);
    }

    public static void setLuaInit() {
        if (instance != null) {
            // Without an instance the flag cannot be set, so calls made before onCreate have no
            // effect.
            instance.luaInit = true;
        }

    }

    private static boolean detectOpenGLES20() {
        ActivityManager am = (ActivityManager)instance.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 131072;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code counts, so a finished video and a skipped one are treated the same.
        // Every request code, 1 included, is then passed to the helper.
        if (requestCode == 1) {
            isVideoBack = true;
        }

        tencentHelper.onActivityResult(requestCode, resultCode, data);
    }

    protected void onStart() {
        // Payment setup runs before super.onStart, and onStop stops it before forwarding, so the
        // two calls bracket each visible period.
        TencentHelper.initPay();
        super.onStart();
    }

    protected void onStop() {
        TencentHelper.stopPay();
        TencentHelper.instance.onStop(this);
        super.onStop();
    }

    protected void onRestart() {
        super.onRestart();
        TencentHelper.instance.onRestart(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        TencentHelper.instance.onDestroy(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for back without calling super skips the default back handling, so the
        // key does not close the game.
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
    }

    //添加推送
    public static void send(String msg, int id, int delay, int clock, int minite) {
        // Builds the broadcast that the alarm will deliver. The id also sets the schedule: id /
        // 1000 picks the mode.
        Intent intent = new Intent("TUISONG_YYB");
        intent.putExtra("msg", msg);
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("app_name", app_name);
        intent.putExtra("package_name", package_name);
        intent.putExtra("icon", String.valueOf(R.drawable.icon));
        // Example: id 1005 gives 1 (today at clock:00), id 2003 gives 2 (today at clock:minite),
        // and id 42 or 3001 gives another value (delay seconds from now).
        int scheduleType = id / 1000;
        Calendar calendar;
        PendingIntent pi;
        if (scheduleType == 1) {
            // id is the request code and FLAG_UPDATE_CURRENT is set, so sending the same id again
            // updates the extras of the existing PendingIntent, and AlarmManager.set then replaces
            // its earlier alarm.
            pi = PendingIntent.getBroadcast(instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, clock);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A time already past today is skipped, not moved to tomorrow. Example: clock 8 while
            // it is 09:30 sets no alarm.
            if (System.currentTimeMillis() <= calendar.getTimeInMillis()) {
                am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
            }
        } else if (scheduleType == 2) {
            pi = PendingIntent.getBroadcast(instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, clock);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // MINUTE is set twice, and the final value is minite.
            calendar.set(Calendar.MINUTE, minite);
            if (System.currentTimeMillis() <= calendar.getTimeInMillis()) {
                am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
            }
        } else {
            pi = PendingIntent.getBroadcast(instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // clock and minite are ignored here, and delay may be zero, which fires at once.
            calendar.add(Calendar.SECOND, delay);
            am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
        }

    }

    public static void cancel(int id) {
        // Removes a posted notification with this id through NotificationManager; no alarm is
        // changed here.
        nm.cancel(id);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        this.mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil sizes: RGB 5-6-5 with no alpha,
        // a 16-bit depth buffer and an 8-bit stencil buffer.
        this.mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return this.mGLSurfaceView;
    }

    public static Cocos2dxGLSurfaceView getGLSurfaceView() {
        return instance.mGLSurfaceView;
    }

    public static String getUserDeviceId() {
        String deviceId = "";

        try {
            //先判断是否有权限
            int resultCode = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
            if (resultCode == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager)instance.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
                Log.d("Worldship", "getUserDeviceId deviceId " + deviceId);
            }

            // The Wi-Fi MAC address is used when READ_PHONE_STATE is not granted, or when it is
            // granted but the device id is null or empty.
            if (((resultCode == PackageManager.PERMISSION_GRANTED) && ((deviceId == null) || "".equals(deviceId)))
                    || (resultCode != PackageManager.PERMISSION_GRANTED)) {
                WifiManager wifi = (WifiManager)instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                deviceId = wifi.getConnectionInfo().getMacAddress();  //获取mac地址
                Log.d("Worldship", "getUserDeviceId mac " + deviceId);
            }
        } catch (Exception e) {
            Log.d("Worldship", "getUserDeviceId error");
            e.printStackTrace();
        }

        Log.d("Worldship", "result " + deviceId);
        // String.valueOf turns a null id into the text "null", which is then URL-encoded.
        return URLEncoder.encode(String.valueOf(deviceId));
    }

    //获得版本号
    public static int getVersionCodeNum() {
        try {
            // Any failure to read package info gives 0.
            PackageInfo pinfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            return pinfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    //是否需要请求权限
    public static boolean isNeedPermission() {
        // Runtime permission requests apply from API level 23, so older levels report false.
        if(Build.VERSION.SDK_INT >= 23) {
            return true;
        }
        return false;
    }

    //请求处理结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // -1: 全部允许, 1: 被拒绝且不再询问, 0: 被拒绝
        int mustAllow = -1;
        // An empty result (the request was interrupted) does nothing. The loop stops at the first
        // denied permission that will no longer be asked for; a plain denial can still be
        // overwritten by a later one. The outcome is only logged.
        if(grantResults.length > 0) {
            for(int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    String one = permissions[i];
                    mustAllow = !instance.shouldShowRequestPermissionRationale(one) ? 1 : 0;
                    if(mustAllow == 1) {
                        break;
                    }
                }
            }

            if(mustAllow < 0) {
                Log.i("permissionCheck", "permission allow");
            } else {
                //用户拒绝
                Log.i("permissionCheck", "permission refuse");
            }
        }
    }

    //请求权限,调用随时调用这个权限
    public static void requestPermis(String permessionArray) {
        if (isNeedPermission()) {
            REQUEST_PERMISSION_KEEP = permessionArray;
            // The pipe is escaped because split takes a regular expression.
            // "android.permission.CAMERA|android.permission.RECORD_AUDIO" gives two entries, and
            // only those not yet granted are requested, with request code 0.
            REQUEST_PERMISSION = permessionArray.split("\\|");
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < REQUEST_PERMISSION.length; i++) {
                int checkInt = ContextCompat.checkSelfPermission(getContext(), REQUEST_PERMISSION[i]);
                if (checkInt != PackageManager.PERMISSION_GRANTED) {
                    list.add(REQUEST_PERMISSION[i]);
                }
                Log.d("permissionCheck", "permissionCheck |" + checkInt + "|checkInfo|" + REQUEST_PERMISSION[i]);
            }
            if (!list.isEmpty()) {
                Log.d("permissionCheck", "request |" + list.toArray(new String[list.size()]));
                instance.requestPermissions(list.toArray(new String[list.size()]), 0);
            }
        }
    }

    /**
     * Each time the window gains focus the bars are hidden again, after dialogs or other apps may
     * have shown them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideBottomUIMenu();
        }
    }

    /**
     * Picks a visibility flag value by API level: one for 12 to 18, another for 19 and up, and
     * none below 12.
     */
    protected void hideBottomUIMenu()
    {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            Log.d("hideBottomUIMenu", "11 - 19");
            this.getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Log.d("hideBottomUIMenu", ">= 19");
            this.getWindow().getDecorView().setSystemUiVisibility(5894);
        } else {
            Log.d("hideBottomUIMenu", "<= 11");
        }

    }

    //获得设备制造商
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    //获得设备品牌
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    //获得安卓版本号
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    //获得Android_ID
    public static String GetAndroidID() {
        // The fallback value is not stored, so in that case each call returns a different id.
        String androidId = Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Android ID 在某些设备可能为 null 或 "9774d56d682e549c"
        if (androidId == null || "9774d56d682e549c".equals(androidId)) {
            // fallback：使用 UUID 或随机生成
            androidId = UUID.randomUUID().toString();
        }
        return androidId;
    }

    //获得Mac_Address
    public static String getMacAddress() {
        try {
            WifiManager wifiManager = (WifiManager) instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // Returns whatever the connection info reports; the two placeholder strings below
                // are only for a missing manager or an exception.
                return wifiManager.getConnectionInfo().getMacAddress();
            }
            return "未知 MAC 地址";
        } catch (Exception e) {
            return "无法获取 MAC 地址";
        }
    }

    //获得IMEI
    private static String getIMEI(Context context) {
        // From Android 10 a placeholder text is returned without querying the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "Android 10+ 无法获取 IMEI";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getDeviceId(); // 需要 READ_PHONE_STATE 权限
            }
            return "无法获取 IMEI";
        } catch (SecurityException e) {
            return "无权限获取 IMEI";
        }
    }
}
