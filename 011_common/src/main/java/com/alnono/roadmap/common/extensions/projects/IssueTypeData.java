/*
 * Describes one host issue type: its id, name, description and icon URL, plus two flags for
 * whether it is a sub-task type and whether story points are enabled for it. The nested Impl holds
 * these in final fields, all given to its constructor.
 */
package com.alnono.roadmap.common.extensions.projects;

/**
 * An issue type of the host.
 */
public interface IssueTypeData {

    String getId();

    String getName();

    String getDescription();

    String getIconUrl();

    boolean isSubTask();

    boolean isStoryPointEnabled();

    class Impl implements IssueTypeData {

        private final String id;
        private final String name;
        private final String description;
        private final String iconUrl;
        private final boolean subTask;
        private final boolean storyPointEnabled;

        /**
         * Argument order matters: the trailing booleans are sub-task first, then story-point
         * support, and swapping them still compiles.
         */
        public Impl(String id, String name, String description, String iconUrl, boolean subTask, boolean storyPointEnabled) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.iconUrl = iconUrl;
            this.subTask = subTask;
            this.storyPointEnabled = storyPointEnabled;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getIconUrl() {
            return iconUrl;
        }

        @Override
        public boolean isSubTask() {
            return subTask;
        }

        @Override
        public boolean isStoryPointEnabled() {
            return storyPointEnabled;
        }
    }
}
