// Stand-in for Tencent's YSDK (sign-in and billing), which is not rebuilt here. Each call is only
// logged; there is no billing, so the pay side always stays unpaid.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class YSDKApi {
    private static final String TAG = "YSDKApi";

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getLocalClassName());
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getLocalClassName());
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop " + activity.getLocalClassName());
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy " + activity.getLocalClassName());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
    }

    public static void handleIntent(Intent intent) {
        Log.d(TAG, "handleIntent " + intent);
    }

    public static void initPay() {
        Log.d(TAG, "initPay: no billing here, unpaid");
    }

    public static void stopPay() {
        Log.d(TAG, "stopPay");
    }
}
