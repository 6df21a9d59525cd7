/*
 * Supplies the hours-per-day setting to the shared settings extension point by reading Jira's
 * time-tracking property, and is registered as a Spring component and an exported service.
 */
package com.alnono.roadmap.jira.common.components.extension.settings;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.alnono.roadmap.common.extensions.settings.SettingsExtension;
import com.alnono.roadmap.jira.common.components.utils.JiraPropertyUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Gathers Properties from the Jira Settings.
 */
@Component
@ExportAsService
public class JiraSettingsExtension implements SettingsExtension
{
    /**
     * Kept from the constructor; the property is looked up on each call, not stored here.
     */
    private final ApplicationProperties applicationProperties;

    @Autowired
    public JiraSettingsExtension(ApplicationProperties applicationProperties)
    {
        this.applicationProperties = applicationProperties;
    }

    @Override
    public String getHoursPerDaySetting()
    {
        // Lookup and any fallback are left to the helper; this method only supplies the key.
        return JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.timetracking.hours.per.day");
    }
}
