package com.alnono.roadmap.jira.common.components.extension.issues.sync;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Resolves plan releases to fix versions and collects release ids across a work item tree.
 */
public class SyncVersionUtils {

    private final JiraSyncUtil jiraSyncUtil;

    /**
     * Tries to find the fix version ids in the issue project for the given releases. It leaves out
     * invalid version links and adds a warning for each of them.
     */
    public Set<Long> getFixVersionIdsInIssueProject(VersionManager versionManager, ApplicationUser user, Long issueProjectId, Set<String> releaseIds, List<ViolationMessage> errorMessages) throws Exception {
        Set<Long> fixVersionIds = Sets.newHashSet();

        List<IExtensionLink> releaseLinks = Lists.newArrayList();
        for (String release : releaseIds) {
            // One release id can give several links; all of them are collected before any is
            // resolved.
            releaseLinks.addAll(jiraSyncUtil.getReleaseLinks(release));
        }

        for (IExtensionLink link : releaseLinks) {
            try {
                // A link that is not a number throws here, and one warning is added for each such
                // link.
                Long versionId = Long.parseLong(link.getExtensionLink());
                Version version = versionManager.getVersion(versionId);
                // need to make sure version is in issue project
                if(version != null && version.getProjectId().equals(issueProjectId))
                {
                    fixVersionIds.add(version.getId());
                }
            } catch (Exception e) {
                // invalid version link: ignore this fix version and report a warning
                errorMessages.add(new ViolationMessage.Impl("warning", "sync-invalid-release-link"));
            }
        }

        return fixVersionIds;
    }

    /**
     * Returns ids of all releases that the specified {@link IWorkItem} or any of its descendants is assigned to.
     */
    public static Set<String> getTransitiveReleaseIds(IWorkItem workItem, @Nullable IPlanSolution solution) {
        // Recurses once per child, so the depth follows the depth of the work item tree.
        Set<String> releaseIds = getSelfReleaseIds(workItem, solution);

        List<? extends IWorkItem> children = workItem.getChildren();

        for (IWorkItem child : children) {
            Set<String> childReleaseIds = getTransitiveReleaseIds(child, solution);
            releaseIds.addAll(childReleaseIds);
        }

        return releaseIds;
    }

    /**
     * An explicit release id wins over the planned releases; with no solution, or no planned
     * releases, the result is an empty set.
     */
    private static Set<String> getSelfReleaseIds(IWorkItem workItem, @Nullable IPlanSolution solution) {
        if(workItem.getReleaseId() != null) {
            return Sets.newHashSet(workItem.getReleaseId());
        } else if(solution != null) {
            Set<String> plannedReleases = solution.getReleases(workItem.getId());
            if(plannedReleases != null)
                return plannedReleases;
        }
        return Sets.newHashSet();
    }

    /**
     * Returns the ids of the issue's current fix versions, with duplicates merged.
     */
    public static Set<Long> getSetFixVersionsForIssue(MutableIssue issue) {
        Set<Long> allFixVersions = Sets.newHashSet();

        for (Version version : issue.getFixVersions()) {
            allFixVersions.add(version.getId());
        }

        return allFixVersions;
    }


	public SyncVersionUtils(JiraSyncUtil jiraSyncUtil) {
		this.jiraSyncUtil = jiraSyncUtil;
	}
}
