// Stand-in for the Cocos2d-x script engine's bridge, which is not rebuilt here: evalString logs the
// script it is given, so a run can read what reached the scripts.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
