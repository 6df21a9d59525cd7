/*
 * Reports whether the Jira Agile managed custom field service can be obtained, using a fresh
 * accessor and Optional check on each call.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.greenhopper.api.customfield.ManagedCustomFieldsService;
import com.google.common.base.Optional;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileAPIAccessor;

public class JiraAgile {

    public static boolean isAvailable() {
        Optional<ManagedCustomFieldsService> customFieldService = (new JiraAgileAPIAccessor()).managedCustomFieldService();

        return customFieldService.isPresent();
    }
}
