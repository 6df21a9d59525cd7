package com.alnono.roadmap.common.extensions.licenses;

/**
 * Tells whether the plug-in is licensed; every secured call asks it first.
 */
public interface LicenseExtension {

    LicenseData getLicenseData();
}
