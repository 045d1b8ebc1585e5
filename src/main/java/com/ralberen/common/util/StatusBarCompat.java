/*
 * Adjusts how the window draws its status and navigation bars (icon shade, bar colors, cutout
 * layout) and detects display cutouts through vendor-specific classes, fields and system
 * properties reached by reflection. The public light-mode methods first try
 * MIUISetStatusBarLightMode and then FlymeSetStatusBarLightMode, stopping at the first that
 * returns true, and otherwise fall back to standard system UI visibility flags on API 23 and
 * above. setupBangsFullScreen asks isBangs, which ORs four hasNotchIn probes, whether to also hide
 * the status bar. Every setSystemUiVisibility call here replaces the whole flag set, so a later
 * call overwrites an earlier one; only setLightNavigationBar reads the current flags and merges
 * into them.
 */
package com.ralberen.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.util.L;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarCompat {
    /**
     * 修改MIUI状态栏颜色
     */
    static boolean MIUISetStatusBarLightMode(Window window, boolean darkmode) {
        // Only the reflective extra-flag step below can make this true; the standard flags in the
        // first try block never affect the return value.
        boolean result = false;
        try {
            // The window only paints its own status bar color while it draws system bar
            // backgrounds and is not translucent. Exceptions here are swallowed so the reflective
            // step still runs.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } catch (Exception e) {
        }


        Class clazz = window.getClass();
        try {
            // If this class is not on the device, forName throws, result stays false, and callers
            // go on to FlymeSetStatusBarLightMode.
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is passed as the second argument either way; the first argument is the flag
            // when darkmode is true and 0 when it is false.
            extraFlagField.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
            result = true;
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 修改魅族状态栏字体颜色 图标和字体 黑白 切换
     */
    static boolean FlymeSetStatusBarLightMode(Window window, boolean darkmode) {
        // Reads a hidden static bit constant and a hidden int field of LayoutParams, sets or
        // clears that bit, then writes the attributes back. For example, a field value of 0b0100
        // with bit 0b0001 becomes 0b0101 for darkmode true and stays 0b0100 for false. If either
        // field is missing, the NoSuchFieldException is caught and false is returned.
        boolean result = false;

        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkmode) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // lp was changed through reflection, so it has to be handed back to the window before
            // the change takes effect.
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) {

        }
        return result;

    }

    /**
     * Always asks for dark status bar icons. If a vendor helper succeeds, only the bar color is
     * set, on API 21 and above. Otherwise standard flags are used from API 23. On API 19 to 22
     * with neither helper succeeding, nothing changes.
     */
    public static void setStatusBarLightMode(Activity act, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The || short-circuits, so the Flyme helper runs only when the MIUI helper returned
            // false.
            if (MIUISetStatusBarLightMode(act.getWindow(), true) || FlymeSetStatusBarLightMode(act.getWindow(), true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    act.getWindow().setStatusBarColor(color);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23){
                    act.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // LAYOUT_FULLSCREEN lets content draw under the status bar. That is why the
                    // root child below is marked fitsSystemWindows, so it is padded back below the
                    // bar.
                    act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    act.getWindow().setStatusBarColor(color);
                    ViewGroup contentView = ((ViewGroup) act.getWindow().findViewById(android.R.id.content));
                    // Child 0 of the content frame is the layout set through setContentView. It is
                    // null if none has been set yet, and then the insets step is skipped.
                    View mChildView = contentView.getChildAt(0);
                    if (mChildView != null) {
                        ViewCompat.setFitsSystemWindows(mChildView, true);
                        ViewCompat.requestApplyInsets(mChildView);
                    }
                }
            }
        }
    }

    //状态栏字体黑色
    public static void setStatusBarLightMode(Activity act, int color, boolean black) {
        // black true adds LIGHT_STATUS_BAR (dark icons) and false leaves it out; LAYOUT_FULLSCREEN
        // and LIGHT_NAVIGATION_BAR are set in both cases. Unlike the two-argument version, this
        // one also sets the flags when a vendor helper succeeds, and it never sets
        // fitsSystemWindows, so content under the status bar is not padded by this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MIUISetStatusBarLightMode(act.getWindow(), black) || FlymeSetStatusBarLightMode(act.getWindow(), black)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    act.getWindow().setStatusBarColor(color);

                    if (black){
                        // This replaces the visibility flags that MIUISetStatusBarLightMode wrote
                        // a moment earlier.
                        act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }else {
                        act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23){
                    act.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    if (black){
                        act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }else{
                        act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }

                    act.getWindow().setStatusBarColor(color);
                }
            }
        }
    }

    /**
     * Follows the two-argument Activity version step by step, but works on the dialog's own
     * window.
     */
    public static void setStatusBarLightModeDialog(Dialog dlg, int color) {
    	Window window = dlg.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MIUISetStatusBarLightMode(dlg.getWindow(), true) || FlymeSetStatusBarLightMode(dlg.getWindow(), true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(color);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23){
                	window.setBackgroundDrawableResource(android.R.color.transparent);
                	window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                	window.setStatusBarColor(color);
                	ViewGroup contentView = ((ViewGroup) dlg.getWindow().findViewById(android.R.id.content));
                	View mChildView = contentView.getChildAt(0);
                    if (mChildView != null) {
                        ViewCompat.setFitsSystemWindows(mChildView, true);
                        ViewCompat.requestApplyInsets(mChildView);
                    }
                }
            }
        }
    }
    
    /**
     * On API 28 and above with a detected cutout, it hides the status bar and lets the window
     * extend into the cutout. On API 28 and above without one, it only sets the cutout mode and
     * leaves the visibility flags alone. Below 28 it only logs. The log suffixes 1, 2 and 3 show
     * which branch ran.
     */
    public static void setupBangsFullScreen(final Activity act){
    	boolean isNotch = isBangs(act);
        if (Build.VERSION.SDK_INT >= 28 && isNotch) {
            Window window = act.getWindow();
            final View decorView = window.getDecorView();
            int visibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(visibility);
            WindowManager.LayoutParams windowManager = window.getAttributes();
            // SHORT_EDGES lets the window lay out into the cutout area on the short edges of the
            // screen.
            windowManager.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(windowManager);
            L.i("StatusBarCompat", "->1 setNotch=true");
        } else if (Build.VERSION.SDK_INT >= 28) {
            try {
                Window window = act.getWindow();
                WindowManager.LayoutParams windowManager = window.getAttributes();
                windowManager.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(windowManager);
            }catch (Exception ignored){}
        	L.i("StatusBarCompat", "->2");
        }else{
        	L.i("StatusBarCompat", "->3");
        }
    }
    
    /**
     * Probes run in this order and stop at the first true. An exception from any probe makes the
     * result false even if a later probe would have returned true; hasNotchInOppo has no catch of
     * its own, so its exceptions land here.
     */
    public static boolean isBangs(Activity act) {
    	boolean ret = false;
    	Context ctx = act.getApplicationContext();
    	try {
            ret = hasNotchInHuawei(ctx) || hasNotchInOppo(ctx) || hasNotchInVivo(ctx) || hasNotchInMIUI(ctx);
        } catch (Exception e) {
        }
    	return ret;
    }
    
    /**
     * Same probes as the Activity overload, but run with the given context instead of the
     * application context.
     */
    public static boolean isBangs(Context context) {
        boolean ret = false;
        try {
            ret = hasNotchInHuawei(context) || hasNotchInOppo(context) || hasNotchInVivo(context) || hasNotchInMIUI(context);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Loads the class through the context's class loader and invokes a static no-argument method,
     * so the receiver passed to invoke is ignored. Any failure, such as the class not being
     * present, leaves the result false.
     */
    public static boolean hasNotchInHuawei(Context context) {
    	 boolean ret = false;
         try {
             ClassLoader cl = context.getClassLoader();
             Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
             Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
             if (get != null) {
                 ret = (boolean) get.invoke(HwNotchSizeUtil);
             }
         } catch (Exception e) {
         }
         return ret;
    }
    
    public static boolean hasNotchInOppo(Context context) {
        // Nothing is caught here, so an exception reaches the caller; both isBangs overloads catch
        // it and return false.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Scans the declared methods for the first one whose name matches case-insensitively. It
     * invokes that method with the first feature code, tries the second code only if the first
     * returned false, and then stops.
     */
    public static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (Method method : methods) {
                    if (method != null && method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (boolean) method.invoke(FtFeature, 0x00000020);//0x00000020:是否有凹槽
                        if (ret == false)
                            ret = (boolean) method.invoke(FtFeature, 0x00000008);//0x00000008:是否有圆角
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean hasNotchInMIUI(Context context) {
        // This reads a device system property with "0" as default, so the result is true only when
        // the property is exactly "1".
        String notch = "0";
        try {
            // If the reflective lookup or call fails, notch keeps its "0" default and the method
            // returns false.
            Class<?> sp = Class.forName("android.os.SystemProperties");
            notch = (String) sp.getMethod("get", String.class, String.class).invoke(null, "ro.miui.notch", "0");
        } catch (Exception e) {
        }
        if(TextUtils.equals(notch, "1")) {
            return true;
        }
        return false;
    }
    
    /**
     * Acts only when the UI is not in night mode; in night mode no flags change, so flags set
     * earlier stay as they were. On API 21 to 27 it also calls the MIUI helper and ignores its
     * result; that helper rewrites the same visibility flags and the window flags.
     */
    public static void setSystemUiVisibility(final Activity act) {
        try {
	        	final Window window = act.getWindow();
	        	final View decorView = window.getDecorView();
	        	boolean lightMode;
			    lightMode = ActivityUtil.isDarkModeStatus(act) ? false : true;
			    if (lightMode) {
			        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 27) {
			            MIUISetStatusBarLightMode(window, true);
			        }
			    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the current flags and flips only the navigation bit, keeping the others. For example,
     * LIGHT_STATUS_BAR | LIGHT_NAVIGATION_BAR with lightNavBar false becomes just
     * LIGHT_STATUS_BAR.
     */
    public static void setLightNavigationBar(Window window, boolean lightNavBar) {
	    int flags = window.getDecorView().getSystemUiVisibility();
	    if (lightNavBar) {
	        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
	    } else {
	        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
	    }
	    window.getDecorView().setSystemUiVisibility(flags);
	}
	
	public static void setNavbarColor(Window window, int navBarColor) {
	    // setNavigationBarColor only has a visible effect while the window draws its system bar
	    // backgrounds.
	    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    window.setNavigationBarColor(navBarColor);
	}
}
