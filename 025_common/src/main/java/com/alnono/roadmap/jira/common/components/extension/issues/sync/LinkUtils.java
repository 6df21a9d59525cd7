package com.alnono.roadmap.jira.common.components.extension.issues.sync;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.skills.IStage;

import java.util.List;

/**
 * Stage links: a work item's link to the issue of one of its stages carries the extension key
 * "jira-issue-stage-" followed by the stage id.
 */
public final class LinkUtils {

    public static final String STAGE_LINK_PREFIX = "jira-issue-stage-";

    private LinkUtils() {
    }

    public static boolean isStageLink(IExtensionLink link) {
        return link.getExtensionKey() != null && link.getExtensionKey().startsWith(STAGE_LINK_PREFIX);
    }

    /**
     * The stage id a stage link names; null for other links.
     */
    public static String getStageId(IExtensionLink link) {
        return isStageLink(link) ? link.getExtensionKey().substring(STAGE_LINK_PREFIX.length()).trim() : null;
    }

    /**
     * The stage among the given ones that a stage link names; absent for other links and unknown
     * stages.
     */
    public static Optional<IStage> getStageFromLink(IExtensionLink link, List<IStage> stages) {
        String stageId = getStageId(link);
        if (stageId != null) {
            for (IStage stage : stages) {
                if (stage != null && stageId.equals(stage.getId())) {
                    return Optional.of(stage);
                }
            }
        }
        return Optional.absent();
    }
}
