/*
 * Static constants for fixture projects, each with a numeric ID and a key. Nested classes group
 * them, so tests refer to paths such as TestData.Projects.Scrum.KEY.
 */
package it.testdata;

public class TestData
{
    public static class Projects
    {
        /**
         * Plain literal, not derived from the nested classes, so adding a project here does not
         * change it.
         */
        public static final int COUNT = 3;

        public static class Scrum
        {
            public static final Long ID = 10000L;
            public static final String KEY = "SCRUM";
        }

        /**
         * A project that is invisible to non admin users.
         */
        public static class InvisibleToNonAdmin
        {
            public static final Long ID = 10200L;
            public static final String KEY = "ITNA";

            public static class Versions
            {
                public static final int COUNT = 1;
                /**
                 * Equals the project ID above, 10200L, but the two are separate constants.
                 */
                public static final Long ID = 10200L;
            }
        }

        /**
         * A project that is read-only to non admins (has one version).
         */
        public static class ReadOnlyToNonAdmin
        {
            public static final Long ID = 10201L;
            public static final String KEY = "RTNA";

            public static class Versions
            {
                public static final int COUNT = 1;
                public static final Long ID = 10201L;
            }
        }

        /**
         * A non-existing project.
         */
        public static class NonExisting
        {
            /**
             * This ID and key differ from every other project's ID and key in this class.
             */
            public static final Long ID = 999999L;
            public static final String KEY = "NONEXISTING";
        }

    }
}
