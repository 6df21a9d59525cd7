package com.alnono.roadmap.common.extensions.projects;

/**
 * The permission on a project a listing asks for.
 */
public enum ProjectAccess {
    BROWSE,
    CREATE_ISSUES,
    ADMINISTRATE;

    /**
     * The access of the given name (case ignored); none given means BROWSE.
     */
    public static ProjectAccess from(String name) {
        if (name == null) {
            return BROWSE;
        }
        return valueOf(name.toUpperCase());
    }
}
