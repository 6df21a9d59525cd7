/*
 * Collects the extension links stored for a work item or release, and turns Jira validation
 * results and work item titles into forms used when syncing with Jira. Link lookups go through an
 * extension link persistence bean fetched from the PersistenceIndex on every call. Issue links are
 * filtered by key prefix, and stage links are a further subset of them. The two static helpers
 * need no instance: one converts an ErrorCollection into violation messages, the other builds an
 * issue title from a work item, adding the stage title for stage-linked stories.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.jira.common.components.issues.JiraIssueLinkAccessor;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraSyncUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraSyncUtil.class);

    /**
     * Source of persistence beans; nothing else is held, so an instance carries no per-call state.
     */
    private final PersistenceIndex persistenceIndex;

    public JiraSyncUtil(PersistenceIndex persistenceIndex) {
        this.persistenceIndex = persistenceIndex;
    }

    /**
     * Resolved from the context each time rather than cached, so every public lookup asks the
     * index afresh.
     */
    private PortfolioExtensionLinkPersistence getExtensionLinkPersistence() {
        return persistenceIndex.getBeanFromContext(PortfolioExtensionLinkPersistence.class);
    }

    /**
     * Returns a new mutable list holding only the work item's links whose extension key starts
     * with "jira-issue"; a null result from persistence yields an empty list.
     */
    public List<IExtensionLink> getIssueLinks(String workItemId) throws SQLException {
        List<IExtensionLink> retVal = Lists.newArrayList();

        final List<? extends IExtensionLink> links = getExtensionLinkPersistence().getLinksForTarget(AOWorkItem.class, workItemId);
        if (links != null) {
            for (IExtensionLink link : links) {
                // Prefix match: any key beginning with jira-issue passes, whatever follows it.
                if (link.getExtensionKey().startsWith("jira-issue")) {
                    retVal.add(link);
                }
            }
        }

        return retVal;
    }

    /**
     * The work item's issue links that belong to one of its stages.
     */
    public List<IExtensionLink> getStageLinks(String workItemId) throws SQLException {
        List<IExtensionLink> retVal = Lists.newArrayList();
        // Built on getIssueLinks, so only jira-issue links are tested, and
        // JiraIssueLinkAccessor.isStageLink then narrows them further.
        for (IExtensionLink link : getIssueLinks(workItemId)) {
            if (JiraIssueLinkAccessor.isStageLink(link)) {
                retVal.add(link);
            }
        }
        return retVal;
    }

    /**
     * Unlike getIssueLinks, no key filter is applied: every link targeting the release is copied,
     * and null from persistence gives an empty list.
     */
    public List<IExtensionLink> getReleaseLinks(String release) throws SQLException {
        List<IExtensionLink> retVal = Lists.newArrayList();

        final List<? extends IExtensionLink> links = getExtensionLinkPersistence().getLinksForTarget(AORelease.class, release);
        if (links != null) {
            for (IExtensionLink link : links) {
                retVal.add(link);
            }
        }

        return retVal;
    }

    /**
     * Error messages and field errors each become a "raw" violation and are logged as warnings.
     * Reasons are only logged. If nothing was added, a single "warning" violation with the key
     * "sync-item-not-updated" is returned, so callers always get at least one message.
     */
    public static List<ViolationMessage> handleValidationErrors(ErrorCollection validationErrors) {
        List<ViolationMessage> messages = Lists.newArrayList();

        for (String message : validationErrors.getErrorMessages()) {
            messages.add(new ViolationMessage.Impl("raw", message) {
            });
            LOGGER.warn(message);
        }
        // Reasons add no message, so a collection holding only reasons still ends with the single
        // fallback warning.
        for (ErrorCollection.Reason reason : validationErrors.getReasons()) {
            LOGGER.warn(MessageFormat.format("{0}; {1}; {2}", reason.getHttpStatusCode(), reason.name(),
                    reason.toString()));
        }
        // The field name is only logged; the message carries just the error text.
        for (Map.Entry<String, String> entry : validationErrors.getErrors().entrySet()) {
            messages.add(new ViolationMessage.Impl("raw", entry.getValue()));
            LOGGER.warn("{}: {}", entry.getKey(), entry.getValue());
        }

        // Example: an empty collection, or one with reasons only, returns exactly one message, the
        // sync-item-not-updated warning.
        if (messages.size() <= 0) {
            messages.add(new ViolationMessage.Impl("warning", "sync-item-not-updated"));
        }
        return messages;
    }

    /**
     * A null or whitespace-only title such as "   " becomes "No Summary". Only items of type STORY
     * get a stage suffix; other types keep the plain title.
     */
    public static String getIssueTitleForLink(IWorkItem item, IExtensionLink link, PortfolioStagePersistence stagePersistence) throws PersistenceException {
        String title = item.getTitle();
        if (title == null || title.trim().equals("")) {
            title = "No Summary";
        }
        if (WorkItems.Types.STORY.equals(item.getType())) {
            title = enrichIfStageLink(title, link, stagePersistence);
        }

        return title;
    }

    /**
     * With no stage id on the link, the title is returned unchanged. Otherwise the stage is loaded
     * and its title appended in parentheses, e.g. "Login (Design)".
     */
    private static String enrichIfStageLink(String itemTitle, IExtensionLink link, PortfolioStagePersistence stagePersistence) throws PersistenceException {
        String stageId = JiraIssueLinkAccessor.getStageId(link);
        if (stageId == null) {
            return itemTitle;
        } else {
            IStage stage = stagePersistence.get(stageId);
            return String.format("%s (%s)", itemTitle, stage.getTitle());
        }
    }

}
