/*
 * Guards admin-only page actions. execute runs the system-admin permission check, turns each
 * failure into a result name for the page to show, and falls through to the parent's execute only
 * when the check passes. The flag given at construction is passed straight to that check.
 */
package com.alnono.plugins.jira.views;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsLicenseException;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsPermissionException;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AdminAuthenticatedRoadmapsView extends BaseMetaAwareView
{

    private static final Logger LOGGER = LoggerFactory.getLogger(AdminAuthenticatedRoadmapsView.class);
    private final boolean checkLicenseViolations;

    public AdminAuthenticatedRoadmapsView(final boolean checkLicenseViolation, final PluginLicenseManager licenseManager)
    {
        super(licenseManager);
        this.checkLicenseViolations = checkLicenseViolation;
    }

    @Override
    public String execute() throws Exception
    {
        try
        {
            PermissionUtil.checkSystemAdminPermissions(this.checkLicenseViolations);
        }
        catch (RoadmapsPermissionException ex)
        {
            return "permissionviolation";
        }
        catch (final RoadmapsLicenseException ex)
        {
            // UNLICENSED is compared as a string before any valueOf call. The other names go
            // through LicenseError.valueOf, and a name that is no LicenseError constant throws
            // IllegalArgumentException out of execute, since the later catch clause does not cover
            // this block.
            LOGGER.warn(ex.getErrorDetails());
            if (ex.getErrorType().equals("UNLICENSED"))
            {
                return "unlicensed";
            }
            else if (LicenseError.valueOf(ex.getErrorType()) == LicenseError.EXPIRED)
            {
                return "licenseexpiration";
            }
            else if (LicenseError.valueOf(ex.getErrorType()) == LicenseError.USER_MISMATCH)
            {
                return "licenseusermismatch";
            }
            else if (LicenseError.valueOf(ex.getErrorType()) == LicenseError.TYPE_MISMATCH)
            {
                return "licensetypemismatch";
            }
            else if (LicenseError.valueOf(ex.getErrorType()) == LicenseError.VERSION_MISMATCH)
            {
                return "licenseversionmismatch";
            }
            // Any other LicenseError constant falls back to the expiration result.
            return "licenseexpiration";
        }
        catch (final Exception ex)
        {
            // Any other failure of the check is treated like a missing permission.
            return "permissionviolation";
        }

        return super.execute();
    }

}
