/*
 * Runs when the process starts, before any activity exists, so static Prefs calls and
 * ImageLoader.getInstance() elsewhere find an initialised store and loader.
 */
package ir.norrivel.mh.islamicplaces;

import android.app.Application;
import android.content.ContextWrapper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Builds EasyPrefs' Prefs and initialises Universal Image Loader once, before any screen uses them.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        // The framework requires super.onCreate before anything else here.
        super.onCreate();
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        // ImageLoader refuses to display pictures until init has run, so every screen that loads
        // images depends on this line.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
