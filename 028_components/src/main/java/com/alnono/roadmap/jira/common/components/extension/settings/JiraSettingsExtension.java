/*
 * Exposes two Jira time-tracking application properties, hours per day and days per week, as
 * strings through the SettingsExtension interface, and registers itself as a Spring component
 * exported as a plugin service.
 */
package com.alnono.roadmap.jira.common.components.extension.settings;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.alnono.roadmap.common.extensions.settings.SettingsExtension;
import com.alnono.roadmap.jira.common.components.utils.JiraPropertyUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Extension for Jira settings.
 */
@Component
@ExportAsService
public class JiraSettingsExtension implements SettingsExtension {

  private final ApplicationProperties applicationProperties;

  @Autowired
  public JiraSettingsExtension(ApplicationProperties applicationProperties) {
    this.applicationProperties = applicationProperties;
  }

  @Override
  public String getHoursPerDaySetting() {
    // Each getter passes the injected ApplicationProperties and its fixed property key to
    // JiraPropertyUtil.getValueOrDefault, and returns that string unchanged.
    return JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.timetracking.hours.per.day");
  }

  @Override
  public String getWorkingDaysSetting() {
    return JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.timetracking.days.per.week");
  }
}
