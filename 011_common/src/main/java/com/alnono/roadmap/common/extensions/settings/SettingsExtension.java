package com.alnono.roadmap.common.extensions.settings;

/**
 * Reads the host's time tracking settings.
 */
public interface SettingsExtension {

    String getHoursPerDaySetting();

    String getWorkingDaysSetting();
}
