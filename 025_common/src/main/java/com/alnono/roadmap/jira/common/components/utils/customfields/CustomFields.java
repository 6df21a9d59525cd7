/*
 * Looks up the Jira Agile custom fields for story points, epic name and epic link through the
 * ManagedCustomFieldsService that JiraAgileAPIAccessor supplies. The get methods throw
 * JiraAgileUnavailableException when the service is absent, and
 * JiraAgileCustomFieldUnavailableException when the service reports error messages for a field.
 * The tryGet methods wrap those calls in tryGetAgileValue, which checks availability first and
 * turns either exception into null. getJiraAgileData bundles all three fields with the epic issue
 * type id and the issue types that have story points. Every call builds a new accessor and asks
 * for the service again; nothing is cached.
 */
package com.alnono.roadmap.jira.common.components.utils.customfields;

import com.atlassian.greenhopper.api.customfield.ManagedCustomFieldsService;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.fields.CustomField;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileAPIAccessor;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomFields {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomFields.class);

    /**
     * A supplier allowed to throw the two Agile exceptions, so that tryGetAgileValue can catch
     * them in one place.
     */
    private static interface AgileFunction<T> {
        T get() throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException;
    }

    /**
     * Gets the Story Points custom field of JIRA Agile.
     */
    public static CustomField getStoryPointsCustomField() throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {

        // The name only labels log lines and the exception; the function picks which service
        // method supplies the field.
        return getCustomField("Story Points", new Function<ManagedCustomFieldsService, ServiceOutcome<CustomField>>() {
            @Override
            public ServiceOutcome<CustomField> apply(@Nullable ManagedCustomFieldsService managedCustomFieldsService) {
                return managedCustomFieldsService.getStoryPointsCustomField();
            }
        });
    }

    /**
     * Gets the _Epic Name_ custom field of JIRA Agile.
     */
    public static CustomField getEpicLabelCustomField() throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
        // Logged and reported as "Epic Label", although the service method used is the epic name
        // field.
        return getCustomField("Epic Label", new Function<ManagedCustomFieldsService, ServiceOutcome<CustomField>>() {
            @Override
            public ServiceOutcome<CustomField> apply(@Nullable ManagedCustomFieldsService managedCustomFieldsService) {
                return managedCustomFieldsService.getEpicNameCustomField();
            }
        });
    }

    /**
     * Gets the _Epic Link_ custom field of JIRA Agile.
     */
    public static CustomField getEpicLinkCustomField() throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
        return getCustomField("Epic Link", new Function<ManagedCustomFieldsService, ServiceOutcome<CustomField>>() {
            @Override
            public ServiceOutcome<CustomField> apply(@Nullable ManagedCustomFieldsService managedCustomFieldsService) {
                return managedCustomFieldsService.getEpicLinkCustomField();
            }
        });

    }

    /**
     * Gives null instead of throwing when Agile is absent or the field lookup reports errors.
     */
    public static CustomField tryGetStoryPointsCustomField() {
        return tryGetAgileValue(new AgileFunction<CustomField>() {

            @Override
            public CustomField get() throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
                return CustomFields.getStoryPointsCustomField();
            }
        });
    }

    public static CustomField tryGetEpicLabelField() {
        return tryGetAgileValue(new AgileFunction<CustomField>() {

            @Override
            public CustomField get() throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
                return CustomFields.getEpicLabelCustomField();
            }
        });
    }

    public static CustomField tryGetEpicLinkField() {
        return tryGetAgileValue(new AgileFunction<CustomField>() {

            @Override
            public CustomField get() throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
                return CustomFields.getEpicLinkCustomField();
            }
        });
    }

    /**
     * The availability check and the lookup each fetch the service separately; if it vanishes in
     * between, the lookup throws JiraAgileUnavailableException, which is also mapped to null.
     * Other runtime exceptions are not caught.
     */
    private static <T>  T tryGetAgileValue(AgileFunction<T> func) {
        if (JiraAgile.isAvailable()) {
            try {
                return func.get();
            } catch (JiraAgileUnavailableException e) {
                return null;
            } catch (JiraAgileCustomFieldUnavailableException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The data of the JIRA Agile custom fields, absent where Agile or one of its fields is missing.
     */
    public Optional<JiraAgileCustomFieldData> tryGetJiraAgileData() {
        // Optional.fromNullable turns the null from tryGetAgileValue into an absent value.
        return Optional.fromNullable(tryGetAgileValue(new AgileFunction<JiraAgileCustomFieldData>() {

            @Override
            public JiraAgileCustomFieldData get() throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
                return CustomFields.getJiraAgileData();
            }
        }));
    }

    /**
     * Returns the data stored in the JIRA Agile custom fields.
     */
    public static JiraAgileCustomFieldData getJiraAgileData() throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {

        // If the service is absent, control falls through to the throw at the end.
        Optional<ManagedCustomFieldsService> customFieldServiceOptional = (new JiraAgileAPIAccessor()).managedCustomFieldService();

        if (customFieldServiceOptional.isPresent()) {
            ManagedCustomFieldsService customFieldsService = customFieldServiceOptional.get();

            // The fields are read in order epic name, epic link, story points; the first one whose
            // outcome has error messages throws, and no data object is built.
            final CustomField epicNameCustomField = getCustomField("Epic Label",
                    customFieldsService.getEpicNameCustomField());

            final CustomField epicLinkCustomField = getCustomField("Epic Link",
                    customFieldsService.getEpicLinkCustomField());

            final CustomField storyPointsCustomField = getCustomField("Story Points",
                    customFieldsService.getStoryPointsCustomField());

            // May be null when the epic name field is tied to zero or several issue types.
            final String epicIssueTypeId = getEpicIssueTypeId(epicNameCustomField);

            // Empty when the story points field lists no issue types.
            final Set<String> storyPointEnabledIssueTypeIds = getAssociatedIssueTypeIds(storyPointsCustomField);

            return new JiraAgileCustomFieldData(epicNameCustomField, epicLinkCustomField, storyPointsCustomField, epicIssueTypeId, storyPointEnabledIssueTypeIds);
        }

        throw new JiraAgileUnavailableException();
    }

    /**
     * Reads the "id" string of each associated issue type. Null entries are skipped, duplicates
     * collapse, and a null list gives an empty set; a new mutable set is returned each time.
     */
    public static Set<String> getAssociatedIssueTypeIds(CustomField customField) {
        List<GenericValue> associatedIssueTypes = customField.getAssociatedIssueTypes();

        if (associatedIssueTypes != null) {
            Set<String> retVal = Sets.newHashSet();
            for (GenericValue associatedIssueType : associatedIssueTypes) {
                if (associatedIssueType != null) {
                    retVal.add(associatedIssueType.getString("id"));
                }
            }
            return retVal;

        } else {
            return Sets.newHashSet();
        }
    }

    /**
     * Resolves the service, applies the given function to it, and hands the outcome to the other
     * overload for the error check.
     */
    private static CustomField getCustomField(String customFieldName, Function<ManagedCustomFieldsService, ServiceOutcome<CustomField>> getCustomField) throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {

        Optional<ManagedCustomFieldsService> customFieldService = (new JiraAgileAPIAccessor()).managedCustomFieldService();

        if (customFieldService.isPresent()) {
            ServiceOutcome<CustomField> serviceOutcome = getCustomField.apply(customFieldService.get());
            return getCustomField(customFieldName, serviceOutcome);
        } else {
            throw new JiraAgileUnavailableException();
        }
    }

    /**
     * Attempts to retrieve the required field from the custom field service.
     */
    private static CustomField getCustomField(String customFieldName, ServiceOutcome<CustomField> serviceOutcome) throws JiraAgileCustomFieldUnavailableException {
        // Success means the error collection is null or holds no error messages; the returned
        // value then passes through as is, so it may be null.
        if (serviceOutcome.getErrorCollection() == null || serviceOutcome.getErrorCollection().getErrorMessages().size() == 0) {
            return serviceOutcome.getReturnedValue();
        } else {
            // Each error message is logged before the exception names the field.
            LOGGER.error("Unavailable to retrieve custom field '" + customFieldName + "' from Agile.");
            for (String errorMessage : serviceOutcome.getErrorCollection().getErrorMessages()) {
                LOGGER.error("Details: " + errorMessage);
            }
            throw new JiraAgileCustomFieldUnavailableException(customFieldName);
        }
    }

    /**
     * Finds the issue type associated with the _Epic Name_ custom field.
     */
    private static String getEpicIssueTypeId(CustomField epicLabelCustomField) throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
        // Example: one associated type with id 10000 gives "10000"; zero or two types log a
        // warning and give null.
        Set<String> epicLabelIssueTypes = getAssociatedIssueTypeIds(epicLabelCustomField);

        if (epicLabelIssueTypes.size() == 1) {
            return epicLabelIssueTypes.iterator().next();

        } else {
            LOGGER.warn("Unexpected number of epic label issue types: " + epicLabelIssueTypes.size());
            return null;
        }

    }

    /**
     * Currently always returns the Story Points custom field of JIRA Agile.
     * @param fieldName
     * The name of the field, used in error reporting.
     * @return
     * The custom field.
     */
    public static CustomField getCustomField(String fieldName) throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {

        return getCustomField(fieldName, new Function<ManagedCustomFieldsService, ServiceOutcome<CustomField>>() {
            @Override
            public ServiceOutcome<CustomField> apply(@Nullable ManagedCustomFieldsService managedCustomFieldsService) {
                return managedCustomFieldsService.getStoryPointsCustomField();
            }
        });
    }

}
