/*
 * Shows the soft keyboard for the given view or hides it using the view's window token, and does
 * nothing when no input method service is available.
 */
package com.zenlatra.texter.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class KeyboardUtil {
    public static void showKeyboard(Context ctx, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (show) {
                imm.showSoftInput(view, 0);
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
