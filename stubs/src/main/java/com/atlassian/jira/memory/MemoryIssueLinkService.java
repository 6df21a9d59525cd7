/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.link.Direction;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.link.LinkCollection;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

// Link types and the links between issues, kept in memory. Linking is enabled while at least one link type exists.
public class MemoryIssueLinkService implements IssueLinkService, IssueLinkTypeManager, IssueLinkManager {

    private final MemoryIssueManager issueManager;
    private final AtomicLong ids = new AtomicLong(10000L);
    private final Map<Long, IssueLinkType> linkTypes = new LinkedHashMap<Long, IssueLinkType>();
    private final Map<Long, MemoryIssueLink> links = new LinkedHashMap<Long, MemoryIssueLink>();

    public MemoryIssueLinkService(final MemoryIssueManager issueManager) {
        this.issueManager = issueManager;
    }

    public synchronized IssueLinkType addLinkType(final String name) {
        final IssueLinkType linkType = new MemoryIssueLinkType(ids.incrementAndGet(), name);
        linkTypes.put(linkType.getId(), linkType);
        return linkType;
    }

    @Override
    public synchronized boolean isLinkingEnabled() {
        // Linking counts as enabled here whenever a link type exists, whereas Jira reads this from
        // the issue linking option in its settings.
        return !linkTypes.isEmpty();
    }

    @Override
    public synchronized IssueLinkType getIssueLinkType(final Long id) {
        return id == null ? null : linkTypes.get(id);
    }

    @Override
    public IssueLinkType getIssueLinkType(final Long id, final boolean excludeSystemLinks) {
        // The flag is ignored in this stub, whereas in Jira a true flag makes a system link type
        // give null.
        return getIssueLinkType(id);
    }

    @Override
    public synchronized IssueLinkResult getIssueLinks(final User user, final Issue issue) {
        // The user is ignored, so every link that touches the issue is returned, whereas Jira
        // leaves out links to issues the user may not see.
        final List<MemoryIssueLink> issueLinks = new ArrayList<MemoryIssueLink>();
        for (MemoryIssueLink link : links.values()) {
            if (link.getSourceObject().equals(issue) || link.getDestinationObject().equals(issue)) {
                issueLinks.add(link);
            }
        }
        return new IssueLinkResult(new SimpleErrorCollection(), new MemoryLinkCollection(issue, issueLinks));
    }

    @Override
    public IssueLinkResult getIssueLinks(final ApplicationUser user, final Issue issue) {
        return getIssueLinks(user == null ? null : user.getDirectoryUser(), issue);
    }

    @Override
    public synchronized IssueLink getIssueLink(final Long sourceId, final Long destinationId, final Long issueLinkTypeId) {
        for (MemoryIssueLink link : links.values()) {
            if (link.getSourceObject().getId().equals(sourceId) && link.getDestinationObject().getId().equals(destinationId)
                    && link.getIssueLinkType().getId().equals(issueLinkTypeId)) {
                return link;
            }
        }
        return null;
    }

    /** The link type must exist and every key must name a stored issue other than the issue itself. */
    @Override
    public synchronized AddIssueLinkValidationResult validateAddIssueLinks(final User user, final Issue issue, final Long issueLinkTypeId,
            final Direction direction, final Collection<String> linkKeys, final boolean excludeSystemLinks) {
        // The user and the excludeSystemLinks flag are ignored, so no permission to link issues is
        // checked here, unlike in Jira.
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final IssueLinkType linkType = getIssueLinkType(issueLinkTypeId);
        if (linkType == null) {
            errors.addError("linktype", "No link type with id " + issueLinkTypeId);
        }
        if (linkKeys == null || linkKeys.isEmpty()) {
            errors.addError("issuelinks", "No issues to link to");
        } else {
            for (String key : linkKeys) {
                final Issue other = issueManager.getIssueObject(key);
                if (other == null) {
                    errors.addError("issuelinks", "No issue with key " + key);
                } else if (other.equals(issue)) {
                    errors.addError("issuelinks", "An issue cannot be linked to itself");
                }
            }
        }
        return new AddIssueLinkValidationResult(errors, issue, linkType, direction, linkKeys);
    }

    @Override
    public AddIssueLinkValidationResult validateAddIssueLinks(final ApplicationUser user, final Issue issue, final Long issueLinkTypeId,
            final Direction direction, final Collection<String> linkKeys, final boolean excludeSystemLinks) {
        return validateAddIssueLinks(user == null ? null : user.getDirectoryUser(), issue, issueLinkTypeId, direction, linkKeys, excludeSystemLinks);
    }

    /** An outward link runs from the issue to each linked issue, an inward one from each linked issue to the issue. */
    @Override
    public synchronized void addIssueLinks(final User user, final AddIssueLinkValidationResult result) {
        if (!result.isValid()) {
            throw new IllegalStateException("The links were not validated: " + result.getErrorCollection().getErrors());
        }
        for (String key : result.getLinkKeys()) {
            final Issue other = issueManager.getIssueObject(key);
            final Issue source = result.getDirection() == Direction.OUT ? result.getIssue() : other;
            final Issue destination = result.getDirection() == Direction.OUT ? other : result.getIssue();
            if (getIssueLink(source.getId(), destination.getId(), result.getLinkType().getId()) == null) {
                final MemoryIssueLink link = new MemoryIssueLink(ids.incrementAndGet(), source, destination, result.getLinkType());
                links.put(link.getId(), link);
            }
        }
    }

    @Override
    public void addIssueLinks(final ApplicationUser user, final AddIssueLinkValidationResult result) {
        addIssueLinks(user == null ? null : user.getDirectoryUser(), result);
    }

    @Override
    public synchronized DeleteIssueLinkValidationResult validateDelete(final User user, final Issue issue, final IssueLink issueLink) {
        // The user and the issue are ignored, and only whether the link is stored is checked; Jira
        // also checks that the user may delete links.
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        if (issueLink == null || !links.containsKey(issueLink.getId())) {
            errors.addErrorMessage("No such issue link");
        }
        return new DeleteIssueLinkValidationResult(errors, issueLink);
    }

    @Override
    public DeleteIssueLinkValidationResult validateDelete(final ApplicationUser user, final Issue issue, final IssueLink issueLink) {
        return validateDelete(user == null ? null : user.getDirectoryUser(), issue, issueLink);
    }

    @Override
    public synchronized void delete(final DeleteIssueLinkValidationResult validationResult) {
        if (!validationResult.isValid()) {
            throw new IllegalStateException("The deletion was not validated");
        }
        links.remove(validationResult.getIssueLink().getId());
    }

    /** The links of one issue, split by direction and named by link type. */
    static class MemoryLinkCollection implements LinkCollection {

        private final Issue issue;
        private final List<MemoryIssueLink> links;

        MemoryLinkCollection(final Issue issue, final List<MemoryIssueLink> links) {
            this.issue = issue;
            this.links = links;
        }

        @Override
        public Set<IssueLinkType> getLinkTypes() {
            final Set<IssueLinkType> retVal = new LinkedHashSet<IssueLinkType>();
            for (MemoryIssueLink link : links) {
                retVal.add(link.getIssueLinkType());
            }
            return retVal;
        }

        @Override
        public List<Issue> getOutwardIssues(final String linkName) {
            final List<Issue> retVal = new ArrayList<Issue>();
            for (MemoryIssueLink link : links) {
                if (link.getSourceObject().equals(issue) && link.getIssueLinkType().getName().equals(linkName)) {
                    retVal.add(link.getDestinationObject());
                }
            }
            return retVal;
        }

        @Override
        public List<Issue> getInwardIssues(final String linkName) {
            final List<Issue> retVal = new ArrayList<Issue>();
            for (MemoryIssueLink link : links) {
                if (link.getDestinationObject().equals(issue) && link.getIssueLinkType().getName().equals(linkName)) {
                    retVal.add(link.getSourceObject());
                }
            }
            return retVal;
        }

        @Override
        public Collection<Issue> getAllIssues() {
            final Set<Issue> retVal = new LinkedHashSet<Issue>();
            for (MemoryIssueLink link : links) {
                retVal.add(link.getSourceObject().equals(issue) ? link.getDestinationObject() : link.getSourceObject());
            }
            return retVal;
        }
    }
}
