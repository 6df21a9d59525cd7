/*
 * Gives typed access to two Jira Agile services, the managed custom fields service and the license
 * manager, each through its own BundleServiceAccessor that resolves the service by class name on
 * every call.
 */
package com.alnono.roadmap.jira.common.api.agile;

import com.atlassian.greenhopper.api.customfield.ManagedCustomFieldsService;
import com.google.common.base.Optional;
import com.pyxis.greenhopper.jira.license.GreenHopperLicenseManager;
import com.alnono.roadmap.jira.common.api.BundleServiceAccessor;

import org.osgi.framework.Version;

public class JiraAgileAPIAccessor {

    private final BundleServiceAccessor<ManagedCustomFieldsService> customFieldService = new BundleServiceAccessor<ManagedCustomFieldsService>("com.atlassian.greenhopper.api.customfield.ManagedCustomFieldsService");

    private final BundleServiceAccessor<GreenHopperLicenseManager> licenseManager = new BundleServiceAccessor<GreenHopperLicenseManager>("com.pyxis.greenhopper.jira.license.GreenHopperLicenseManager");

    /**
     * Reports the version of the bundle that defines ManagedCustomFieldsService, absent if that
     * class or its bundle context cannot be resolved.
     */
    public Optional<Version> getVersion() {
        return customFieldService.version();
    }

    public Optional<ManagedCustomFieldsService> managedCustomFieldService() {
        return customFieldService.get();
    }

    public Optional<GreenHopperLicenseManager> licenseManger() {
        return licenseManager.get();
    }

}
