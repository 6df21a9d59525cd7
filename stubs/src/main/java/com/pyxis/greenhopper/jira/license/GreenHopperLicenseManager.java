/*
 * Stand-in for the host's API (com.pyxis.greenhopper.jira.license.GreenHopperLicenseManager), which no registry serves:
 * only the members the project calls.
 */
package com.pyxis.greenhopper.jira.license;

import com.atlassian.extras.common.LicenseException;

public interface GreenHopperLicenseManager {

    /** Returns quietly where the agile add-on's licence is valid, else throws. */
    void verify() throws LicenseException;
}
