// Stand-in for the Cocos2d-x engine's Lua bridge. There is no Lua here: it logs the call it would make.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d("Cocos2dxLuaJavaBridge", luaFunctionName + "(\"" + value + "\")");
    }
}
