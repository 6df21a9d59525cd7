/*
 * Carries the current user as returned by the user extension: the user id, the ids of the user's
 * groups, and separate flags for administrator and system administrator.
 */
package com.alnono.roadmap.common.extensions.users;

import java.util.Set;

/**
 * The current user: id, group ids and administrator flags.
 */
public class UserData {

    private final String userID;
    private final Set<String> groupIDs;
    private final boolean administrator;
    private final boolean sysAdmin;

    /**
     * The group set is kept as passed, not copied.
     */
    public UserData(String userID, Set<String> groupIDs, boolean administrator, boolean sysAdmin) {
        this.userID = userID;
        this.groupIDs = groupIDs;
        this.administrator = administrator;
        this.sysAdmin = sysAdmin;
    }

    public String getUserID() {
        return userID;
    }

    public Set<String> getGroupIDs() {
        return groupIDs;
    }

    public boolean isAdministrator() {
        return administrator;
    }

    public boolean isSysAdmin() {
        return sysAdmin;
    }
}
