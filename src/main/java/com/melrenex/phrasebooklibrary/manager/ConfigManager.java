/*
 * Reads app.properties from the app assets once when constructed and serves typed lookups by key.
 * A read failure is rethrown unchecked, so construction fails instead of leaving properties null.
 */
package com.melrenex.phrasebooklibrary.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class ConfigManager {
    private static final String PROPERTIES_FILE = "app.properties";
    private Properties properties;

    public ConfigManager(Context context) {
        try (InputStream inputStream = context.getAssets().open(PROPERTIES_FILE)) {
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return properties.getProperty(key);
    }

    public Boolean getBoolean(String key) {
        // An absent key or any value other than "true" (case ignored) gives false.
        return Boolean.parseBoolean(properties.getProperty(key));
    }

    public int getInt(String key) {
        // An absent key or a non-numeric value throws NumberFormatException.
        return Integer.parseInt(properties.getProperty(key));
    }

    public Long getLong(String key) {
        // Same as getInt: a missing or non-numeric value throws NumberFormatException.
        return Long.parseLong(properties.getProperty(key));
    }

    public Locale getLocale(String key) {
        // Expects a BCP 47 language tag such as "zh-CN".
        return Locale.forLanguageTag(properties.getProperty(key));
    }
}
