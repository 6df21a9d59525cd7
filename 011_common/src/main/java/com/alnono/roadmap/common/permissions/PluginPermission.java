package com.alnono.roadmap.common.permissions;

/**
 * The plug-in wide permissions, with the target id of the "system" permission entries that grant
 * them.
 */
public enum PluginPermission {
    Admin("admin"),
    FullEditor("user"),
    NonPublishingEditor("editor-nonpub"),
    Viewer("viewer");

    private final String targetId;

    PluginPermission(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }
}
