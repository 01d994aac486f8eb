/*
 * Forwards the activities' lifecycle and result callbacks to YSDKApi one to one, starts and stops
 * its pay side, and lets Java code call a global Lua function with one string argument. The
 * constructor stores itself in the static instance, which the static Lua call then reads, so a
 * TencentHelper must be built before callLuaGlobalFuncOnGlThread runs.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.api.YSDKApi;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The one bridge from the activities to YSDK and to the game's Lua.
 */
public class TencentHelper {
    /**
     * The most recently constructed helper wins; until one is built this is null, and the Lua call
     * would throw a NullPointerException.
     */
    public static TencentHelper instance;
    private Activity mActivity;

    public TencentHelper(Activity activity) {
        this.mActivity = activity;
        instance = this;
    }

    // Lua runs on the engine's GL thread.
    public static void callLuaGlobalFuncOnGlThread(final String function, final String arg) {
        ((Cocos2dxActivity)instance.mActivity).runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, arg);
            }
        });
    }

    public static void initPay() {
        YSDKApi.initPay();
    }

    public static void stopPay() {
        YSDKApi.stopPay();
    }

    public void onResume(Activity activity) {
        YSDKApi.onResume(activity);
    }

    public void onRestart(Activity activity) {
        YSDKApi.onRestart(activity);
    }

    public void onPause(Activity activity) {
        YSDKApi.onPause(activity);
    }

    public void onStop(Activity activity) {
        YSDKApi.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        YSDKApi.onDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
}
