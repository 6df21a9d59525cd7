package com.alnono.roadmap.common.extensions.mode;

/**
 * Tells whether development-only operations may be used.
 */
public interface DevModeExtension {

    boolean isDevModeAllowed();
}
