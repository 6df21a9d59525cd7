/*
 * Wraps one issue update's field changes in an immutable map keyed by change-log field name, and
 * returns each of four known fields as a Guava Optional looked up by its fixed key.
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * The fields one issue update changed, by the field names of the issue's change log; absent for
 * fields it left alone.
 */
public class IssueFieldChanges {

    static final String SUMMARY = "summary";
    static final String DESCRIPTION = "description";
    static final String ORIGINAL_ESTIMATE = "timeoriginalestimate";
    /**
     * Unlike the lower-case system field keys, this custom field name must match exactly, space
     * and capitals included.
     */
    static final String STORY_POINTS = "Story Points";

    private final Map<String, IssueFieldChange> changesByField;

    public IssueFieldChanges(Map<String, IssueFieldChange> changesByField) {
        // copyOf takes a snapshot, so later edits to the caller's map are not seen; a null key or
        // value throws NullPointerException.
        this.changesByField = ImmutableMap.copyOf(changesByField);
    }

    public Optional<IssueFieldChange> forSummary() {
        return Optional.fromNullable(changesByField.get(SUMMARY));
    }

    public Optional<IssueFieldChange> forDescription() {
        return Optional.fromNullable(changesByField.get(DESCRIPTION));
    }

    public Optional<IssueFieldChange> forOriginalEstimates() {
        return Optional.fromNullable(changesByField.get(ORIGINAL_ESTIMATE));
    }

    public Optional<IssueFieldChange> forStoryPoints() {
        return Optional.fromNullable(changesByField.get(STORY_POINTS));
    }
}
