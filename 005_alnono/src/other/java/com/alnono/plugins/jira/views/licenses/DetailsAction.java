/*
 * License details page for system administrators, built on the admin-checked view with the license
 * flag off. Each getter reads the license from the manager again and formats it for display, and
 * dates use the day-month-year formatter.
 */
package com.alnono.plugins.jira.views.licenses;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.sal.api.websudo.WebSudoRequired;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.alnono.plugins.jira.views.AdminAuthenticatedRoadmapsView;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

import java.util.Date;

import org.joda.time.DateTime;

@WebSudoRequired
public class DetailsAction extends AdminAuthenticatedRoadmapsView
{

    public DetailsAction(PluginLicenseManager licenseManager)
    {
        super(false, licenseManager);
    }

    public boolean getIsLicensed() {

        return licenseManager.getLicense().isDefined();
    }

    public String getPluginVersion()
    {
        return MetaDataUtils.getBuildNumber();
    }

    /**
     * Like the other license getters except getIsLicensed, this calls get() without a check, so it
     * needs an installed license.
     */
    public String getLicensedTo()
    {
        return ((PluginLicense) licenseManager.getLicense().get()).getOrganization().getName();
    }

    public String getPurchaseDate()
    {
        return getDmyDateFormatter().format(((PluginLicense) licenseManager.getLicense().get()).getPurchaseDate().toDate());
    }

    @Override
    public String getJiraVersion()
    {
        // Combines two application properties with the edition upper-cased, so an enterprise
        // edition gives a result ending in " (ENTERPRISE)".
        return ComponentAccessor.getApplicationProperties().getString("jira.version") + " (" + ComponentAccessor.getApplicationProperties().getString("jira.edition").toUpperCase() + ")";
    }

    public String getLicenseType()
    {
        return ((PluginLicense) licenseManager.getLicense().get()).getLicenseType().name();
    }

    public String getMaintenanceExpiryDate()
    {
        // The expiry DateTime is turned into a Date through its milliseconds for the formatter; a
        // missing expiry date gives "Unknown".
        return (((PluginLicense) licenseManager.getLicense().get()).getMaintenanceExpiryDate().isDefined()) ? getDmyDateFormatter().format(new Date(((DateTime) ((PluginLicense) licenseManager.getLicense().get()).getMaintenanceExpiryDate().get()).getMillis())) : "Unknown";
    }
}
