/*
 * Describes one host project by id, key, name and avatar URL, together with the issue types
 * available in it. Each issue type is a ProjectIssueTypeData carrying the fields that type
 * requires. Impl is the plain holder behind it.
 */
package com.alnono.roadmap.common.extensions.projects;

import java.util.List;

/**
 * A project of the host with its issue types.
 */
public interface ProjectData {

    Long getId();

    String getKey();

    String getName();

    String getAvatarUrl();

    List<ProjectIssueTypeData> getIssueTypes();

    class Impl implements ProjectData {

        private final Long id;
        private final String key;
        private final String name;
        private final String avatarUrl;
        /**
         * These per-project issue types differ from the listing-wide IssueTypeData: they carry
         * only an id and the fields required to create an issue of that type in this project.
         */
        private final List<ProjectIssueTypeData> issueTypes;

        public Impl(Long id, String key, String name, String avatarUrl, List<ProjectIssueTypeData> issueTypes) {
            this.id = id;
            this.key = key;
            this.name = name;
            this.avatarUrl = avatarUrl;
            this.issueTypes = issueTypes;
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatarUrl() {
            return avatarUrl;
        }

        @Override
        public List<ProjectIssueTypeData> getIssueTypes() {
            return issueTypes;
        }
    }
}
