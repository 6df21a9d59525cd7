/*
 * Looks up Jira Agile custom fields. getByKey scans the fields returned by the custom field
 * manager and returns the first whose type key matches, and the epic link and epic label helpers
 * call it with fixed type keys. getEpicIssueTypeId derives the epic issue type from the issue
 * types bound to the epic label field. getStoryPointsCustomField asks the Agile managed-field
 * service instead and turns a missing service or reported errors into two distinct exceptions.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.greenhopper.api.customfield.ManagedCustomFieldsService;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.CustomField;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileAPIAccessor;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;

import java.util.List;

import javax.annotation.Nullable;

import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomFields {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomFields.class);

    public static final String EPIC_LINK_KEY = "com.pyxis.greenhopper.jira:gh-epic-link";
    public static final String EPIC_LABEL_KEY = "com.pyxis.greenhopper.jira:gh-epic-label";

    /**
     * Returns the first match in the manager's order, or null when nothing matches. Any exception
     * during the scan also yields null, including the one thrown when a null key reaches equals on
     * a field that has a type.
     */
    public static CustomField getByKey(final String key) {
        try {
            return Iterables.find(ComponentAccessor.getCustomFieldManager().getCustomFieldObjects(),
                    new Predicate<CustomField>() {
                        @Override
                        public boolean apply(@Nullable CustomField field) {
                            // A field whose type is null is skipped rather than dereferenced.
                            return field.getCustomFieldType() != null && key.equals(field.getCustomFieldType().getKey());
                        }
                    }, null);
        } catch (Exception ex) {
            return null;
        }
    }

    public static CustomField getEpicLinkField() {
        return getByKey(EPIC_LINK_KEY);
    }

    public static CustomField getEpicLabelField() {
        return getByKey(EPIC_LABEL_KEY);
    }

    /**
     * Returns an id only when the epic label field is bound to exactly one issue type. With no
     * field, no bound types or two bound types the result is null.
     */
    public static String getEpicIssueTypeId() {
        CustomField epicLabelField = getEpicLabelField();

        if (epicLabelField != null) {
            List<GenericValue> associatedIssueTypes = epicLabelField.getAssociatedIssueTypes();
            if (associatedIssueTypes != null && associatedIssueTypes.size() == 1) {
                return associatedIssueTypes.get(0).getString("id");
            }
        }

        return null;
    }

    /**
     * An absent service, or a service that returns no outcome, throws
     * JiraAgileUnavailableException. An outcome with error messages throws
     * JiraAgileCustomFieldUnavailableException. A null or empty error collection counts as
     * success.
     */
    public static CustomField getStoryPointsCustomField() throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
        Optional<ManagedCustomFieldsService> customFieldService = new JiraAgileAPIAccessor().managedCustomFieldService();
        ServiceOutcome<CustomField> serviceOutcome = null;

        if (customFieldService.isPresent()) {
            serviceOutcome = customFieldService.get().getStoryPointsCustomField();
        }

        if (serviceOutcome != null) {
            if (serviceOutcome.getErrorCollection() == null || serviceOutcome.getErrorCollection().getErrorMessages().size() == 0) {
                return serviceOutcome.get();
            } else {
                LOGGER.error("Unavailable to retrieve story points custom fields from Agile.");
                // Each message is logged on its own line before the throw, because the exception
                // carries none of them.
                for (String errorMessage : serviceOutcome.getErrorCollection().getErrorMessages()) {
                    LOGGER.error("Details: " + errorMessage);
                }
                throw new JiraAgileCustomFieldUnavailableException();
            }
        } else {
            throw new JiraAgileUnavailableException();
        }
    }
}
