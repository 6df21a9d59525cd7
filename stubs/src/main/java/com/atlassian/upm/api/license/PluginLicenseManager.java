/*
 * Stand-in for the host's API (com.atlassian.upm.api.license.PluginLicenseManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public interface PluginLicenseManager {

    /** The plug-in's licence, or none where no licence is installed. */
    Option<PluginLicense> getLicense();
}
