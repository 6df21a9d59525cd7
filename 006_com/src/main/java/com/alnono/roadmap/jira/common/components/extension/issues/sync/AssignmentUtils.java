package com.alnono.roadmap.jira.common.components.extension.issues.sync;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAssignment;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.jira.common.components.extension.JiraUserManagementExtension;

import javax.annotation.Nullable;

import java.util.HashSet;
import java.util.Iterator;
import com.google.common.base.Optional;
import java.util.Set;

/**
 * Util class to bundle all needed utility to handle the assignment logic.
 */
public class AssignmentUtils {

    private static final Log LOGGER = Log.with(AssignmentUtils.class);

    // retrieve a list of (unique) all assigned team members from the solution
    // team will start with "team-resource-", all users not
    public static Set<String> getAssignedResources(Set<RestSchedulingAssignment> assignments) {
        Set<String> retVal = new HashSet<>();
        // A null or empty input yields an empty set, never null, so callers can test size without
        // a null check.
        if (assignments != null && assignments.iterator().hasNext()) {
            Iterator<RestSchedulingAssignment> iterator = assignments.iterator();
            while (iterator.hasNext()) {
                RestSchedulingAssignment assignment = iterator.next();
                final String resourceId = assignment.getResourceId();
                // Team resources are dropped, so only individual users count toward the
                // single-assignee rule.
                if (!resourceId.startsWith("team-resource-")) {
                    retVal.add(resourceId);
                }

            }
        }
        return retVal;
    }

    public static String getExternalUserName(IWorkItem workItem, Set<String> assignedResources, PortfolioResourcePersistence resourcePersistence, JiraUserManagementExtension jiraUserManagementExtension) throws PersistenceException {
        LOGGER.info("Trying to get external user ID for %s.", workItem.getTitle());
        if (assignedResources != null && assignedResources.size() > 0) {
            LOGGER.info("Assigned resources (calculated): %s", assignedResources.toString());
        } else {
            LOGGER.info("No resources assigned (calculated).");
        }
        if (workItem.getResources() != null && workItem.getResources().size() > 0) {
            LOGGER.info("Assigned resources (table): %s", workItem.getResources());
        } else {
            LOGGER.info("No resources assigned (table).");
        }

        String resourceId = null;
        // only send assignment to external tool if exactly one resource was assigned via the black data assignments
        if (workItem.getResources() != null && workItem.getResources().size() == 1) {
            // A single table assignment always wins, even if the calculated set names someone
            // else. With two or more table entries, the calculated branch runs instead, and its
            // resource must also be in the table.
            resourceId = workItem.getResources().iterator().next();
            LOGGER.info("Potential resource %s selected from table assignments.", resourceId);
        } else if (assignedResources != null && assignedResources.size() == 1) {
            // check for green data assignments

            // only send assignment to external tool if exactly one resource was assigned via the green data assignments
            resourceId = assignedResources.iterator().next();

            // only assign matching resources from green data if also #1 black data assignments match
            LOGGER.info("Check if assigned resource %s is part of table assignments %s.", resourceId, workItem.getResources());
            // A calculated resource is rejected only when the table has entries and lacks it. An
            // empty or null table accepts it as is.
            if (workItem.getResources() != null && workItem.getResources().size() > 0 && !workItem.getResources().contains(resourceId)) {
                // no matching resource -> do not send assignment to external board
                LOGGER.info("Assigned calculated resource %s does not match table assignments.", resourceId);
                resourceId = null;
            } else {
                LOGGER.info("Potential resource %s selected from calculated assignments.", resourceId);
            }
        }
        // look up the Jira user name from the external ID of the resource's person
        if (resourceId != null) {
            // The resource is mapped to its person, and that person's external ID is used as the
            // Jira key.
            Optional<String> externalPersonId = resourcePersistence.get(resourceId).getPerson().getExternalId();

            if (externalPersonId.isPresent()) {
                Optional<String> jiraUserName = jiraUserManagementExtension.getUserName(externalPersonId.get());
                if (jiraUserName.isPresent()) {
                    LOGGER.info("Found Jira user %s (ID=%s).", jiraUserName.get(), externalPersonId.get());
                    return jiraUserName.get();
                }
                LOGGER.info("No Jira username found for ID %s.", externalPersonId.get());
            } else {
                LOGGER.info("No matching Jira user found.");
            }
        } else {
            LOGGER.info("No resource was found.");
        }

        // Null is returned when there is no single resource, no external person ID, or no matching
        // Jira user.
        return null;
    }

    public static Set<RestSchedulingAssignment> getFilteredAssignments(@Nullable RestSchedulingSolution solution, IWorkItem workItem, Optional<IStage> stage) {
        if (solution != null) {
            final Set<RestSchedulingAssignment> assignments = new HashSet<>(solution.getAssignments());

            //only check for stage skill if stage is present
            final Set<String> skillIds = new HashSet<>();
            // With no stage, the skill set stays empty, and the filter below then accepts
            // assignments of any skill.
            if (stage.isPresent()) {
                skillIds.add("stageSkill-" + stage.get().getId());
                for (ISkill skill : stage.get().getSkills()) {
                    skillIds.add(skill.getId());
                }
            }

            // This holds the work item's own ID plus the IDs of all its descendants.
            final Set<String> workItemIds = new HashSet<>(getAllChildIds(workItem));

            // only work_item that belong to the work - item and that are applicable for the workItem's stage skill and skill
            final Set<RestSchedulingAssignment> filteredAssignments = Sets.filter(
                    assignments,
                    (assignment) -> assignment.isRelevantForWorkItem(workItemIds) && (skillIds.size() <= 0 || skillIds.contains(assignment.getSkillId()))
            );
            // Sets.filter returns a live view over the local copy. An empty result becomes null
            // rather than an empty set.
            return filteredAssignments.size() <= 0 ? null : filteredAssignments;
        }

        return null;
    }

    private static Set<String> getAllChildIds(IWorkItem workItem) {
        Set<String> ids = new HashSet<>();

        if (workItem.getChildren() != null && workItem.getChildren().size() > 0) {
            for (IWorkItem child : workItem.getChildren()) {
                ids.addAll(getAllChildIds(child));
            }
        }

        // The item's own ID is added at every level, so leaves contribute just themselves.
        ids.add(workItem.getId());
        return ids;
    }

    public static boolean noResourceAssigned(IWorkItem workItem, Set<String> assignedResources) {
        boolean blackDataAssignmentsEmpty = workItem.getResources() == null || resourcesAreEmpty(workItem.getResources());
        boolean greenDataAssignmentsEmpty = assignedResources == null || resourcesAreEmpty(assignedResources);

        // True only when both the table and the calculated assignments are null or empty.
        return blackDataAssignmentsEmpty && greenDataAssignmentsEmpty;
    }

    private static boolean resourcesAreEmpty(Set<String> resources) {
        return resources == null || resources.size() <= 0;
    }
}
