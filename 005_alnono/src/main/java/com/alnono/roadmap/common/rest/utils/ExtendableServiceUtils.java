/*
 * Adds, replaces and removes extension links on versioned entities and turns each outcome into a
 * REST response. The public methods follow one sequence: find the entity's plan info, optionally
 * compare the client's entity version, change the links, then increment the entity version and the
 * plan version. For work items, enriched work-item data is also attached to the result. addLinkTo
 * and setLinks both go through addLinksTo, which validates every link with checkExtensionLink
 * before addExtensionLink applies the key-specific removal rules and stores each link. All link
 * storage goes through the persistence layer reached via Context.
 */
package com.alnono.roadmap.common.rest.utils;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinks;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

public final class ExtendableServiceUtils {

    /**
     * Used with matches(), so the whole link must be one or more characters, a hyphen and digits.
     * The greedy group keeps everything before the final hyphen-digits run: "ABC-123" gives group
     * "ABC", and "A-B-12" gives "A-B".
     */
    public static Pattern JIRA_LINK_PATTERN = Pattern.compile("^(.+)-\\d+");

    public static final <TExtendable extends IExtendable> Response removeLinkFrom(String expectedPlanVersion,
            String expectedEntityVersion, String extendableId, RestExtensionLink link,
            IEntityPersistence<TExtendable> persistence) throws Exception {
        // 1. check that entity exists
        PlanInfo planInfoOnRequestStart = CommonOperationRestCommunicationLayer.getPlanInfo(persistence, extendableId);
        // A null plan info is how a missing entity shows up here, so the request ends with 400
        // before anything is changed.
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        // 2. check whether reference entity version is reported and matches the actual
        if (expectedEntityVersion != null) {
            // The version arrives as text, and a non-numeric value makes Long.parseLong throw
            // NumberFormatException out of this method. For example, "4" against a stored version
            // 5 gives 409 and nothing is removed.
            Long expectedVersion = Long.parseLong(expectedEntityVersion);
            if (!persistence.getVersion(extendableId).equals(expectedVersion)) {
                return ResponseBuilder.conflict(RestMessaging.error("version-conflict"));
            }
        }

        // 3. remove the link
        Context.getPersistenceLayer().extensionLinks()
                .removeExtensionLink(persistence.getDbInterfaceClass(), extendableId, link.getExtensionKey(),
                        link.getExtensionLink());

        // Both versions are incremented only after the removal, so the returned numbers reflect
        // the changed state. The entity version goes into the ModificationResult and the plan
        // version into ok().
        Long extendableVersionOnRequestEnd = persistence.incrementVersion(extendableId);
        Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
                .incrementPlanVersion(planInfoOnRequestStart.getId());

        ModificationResult modificationResult = new ModificationResult(extendableVersionOnRequestEnd, extendableId);

        // if work item -> return data.
        if (persistence.getDbInterfaceClass() == AOWorkItem.class) {
            // Work items are recognised by their database interface class, and only for them is
            // the enriched item fetched and returned with the result.
            RestWorkItem additionalData = WorkItemEnrichmentUtils.getEnriched(planInfoOnRequestStart.getId(),
                    extendableId);
            modificationResult.setData(additionalData);
        }

        // The builder is given the plan version read at request start, while the incremented plan
        // version is passed to ok() separately.
        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, modificationResult);
    }

    /**
     * Wraps the single link in a one-element list and adds it without clearing first, so the
     * key-specific rules in addExtensionLink still decide which existing links are removed.
     */
    public static final <TExtendable extends IExtendable> Response addLinkTo(String expectedPlanVersion,
            String expectedEntityVersion, String extendableId, RestExtensionLink link,
            IEntityPersistence<TExtendable> persistence) throws Exception {
        return addLinksTo(expectedPlanVersion, expectedEntityVersion, extendableId,
                new RestExtensionLinks(Lists.newArrayList(link)), persistence, false);
    }

    /**
     * Passes clearAllBeforeAdd as true, so a key-like removal runs before the new links are added.
     * A null links object or null list skips both the checks and the adds, but both versions are
     * still incremented.
     */
    public static final <TExtendable extends IExtendable> Response setLinks(String expectedPlanVersion,
            String expectedEntityVersion, String extendableId, RestExtensionLinks links,
            IEntityPersistence<TExtendable> persistence) throws Exception {
        return addLinksTo(expectedPlanVersion, expectedEntityVersion, extendableId, links, persistence, true);
    }

    /**
     * Steps 1 and 2 are the same as in removeLinkFrom; the flag decides whether a removal runs
     * before the adds.
     */
    private static final <TExtendable extends IExtendable> Response addLinksTo(String expectedPlanVersion,
            String expectedEntityVersion, String extendableId, RestExtensionLinks links,
            IEntityPersistence<TExtendable> persistence, boolean clearAllBeforeAdd) throws Exception {
        // 1. check that entity exists
        PlanInfo planInfoOnRequestStart = CommonOperationRestCommunicationLayer.getPlanInfo(persistence, extendableId);
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        // 2. check whether reference entity version is reported and matches the actual
        if (expectedEntityVersion != null) {
            Long expectedVersion = Long.parseLong(expectedEntityVersion);
            if (!persistence.getVersion(extendableId).equals(expectedVersion)) {
                return ResponseBuilder.conflict(RestMessaging.error("version-conflict"));
            }
        }

        // Every link is checked before anything is changed.
        if (links != null && links.getLinks() != null) {
            // This pass runs before the clear, so a malformed link is rejected with 400 while the
            // stored links are still untouched.
            for (RestExtensionLink link : links.getLinks()) {
                try {
                    checkExtensionLink(persistence, extendableId, link);
                } catch (InvalidLinkException ex) {
                    return ResponseBuilder.badRequest(RestMessaging.error("invalid-jira-link"));
                }
            }
        }

        // 3. optionally clear existing links, then add the new ones
        if (clearAllBeforeAdd) {
            // Runs after validation and before any add, so this removal cannot touch the links
            // this request is about to store.
            Context.getPersistenceLayer().extensionLinks()
                    .removeAllExtensionLinksWhereKeyLike(persistence.getDbInterfaceClass(), extendableId, "");
        }

        if (links != null && links.getLinks() != null) {
            for (RestExtensionLink link : links.getLinks()) {
                try {
                    // Links are added in list order, so by the time addExtensionLink runs its
                    // removal step for a later link, the earlier links from this list are already
                    // stored.
                    addExtensionLink(persistence, extendableId, link);
                } catch (InvalidLinkException ex) {
                    return ResponseBuilder.badRequest(RestMessaging.error("invalid-jira-link"));
                }
            }
        }

        Long extendableVersionOnRequestEnd = persistence.incrementVersion(extendableId);
        Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
                .incrementPlanVersion(planInfoOnRequestStart.getId());

        ModificationResult modificationResult = new ModificationResult(extendableVersionOnRequestEnd, extendableId);

        // if work item -> return data.
        if (persistence.getDbInterfaceClass() == AOWorkItem.class) {
            // Unlike removeLinkFrom, this passes the supplied links along to the enrichment call.
            RestWorkItem additionalData = WorkItemEnrichmentUtils.getEnriched(planInfoOnRequestStart.getId(),
                    extendableId, links);
            modificationResult.setData(additionalData);
        }

        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, modificationResult);
    }

    /**
     * Signals a link that breaks the format rule or the stage rule; both loops in addLinksTo map
     * it to 400 "invalid-jira-link".
     */
    private static class InvalidLinkException extends Exception {

        public InvalidLinkException() {
            super();
        }

    }

    /**
     * Applies the same format and stage checks as addExtensionLink without changing anything.
     */
    private static void checkExtensionLink(IEntityPersistence<?> persistence, String id, IExtensionLink link)
            throws SQLException, InvalidLinkException {
        // Only keys starting with "jira-issue" are checked; any other key passes without a check.
        if (link.getExtensionKey().startsWith("jira-issue")) {
            if (!JIRA_LINK_PATTERN.matcher(link.getExtensionLink()).matches()) {
                throw new InvalidLinkException();
            }
            // The stage rule needs a database lookup of the work-item type and is applied only
            // when the entity class is IWorkItem.
            if (persistence.getEntityClass() == IWorkItem.class
                    && link.getExtensionKey().startsWith("jira-issue-stage")
                    && !WorkItems.Types.STORY.equals(Context.getPersistenceLayer().workItems().getWorkItemType(id))) {
                throw new InvalidLinkException();
            }
        }
    }

    /**
     * For "jira-issue" keys this validates the link as checkExtensionLink does, removes the links
     * the new one supersedes, and then stores it. Keys without that prefix go straight to the
     * store.
     */
    private static void addExtensionLink(IEntityPersistence<?> persistence, String id, IExtensionLink link)
            throws SQLException, InvalidLinkException {
        if (link.getExtensionKey().startsWith("jira-issue")) { // only for jira issues

            Matcher matcher = JIRA_LINK_PATTERN.matcher(link.getExtensionLink());
            if (!matcher.matches()) {
                throw new InvalidLinkException();
            }

            // The hyphen is kept so the prefix covers only the project part: "ABC-7" gives "ABC-",
            // and "AB-" is not a prefix of "ABC-7".
            String projectPrefix = matcher.group(1) + "-";

            if (persistence.getEntityClass() == IWorkItem.class) {
                // check the type of the work item
                if (WorkItems.Types.STORY.equals(Context.getPersistenceLayer().workItems().getWorkItemType(id))) {
                    // The "jira-issue-stage" test must come first because every stage key also
                    // starts with "jira-issue". For a story, a stage link triggers two removals,
                    // the second one by the link's own key, while a plain jira-issue link triggers
                    // a single removal by "jira-issue".
                    if (link.getExtensionKey().startsWith("jira-issue-stage")) {
                        Context.getPersistenceLayer().extensionLinks()
                                .removeAllExtensionLinksWhereKeyLike(AOWorkItem.class, id, "jira-issue",
                                        "jira-issue-stage");
                        Context.getPersistenceLayer().extensionLinks()
                                .removeAllExtensionLinksWhereKeyLike(AOWorkItem.class, id, link.getExtensionKey());
                    }
                    else if (link.getExtensionKey().startsWith("jira-issue")) {
                        Context.getPersistenceLayer().extensionLinks()
                                .removeAllExtensionLinksWhereKeyLike(AOWorkItem.class, id, "jira-issue");
                    }
                }
                else {
                    // stage links are only accepted for stories
                    if (link.getExtensionKey().startsWith("jira-issue-stage")) {
                        // Repeats the stage rule that checkExtensionLink already enforces, so a
                        // stage link still cannot be stored on a non-story even when this method
                        // runs without that check.
                        throw new InvalidLinkException();
                    }
                    else if (link.getExtensionKey().startsWith("jira-issue")) {
                        // For work items that are not stories, the removal is narrowed by the
                        // project prefix taken from the link value.
                        Context.getPersistenceLayer().extensionLinks()
                                .removeAllExtensionLinksWhereValueStartsWith(AOWorkItem.class, id, "jira-issue",
                                        projectPrefix);
                    }
                }

            }
        }

        // Every link that passes is stored under the entity's own database interface class, so
        // entities that are not work items also store their links here.
        Context.getPersistenceLayer().extensionLinks()
                .addExtensionLink(persistence.getDbInterfaceClass(), id,
                        link.getExtensionKey(),
                        link.getExtensionLink());
    }
}
