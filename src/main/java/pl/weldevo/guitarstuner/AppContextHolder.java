package pl.weldevo.guitarstuner;

import android.content.Context;

/**
 * getContext returns null until context is assigned. GuitarStringsController reads it for its
 * error message.
 */
public class AppContextHolder {
    public static Context context;

    public static Context getContext(){
        return context;
    }
}
