package pl.weldevo.guitarstuner;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application class: the process starts it before any screen, so context is
 * assigned before anything reads it. GuitarStringsController reads it for its error message.
 */
public class AppContextHolder extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext(){
        return context;
    }
}
