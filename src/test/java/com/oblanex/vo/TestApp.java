package com.oblanex.vo;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanex.library.helpers.PrefsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each Robolectric test gets a fresh application, while the app's singletons live on in static
 * fields: this drops them so that every test starts as a fresh install.
 */
public final class TestApp {

    public static void freshInstall() throws Exception {
        setStatic(PrefsManager.class, "INSTANCE", null);
        setPageDate(System.currentTimeMillis());
        // The device's default notification sound, which the reminder rows and channel play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
    }

    /** Moves the page date as the date picker does. */
    public static void setPageDate(long millis) throws Exception {
        setStatic(MainActivity.class, "pageDateMillis", millis);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The texts of every TextView in the tree, such as a window's decor view with its snackbars. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
