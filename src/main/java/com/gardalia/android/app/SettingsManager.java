/*
 * Declares an empty settings class with no fields or methods.
 */
package com.gardalia.android.app;

public class SettingsManager {
}
