/*
 * Stand-in for the host's API (com.atlassian.jira.permission.GlobalPermissionKey), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.permission;

public final class GlobalPermissionKey {

    public static final GlobalPermissionKey SYSTEM_ADMIN = new GlobalPermissionKey("SYSTEM_ADMIN");
    public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey("ADMINISTER");
    public static final GlobalPermissionKey USE = new GlobalPermissionKey("USE");

    private final String key;

    private GlobalPermissionKey(final String key) {
        this.key = key;
    }

    public static GlobalPermissionKey of(final String key) {
        return new GlobalPermissionKey(key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof GlobalPermissionKey && key.equals(((GlobalPermissionKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
