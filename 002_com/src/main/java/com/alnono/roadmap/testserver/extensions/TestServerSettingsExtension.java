/*
 * Fixed work-calendar settings, returned as strings: 8 hours per day and 5 working days on every
 * call.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.common.extensions.settings.SettingsExtension;

import org.springframework.stereotype.Component;

@Component
public class TestServerSettingsExtension implements SettingsExtension {
    @Override
    public String getHoursPerDaySetting() {
        return "8";
    }

    @Override
    public String getWorkingDaysSetting() {
        return "5";
    }
}
