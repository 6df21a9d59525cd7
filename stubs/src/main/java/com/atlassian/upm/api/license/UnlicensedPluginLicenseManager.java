/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

// No licence can be installed here: this manager always answers that the plug-in has none.
public final class UnlicensedPluginLicenseManager implements PluginLicenseManager {

    @Override
    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
