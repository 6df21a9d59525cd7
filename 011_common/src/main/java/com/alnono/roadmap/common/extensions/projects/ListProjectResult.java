/*
 * Bundles the outcome of a project listing: the matching projects, the issue types they use, and a
 * flag for matches beyond those returned. It also carries host-wide settings: whether time
 * tracking is on, and the ids of the epic issue type and of the epic link, epic label and story
 * point fields. Impl carries these as final fields set once in its constructor, and the shared
 * EMPTY constant stands for a listing that found nothing.
 */
package com.alnono.roadmap.common.extensions.projects;

import java.util.Collections;
import java.util.List;

/**
 * The projects a listing found with their issue types, whether more matched, and the host's
 * time tracking and agile settings (the agile field ids are null without agile data).
 */
public interface ListProjectResult {

    /**
     * EMPTY holds immutable empty lists, reports no further matches and time tracking off, and
     * leaves all four agile ids null. It returns false for agileCustomFieldsUnavailable.
     */
    ListProjectResult EMPTY = new Impl(Collections.<ProjectData> emptyList(), Collections.<IssueTypeData> emptyList(), false, false, null, null, null, null, false);

    List<ProjectData> getProjects();

    List<IssueTypeData> getIssueTypes();

    boolean isMoreAvailable();

    boolean isTimeTrackingEnabled();

    String getEpicIssueType();

    String getEpicLinkField();

    String getEpicLabelField();

    String getStoryPointsField();

    /**
     * Reported on its own; its value is not derived from whether the agile field ids are null.
     */
    boolean isAgileCustomFieldsUnavailable();

    class Impl implements ListProjectResult {

        private final List<ProjectData> projects;
        private final List<IssueTypeData> issueTypes;
        private final boolean moreAvailable;
        private final boolean timeTrackingEnabled;
        private final String epicIssueType;
        private final String epicLinkField;
        private final String epicLabelField;
        private final String storyPointsField;
        private final boolean agileCustomFieldsUnavailable;

        /**
         * Both lists are stored as passed, not copied, so later changes by the caller show through
         * the getters.
         */
        public Impl(List<ProjectData> projects, List<IssueTypeData> issueTypes, boolean moreAvailable, boolean timeTrackingEnabled, String epicIssueType, String epicLinkField, String epicLabelField, String storyPointsField, boolean agileCustomFieldsUnavailable) {
            this.projects = projects;
            this.issueTypes = issueTypes;
            this.moreAvailable = moreAvailable;
            this.timeTrackingEnabled = timeTrackingEnabled;
            this.epicIssueType = epicIssueType;
            this.epicLinkField = epicLinkField;
            this.epicLabelField = epicLabelField;
            this.storyPointsField = storyPointsField;
            this.agileCustomFieldsUnavailable = agileCustomFieldsUnavailable;
        }

        @Override
        public List<ProjectData> getProjects() {
            return projects;
        }

        @Override
        public List<IssueTypeData> getIssueTypes() {
            return issueTypes;
        }

        @Override
        public boolean isMoreAvailable() {
            return moreAvailable;
        }

        @Override
        public boolean isTimeTrackingEnabled() {
            return timeTrackingEnabled;
        }

        @Override
        public String getEpicIssueType() {
            return epicIssueType;
        }

        @Override
        public String getEpicLinkField() {
            return epicLinkField;
        }

        @Override
        public String getEpicLabelField() {
            return epicLabelField;
        }

        @Override
        public String getStoryPointsField() {
            return storyPointsField;
        }

        @Override
        public boolean isAgileCustomFieldsUnavailable() {
            return agileCustomFieldsUnavailable;
        }
    }
}
