/*
 * Validates and stores extension links for an extendable entity and builds the REST response.
 * addLinkTo and setLinks both go through addLinksTo, which first checks every link, then, for
 * setLinks, removes all existing links, and then adds the links one by one. Keys starting with
 * "jira-issue" need a value like "ABC-12", and adding one can remove earlier links of the same
 * kind on a work item. Single adds and replacement removals go through
 * Context.getPersistenceLayer(), while the bulk clear and the single removal use the persistence
 * passed in. Only for work items does the response list the added links, enriched with status and
 * progress when a progress configuration is given.
 */
package com.alnono.roadmap.common.rest.services.workitems.links;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkData;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IExtensionLinkEntityPersistence;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinkRequest;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinks;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinksRequest;
import com.alnono.roadmap.common.rest.entities.workitems.RestProgress;
import com.alnono.roadmap.common.rest.entities.workitems.RestStatusInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

final class WorkItemExtensionLinkUtils {


    /**
     * Matches jira links in style "projectkey-digits". Only allows to capture the first part for usage.
     */
    public static Pattern JIRA_LINK_PATTERN = Pattern.compile("^(.+)-\\d+");

    /**
     * Removes the link that matches both key and value in the table named by the entity
     * persistence; nothing is validated first.
     */
    public static final <TExtendable extends IExtendable> Response removeLinkFrom(EntityContext<?> entityContext, RestExtensionLinkRequest link, IExtensionLinkEntityPersistence linkPersistence, IEntityPersistence<TExtendable> entityPersistence) throws Exception {
        linkPersistence.removeExtensionLink(entityPersistence.getDbInterfaceClass(), entityContext.getEntityId(), link.getKey(), link.getLink());
        return entityContext.okForEntityUpdate();
    }

    public static final <TExtendable extends IExtendable> Response addLinkTo(EntityContext<?> entityContext, RestExtensionLinkRequest link, IExtensionLinkEntityPersistence linksPersistence, IEntityPersistence<TExtendable> entityPersistence) throws Exception {
        // Wraps the one link in a list and carries over its own progress configuration;
        // clearAllBeforeAdd is false, so the other links stay.
        return addLinksTo(entityContext, new RestExtensionLinksRequest(Lists.newArrayList(link), link.getProgressConfiguration()), false, linksPersistence, entityPersistence);
    }

    public static final <TExtendable extends IExtendable> Response setLinks(EntityContext<?> entityContext, RestExtensionLinksRequest links, IExtensionLinkEntityPersistence linksPersistence, IEntityPersistence<TExtendable> entityPersistence) throws Exception {
        // Passes true, so every existing link is removed before the new ones are added; an empty
        // link list therefore leaves the entity with no links.
        return addLinksTo(entityContext, links, true, linksPersistence, entityPersistence);
    }

    private static final <TExtendable extends IExtendable> Response addLinksTo(EntityContext<?> entityContext, RestExtensionLinksRequest linksRequest, boolean clearAllBeforeAdd, IExtensionLinkEntityPersistence linkPersistence, IEntityPersistence<TExtendable> entityPersistence) throws Exception {
        // A null request counts as an empty list, and the enrichment loop below then never reads
        // from it.
        List<RestExtensionLinkRequest> links = linksRequest != null ? linksRequest.getLinks() : Lists.newArrayList();
        // Every link is validated before anything changes, so one invalid link rejects the whole
        // request with 400 and leaves the stored links as they were.
        for (RestExtensionLinkRequest link : links) {
            if (!isValidLink(entityPersistence, entityContext.getEntityId(), link)) {
                return ResponseBuilder.badRequest(RestMessaging.error("invalid-jira-link"));
            }
        }
        if (clearAllBeforeAdd) {
            // Runs only after all links passed validation, so a rejected request still keeps its
            // old links.
            linkPersistence.removeAllExtensionLinksWhereKeyLike(entityPersistence.getDbInterfaceClass(), entityContext.getEntityId(), "");
        }

        // Every link was checked above, before any link was removed or added.
        for (RestExtensionLinkRequest link : links) {
            // If a later link throws, links stored in earlier iterations and the clear above stay
            // in place and are not undone here.
            try {
                addExtensionLink(entityPersistence, entityContext.getEntityId(), link);
            } catch (InvalidLinkException ex) {
                return ResponseBuilder.badRequest(RestMessaging.error("invalid-jira-link"));
            }
        }

        // Only work items get the added links back in the body; other entity types get a plain
        // update response.
        if (entityPersistence.getDbInterfaceClass() == AOWorkItem.class) {
            List<RestExtensionLink> resultLinks = Lists.newArrayList();
            for (RestExtensionLinkRequest link : links) {
                // Each response link is built from the request values, not read back from storage;
                // with a null progress configuration it holds only the key and the link value.
                resultLinks.add(createEnrichedLink(link.getKey(), link.getLink(), linksRequest.getProgressConfiguration()));
            }
            return entityContext.okForEntityUpdate(new RestExtensionLinks(resultLinks));
        }

        return entityContext.okForEntityUpdate();
    }

    /**
     * Keys not starting with "jira-issue" pass unchecked. Other keys need a whole value matching
     * JIRA_LINK_PATTERN, so "ABC-12" and "A-B-12" pass while "ABC" and "ABC-x" fail. A
     * "jira-issue-stage" key on a work item entity is valid only when the work item type is STORY;
     * other entity classes accept it.
     */
    private static boolean isValidLink(IEntityPersistence<?> persistence, String id, RestExtensionLinkRequest link) throws Exception {
        if (!link.getKey().startsWith("jira-issue")) {
            return true;
        }
        if (!JIRA_LINK_PATTERN.matcher(link.getLink()).matches()) {
            return false;
        }
        return !(link.getKey().startsWith("jira-issue-stage") && persistence.getEntityClass() == IWorkItem.class
                && !WorkItems.Types.STORY.equals(Context.getPersistenceLayer().workItems().getWorkItemType(id)));
    }

    /**
     * Applies the replacement rules for "jira-issue" keys before storing, and only for work item
     * entities. On a story, a stage key clears the links passed as "jira-issue" and
     * "jira-issue-stage" and those with the same key, and any other jira-issue key clears the
     * "jira-issue" links. On other work items, a plain jira-issue key clears earlier links under
     * that key whose value starts with the same project prefix.
     */
    private static void addExtensionLink(IEntityPersistence<?> persistence, String id, RestExtensionLinkRequest link) throws SQLException, InvalidLinkException {
        if (link.getKey().startsWith("jira-issue")) {
            Matcher matcher = JIRA_LINK_PATTERN.matcher(link.getLink());
            if (!matcher.matches()) {
                throw new InvalidLinkException();
            }
            // group(1) is everything before the final hyphen and digits, so "A-B-12" gives "A-B-".
            // The trailing hyphen keeps the prefix "AB-" from matching a value like "ABC-3".
            String projectPrefix = matcher.group(1) + "-";

            if (persistence.getEntityClass() == IWorkItem.class) {
                if (WorkItems.Types.STORY.equals(Context.getPersistenceLayer().workItems().getWorkItemType(id))) {
                    if (link.getKey().startsWith("jira-issue-stage")) {
                        Context.getPersistenceLayer().extensionLinks().removeAllExtensionLinksWhereKeyLike(AOWorkItem.class, id, "jira-issue", "jira-issue-stage");
                        Context.getPersistenceLayer().extensionLinks().removeAllExtensionLinksWhereKeyLike(AOWorkItem.class, id, link.getKey());
                    } else if (link.getKey().startsWith("jira-issue")) {
                        Context.getPersistenceLayer().extensionLinks().removeAllExtensionLinksWhereKeyLike(AOWorkItem.class, id, "jira-issue");
                    }
                } else {
                    // For work items that are not stories, any jira-issue-stage key is rejected, and
                    // addLinksTo turns that into a 400 response.
                    if (link.getKey().startsWith("jira-issue-stage")) {
                        //stage links are only allowed on stories
                        throw new InvalidLinkException();
                    } else if (link.getKey().startsWith("jira-issue")) {
                        Context.getPersistenceLayer().extensionLinks().removeAllExtensionLinksWhereValueStartsWith(AOWorkItem.class, id, "jira-issue", projectPrefix); //only one linked issue per project
                    }
                }
            }
        }
        // Reached for every link that was not rejected above, for any entity type, and stored
        // through the context's persistence layer.
        Context.getPersistenceLayer().extensionLinks().addExtensionLink(persistence.getDbInterfaceClass(), id, link.getKey(), link.getLink());
    }

    /**
     * Builds a link without an id. With a progress configuration, it asks the work item extension
     * for data on just this one issue key. Only when status data exists does it set the status,
     * self and full work info, and each progress that is present; without status data the link
     * keeps only its key and value.
     */
    public static RestExtensionLink createEnrichedLink(String linkKey, String issueKey, ProgressConfiguration progressConfiguration) throws Exception {
        RestExtensionLink retVal = new RestExtensionLink(linkKey, issueKey);
        if (progressConfiguration != null) {
            IExtensionLinkData extensionLinkData = Context.getExtension().getWorkitemExtension().getExtensionLinkData(progressConfiguration, Sets.newHashSet(issueKey));
            IExtensionLinkStatusData statusData = extensionLinkData.getStatusData(issueKey);
            if (statusData != null) {
                retVal.setStatusInfo(RestStatusInfo.from(statusData));
                IExtensionLinkProgress fullProgress = extensionLinkData.getFullProgress(issueKey);
                if (fullProgress != null) {
                    retVal.setFullProgress(RestProgress.from(fullProgress));
                }
                IExtensionLinkProgress selfProgress = extensionLinkData.getProgress(issueKey);
                if (selfProgress != null) {
                    retVal.setSelfProgress(RestProgress.from(selfProgress));
                }
                retVal.setSelfWorkInfo(RestWorkInfo.createSelfWorkInfoFrom(statusData));
                retVal.setFullWorkInfo(RestWorkInfo.createFullWorkInfoFrom(extensionLinkData.getAggregatedTimeSpentOnLink(issueKey)));
            }
        }
        return retVal;
    }

    /**
     * Checked exception used only by addExtensionLink to report a rejected link, which addLinksTo
     * turns into a 400 response.
     */
    private static class InvalidLinkException extends Exception {

        public InvalidLinkException() {

        }

    }
}
