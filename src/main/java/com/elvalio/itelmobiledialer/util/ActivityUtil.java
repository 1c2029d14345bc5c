/*
 * Holds a static flag that onActivityResumed sets true; nothing here sets it back.
 */
package com.elvalio.itelmobiledialer.util;

public final class ActivityUtil {

    public static boolean resumed;

    public static void onActivityResumed() {
        resumed = true;
    }
}
