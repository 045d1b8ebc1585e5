/*
 * Reports whether the screen has a notch by asking each vendor-specific check in turn and treating
 * any positive answer as a notch. The Huawei and Vivo checks load system classes by name and call
 * them through reflection, so a missing class or method simply counts as no notch.
 */
package com.quavovo.dialog;

import android.content.Context;

import com.ralberen.common.util.StatusBarCompat;

import java.lang.reflect.Method;

class DialogCompat {

    public static boolean isBangs(Context context) {
        boolean hasNotch = false;
        try {
            // Stops at the first check that returns true; an exception from any of them leaves the
            // result false.
            if (hasNotchInHuawei(context) || hasNotchInOppo(context) || hasNotchInVivo(context) || StatusBarCompat.hasNotchInMIUI(context)) {
                hasNotch = true;
            }
        } catch (Exception e) {
        }
        return hasNotch;
    }


    private static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");

            if (get != null) {
                // A null result would fail on unboxing, be caught, and leave false.
                ret = (Boolean)get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    private static boolean hasNotchInOppo(Context context) {

        // Not guarded here, so a failure reaches the catch in isBangs.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchInVivo(Context context) {
        boolean ret = false;

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");

            Method[] methodGets = FtFeature.getDeclaredMethods();
            if (methodGets != null) {
                for (int i = 0; i < methodGets.length; i++) {
                    if (methodGets[i] != null) {
                        String methodName = methodGets[i].getName();

                        // Matching by name avoids needing parameter types; only the first match is
                        // invoked.
                        if (methodName.equalsIgnoreCase("isFeatureSupport")) {

                            // 0x20 is the feature flag passed to FtFeature.isFeatureSupport
                            ret = (Boolean)methodGets[i].invoke(FtFeature, 0x00000020);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return ret;
    }
}
