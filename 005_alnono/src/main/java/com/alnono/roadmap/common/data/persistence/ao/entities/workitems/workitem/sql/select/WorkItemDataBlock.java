/*
 * Holds the columns of one work item from one row of the work item select. ResultSetReader gets a
 * list of these blocks, one per level, from its row data reader, and WorkItemQueryRowData carries
 * that list. Columns that are always present (id, type, version, status, the estimates flag) are
 * plain values. Nullable columns are kept as null and handed out through getters, most of them
 * wrapped in Optional.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

/**
 * The columns of one work item as read from a row of the work item select.
 */
class WorkItemDataBlock {

    private final String id;
    private final int type;
    /**
     * Boxed, so a missing sort order stays null; getSortOrder turns null into an absent Optional.
     */
    private final Long sortOrder;
    private final long version;
    private final int status;
    /**
     * A primitive, so this field holds no "unknown" state, only true or false.
     */
    private final boolean originalEstimatesSet;
    private final String title;
    private final String description;
    private final String details;
    private final Long earliestStart;
    private final Long targetStart;
    private final Long targetEnd;
    private final String teamId;
    private final String streamId;
    private final String releaseId;
    private final String themeId;
    /**
     * Boxed, so a null status stays null here and getReplanningStatus reports it as absent.
     */
    private final Integer replanningStatus;

    /**
     * Stores every argument as given, with no checks. The reference ids come in the order team,
     * stream, release, theme, while ReplanningRelationsDataBlock takes team, release, stream, so
     * callers must match positions with care.
     */
    WorkItemDataBlock(String id, int type, Long sortOrder, long version, int status, boolean originalEstimatesSet,
            String title, String description, String details, Long earliestStart, Long targetStart, Long targetEnd,
            String teamId, String streamId, String releaseId, String themeId, Integer replanningStatus) {
        this.id = id;
        this.type = type;
        this.sortOrder = sortOrder;
        this.version = version;
        this.status = status;
        this.originalEstimatesSet = originalEstimatesSet;
        this.title = title;
        this.description = description;
        this.details = details;
        this.earliestStart = earliestStart;
        this.targetStart = targetStart;
        this.targetEnd = targetEnd;
        this.teamId = teamId;
        this.streamId = streamId;
        this.releaseId = releaseId;
        this.themeId = themeId;
        this.replanningStatus = replanningStatus;
    }

    String getId() {
        return id;
    }

    int getType() {
        return type;
    }

    /**
     * Optional.fromNullable maps a null column to absent, and any other value to a present
     * Optional.
     */
    Optional<Long> getSortOrder() {
        return Optional.fromNullable(sortOrder);
    }

    long getVersion() {
        return version;
    }

    int getStatus() {
        return status;
    }

    boolean isOriginalEstimatesSet() {
        return originalEstimatesSet;
    }

    Optional<String> getTitle() {
        return Optional.fromNullable(title);
    }

    Optional<String> getDescription() {
        return Optional.fromNullable(description);
    }

    Optional<String> getDetails() {
        return Optional.fromNullable(details);
    }

    Optional<Long> getEarliestStart() {
        return Optional.fromNullable(earliestStart);
    }

    Optional<Long> getTargetStart() {
        return Optional.fromNullable(targetStart);
    }

    Optional<Long> getTargetEnd() {
        return Optional.fromNullable(targetEnd);
    }

    Optional<String> getTeamId() {
        return Optional.fromNullable(teamId);
    }

    /**
     * Unlike the team and release ids, this getter hands out the raw string, so a null stream id
     * reaches the caller as null.
     */
    String getStreamId() {
        return streamId;
    }

    Optional<String> getReleaseId() {
        return Optional.fromNullable(releaseId);
    }

    /**
     * Also unwrapped: a null theme id is returned as null.
     */
    String getThemeId() {
        return themeId;
    }

    Optional<Integer> getReplanningStatus() {
        return Optional.fromNullable(replanningStatus);
    }

    @Override
    public String toString() {
        // Only id, type and title appear in the text; the other fields are left out of log output.
        return Objects.toStringHelper(this).add("id", id).add("type", type).add("title", title).toString();
    }
}
