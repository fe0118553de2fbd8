package com.oblanex.vo;

import com.oblanex.library.helpers.PrefsManager;

import java.lang.reflect.Field;

/**
 * Each Robolectric test gets a fresh application, while the app's singletons live on in static
 * fields: this drops them so that every test starts as a fresh install.
 */
public final class TestApp {

    public static void freshInstall() throws Exception {
        setStatic(PrefsManager.class, "INSTANCE", null);
        setPageDate(System.currentTimeMillis());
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
}
