package com.alnono.roadmap.common.extensions.projects;

import java.util.List;

/**
 * An issue type of a project, with the fields that are required when creating such an issue
 * there.
 */
public interface ProjectIssueTypeData {

    String getId();

    List<String> getRequiredFields();

    class Impl implements ProjectIssueTypeData {

        private final String id;
        private final List<String> requiredFields;

        public Impl(String id, List<String> requiredFields) {
            this.id = id;
            this.requiredFields = requiredFields;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public List<String> getRequiredFields() {
            return requiredFields;
        }
    }
}
