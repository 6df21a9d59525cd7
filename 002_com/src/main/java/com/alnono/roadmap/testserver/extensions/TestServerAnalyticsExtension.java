/*
 * Registers as a Spring component the inherited behaviour of JiraAnalyticsUnsupportedExtension,
 * adding nothing of its own.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.jira.common.components.extension.analytics.JiraAnalyticsUnsupportedExtension;

import org.springframework.stereotype.Component;

@Component
public class TestServerAnalyticsExtension extends JiraAnalyticsUnsupportedExtension {

}
