/*
 * Answers permission questions for plans and for the add-on as a whole, based on Jira users,
 * groups and the add-on license, and lists Jira users and groups for pickers. Each check loads
 * stored permission entries through the context's persistence layer, can validate the license
 * first, and then hands the entries to checkHasPermissions. That helper first deletes entries
 * whose user or group no longer exists in Jira. If it deleted any, it throws a private exception,
 * and each public check catches it and calls itself again so the decision is made on a freshly
 * loaded list. checkPermissionForPlan also requires system access, and a plan with no entries is
 * open to anyone who has that access.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsLicenseException;
import com.alnono.roadmap.common.extensions.permissions.IPermissionExtension;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * Holds only the license manager; everything else is fetched from the Jira component accessor or
 * the shared context on each call, so an instance keeps no per-user state.
 */
public class JiraPermissionExtension implements IPermissionExtension {

    private final PluginLicenseManager licenseManager;


    public JiraPermissionExtension(PluginLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    /**
     * Simulates deleting one plan entry and reports whether the current user would still have full
     * access afterwards, so users cannot remove their own last way in. It returns true when the
     * removal would leave the plan with no entries, because an open plan locks nobody out.
     */
    @Override
    public boolean checkNoSelfDeletionOnRemove(String planId, String removedPermissionsId) throws PersistenceException, SQLException {
        ApplicationUser currentUser = JiraUserUtil.getCurrentUser();
        List<IPermission> planPermissions = Context.getPersistenceLayer().permissions().getPermissionsCached("plan", planId);

        // remove the permission
        IPermission permissionToRemove = null;
        for (IPermission permission : planPermissions) {
            if (permission.getId().equals(removedPermissionsId)) {
                permissionToRemove = permission;
                break;
            }
        }
        planPermissions.remove(permissionToRemove);

        if (planPermissions.size() == 0) {
            // no one is locked out if there are no permissions
            return true;
        } else {
            try {
                return checkHasPermissions(currentUser, planPermissions, IPermission.PERMISSION_FULL);
            } catch (JiraGroupOrUserNotFoundException ex) {
                // Stale entries were deleted during the integrity check, so the whole simulation
                // is repeated on a freshly loaded list that no longer contains them.
                return checkNoSelfDeletionOnRemove(planId, removedPermissionsId);
            }
        }
    }

    /**
     * Appends the new entry to the loaded list before checking, so the answer reflects the plan as
     * it would be after the add. The integrity check never deletes an entry without an id, so such
     * an entry alone cannot trigger the retry.
     */
    @Override
    public boolean checkNoSelfDeletionOnAdd(String planId, IPermission addedPermission) throws PersistenceException, SQLException {
        ApplicationUser currentUser = JiraUserUtil.getCurrentUser();
        List<IPermission> planPermissions = Context.getPersistenceLayer().permissions().getPermissionsCached("plan", planId);
        planPermissions.add(addedPermission);
        try {
            return checkHasPermissions(currentUser, planPermissions, IPermission.PERMISSION_FULL);
        } catch (JiraGroupOrUserNotFoundException ex) {
            return checkNoSelfDeletionOnAdd(planId, addedPermission);
        }
    }

    /**
     * Grants the current user full access by storing a user-type entry keyed by the user key. The
     * id assigned on persist is copied back and enrich fills in the display name, so the returned
     * single-element list matches what a listing would show.
     */
    @Override
    public List<RestPermission> addPermissionForCurrentUserToPlan(String planId) throws Exception {
        ApplicationUser currentUser = JiraUserUtil.getCurrentUser();
        RestPermission newPermission = new RestPermission();
        newPermission.setTargetType("plan");
        newPermission.setTargetId(planId);
        newPermission.setPermission(IPermission.PERMISSION_FULL);
        newPermission.setHolderType("user");
        newPermission.setHolderId(currentUser.getKey());

        IPermission persisted = Context.getPersistenceLayer().permissions().persistCached(newPermission);
        newPermission.setId(persisted.getId());
        enrich(newPermission);

        return Lists.newArrayList(newPermission);
    }

    /**
     * The order matters: the license is checked first when requested, then system-level access,
     * and only then the plan entries. A user without system access is refused even if the plan
     * names them. With license checking on, the license is examined twice: here and again inside
     * checkPermissionForSystem.
     */
    @Override
    public boolean checkPermissionForPlan(String planId, boolean checkLicenseViolation) throws PersistenceException, SQLException, RoadmapsLicenseException {
        if (checkLicenseViolation) {
            checkLicense();
        }
        ApplicationUser currentUser = JiraUserUtil.getCurrentUser();
        if (!checkPermissionForSystem(currentUser, checkLicenseViolation)) {
            return false;
        }
        List<IPermission> planPermissions = Context.getPersistenceLayer().permissions().getPermissionsCached("plan", planId);
        // A plan without entries is open to everyone who passed the system check.
        if (planPermissions.size() == 0) {
            return true;
        } else {
            try {
                return checkHasPermissions(currentUser, planPermissions, IPermission.PERMISSION_FULL);
            } catch (JiraGroupOrUserNotFoundException ex) {
                // Repeats from the start, including the license and system checks, after stale
                // holders were removed.
                return checkPermissionForPlan(planId, checkLicenseViolation);
            }
        }
    }

    /**
     * Checks the license by default.
     */
    @Override
    public boolean checkPermissionForSystem() throws PersistenceException, SQLException, RoadmapsLicenseException {
        return checkPermissionForSystem(true);
    }

    @Override
    public boolean checkPermissionForSystem(boolean checkLicenseViolation) throws PersistenceException, SQLException, RoadmapsLicenseException {
        ApplicationUser currentUser = JiraUserUtil.getCurrentUser();
        return checkPermissionForSystem(currentUser, checkLicenseViolation);
    }

    /**
     * System access is governed by the entries stored under target type system and id user, at
     * full level. Unlike a plan, an empty list here means no access, because checkHasPermissions
     * finds no match and returns false.
     */
    public boolean checkPermissionForSystem(ApplicationUser currentUser, boolean checkLicenseViolation) throws PersistenceException, SQLException, RoadmapsLicenseException {
        if (checkLicenseViolation) {
            checkLicense();
        }
        try {
            return checkHasPermissions(currentUser, Context.getPersistenceLayer().permissions().getPermissionsCached("system", "user"), IPermission.PERMISSION_FULL);
        } catch (JiraGroupOrUserNotFoundException ex) {
            return checkPermissionForSystem(currentUser, checkLicenseViolation);
        }
    }

    @Override
    public boolean checkAdminPermissionsForSystem() throws Exception {
        return checkAdminPermissionsForSystem(true);
    }

    /**
     * Jira administrators and system administrators pass regardless of the entries stored under
     * system/admin; everyone else needs a full-level entry there.
     */
    @Override
    public boolean checkAdminPermissionsForSystem(boolean checkLicenseViolation) throws PersistenceException, SQLException, RoadmapsLicenseException {
        if (checkLicenseViolation) {
            checkLicense();
        }
        ApplicationUser currentUser = JiraUserUtil.getCurrentUser();
        try {
            return checkIsAdminOrHasPermissions(currentUser, Context.getPersistenceLayer().permissions().getPermissionsCached("system", "admin"), IPermission.PERMISSION_FULL);
        } catch (JiraGroupOrUserNotFoundException ex) {
            return checkAdminPermissionsForSystem(checkLicenseViolation);
        }
    }

    /**
     * Always returns false, so this extension never grants development permission.
     */
    @Override
    public boolean checkDevelopmentPermission() {
        return false;
    }

    /**
     * Only user holders get a display name, formatted as the display name followed by the key in
     * parentheses: display name Admin with key admin gives "Admin (admin)". Group holders, and
     * users that no longer exist, are left without one.
     */
    @Override
    public void enrich(RestPermission permission) throws Exception {
        if ("user".equals(permission.getHolderType())) {
            ApplicationUser userInPermission = ComponentAccessor.getUserManager().getUserByKey(permission.getHolderId());
            if (userInPermission != null) {
                permission.setDisplayName(String.format("%s (%s)", userInPermission.getDisplayName(), userInPermission.getKey()));
            }
        }
    }

    /**
     * Filters all Jira groups by exact-name exclusion and a case-insensitive substring match on
     * the name, and returns the name as both label and id. A null query matches every group. The
     * limit is checked before each group, so maxResults 0 returns an empty list, while a negative
     * value never equals the size and so imposes no limit.
     */
    @Override
    public List<RestGroupAndUserListItem> listGroups(String query, List<String> excludes, long maxResults) {
        List<RestGroupAndUserListItem> retVal = Lists.newArrayList();
        for (Group group : ComponentAccessor.getUserManager().getAllGroups()) {
            if (retVal.size() == maxResults) {
                break;
            }
            String groupName = group.getName();
            if (excludes != null && excludes.contains(groupName)) {
                continue;
            }
            if (query != null && !(groupName.toLowerCase().contains(query.toLowerCase()))) {
                continue;
            }
            RestGroupAndUserListItem item = new RestGroupAndUserListItem(group.getName(), group.getName());
            retVal.add(item);
        }
        return retVal;
    }

    /**
     * Filters like listGroups, but the query matches either the user name or the display name,
     * exclusions are compared with the user name, and each item carries the display name as label
     * and the user key as id. For example, query "adm" matches a user named "sysadm" even if the
     * display name lacks it.
     */
    @Override
    public List<RestGroupAndUserListItem> listUsers(String query, List<String> excludes, long maxResults) {
        List<RestGroupAndUserListItem> retVal = Lists.newArrayList();
        for (ApplicationUser user : ComponentAccessor.getUserManager().getAllApplicationUsers()) {
            if (retVal.size() == maxResults) {
                break;
            }
            String userName = user.getName();
            String userDisplayName = user.getDisplayName();
            String userKey = user.getKey();

            if (excludes != null && excludes.contains(userName)) {
                continue;
            }
            if (query != null) {
                boolean match = false;
                if (userName != null && userName.toLowerCase().contains(query.toLowerCase())) {
                    match = true;
                }
                if (userDisplayName != null && userDisplayName.toLowerCase().contains(query.toLowerCase())) {
                    match = true;
                }
                if (!match) {
                    continue;
                }
            }
            RestGroupAndUserListItem item = new RestGroupAndUserListItem(userDisplayName, userKey);
            retVal.add(item);
        }
        return retVal;
    }

    /**
     * Returns some useful information about this license for display on the page.
     */
    private String getLicenseErrorDetails(PluginLicense license, String customMessage) {
        // Builds one header line from the custom message, followed by a tab-indented line for each
        // license attribute. Any optional attribute that is absent prints as Unknown, and the type
        // line ends with EVALUATION or STANDARD.
        StringBuffer retVal = new StringBuffer();
        retVal.append(customMessage + "\n");
        retVal.append("\tLicense SEN: " + (license.getSupportEntitlementNumber().isDefined() ? license.getSupportEntitlementNumber().get() : "Unknown") + "\n");
        retVal.append("\tLicense version: " + (license.getLicenseVersion().isDefined() ? license.getLicenseVersion().get() : "Unknown") + "\n");
        retVal.append("\tLicense violation: " + (license.getError().isDefined() ? license.getError().get().name() : "Unknown") + "\n");
        retVal.append("\tLicense type: " + license.getLicenseType().name() + (license.isEvaluation() ? " (EVALUATION)" : " (STANDARD)") + "\n");
        retVal.append("\tMax. users: " + (license.getMaximumNumberOfUsers().isDefined() ? license.getMaximumNumberOfUsers().get() : "Unknown") + "\n");
        retVal.append("\tExpiry date: " + (license.getExpiryDate().isDefined() ? license.getExpiryDate().get() : "Unknown") + "\n");
        retVal.append("\tMaintenance expiry date: " + (license.getMaintenanceExpiryDate().isDefined() ? license.getMaintenanceExpiryDate().get() : "Unknown") + "\n");
        return retVal.toString();
    }

    /**
     * Returns normally for a license without errors and also for an expired license that is not an
     * evaluation. Any other reported error throws, with the error name as both message and code
     * plus a details text; error kinds without a case below keep the generic detail message. With
     * no license at all it throws with code UNLICENSED.
     */
    private void checkLicense() throws RoadmapsLicenseException {
        if (licenseManager.getLicense().isDefined()) {
            PluginLicense license = licenseManager.getLicense().get();
            if (license.getError().isDefined()) {
                if (license.getError().get() == LicenseError.EXPIRED && !license.isEvaluation()) {
                    return;
                }
                String details = "No detail information available.";
                switch (license.getError().get()) {
                    case EXPIRED:
                        details = getLicenseErrorDetails(license, "Your evaluation license for JIRA Portfolio has expired.");
                        break;
                    case TYPE_MISMATCH:
                        details = getLicenseErrorDetails(license, "Invalid license: Your JIRA Portfolio license does not match the license type on this JIRA installation.");
                        break;
                    case USER_MISMATCH:
                        details = getLicenseErrorDetails(license, "Your JIRA Portfolio is only licensed for a limited number of users that has been exceeded.");
                        break;
                    case VERSION_MISMATCH:
                        details = getLicenseErrorDetails(license, "Your license for maintenacne of JIRA Portfolio is not valid for the installed add-on version.");
                        break;
                }
                throw new RoadmapsLicenseException(license.getError().get().name(), license.getError().get().name(), details);
            }
        } else {
            throw new RoadmapsLicenseException("Your JIRA Portfolio add-on is not licensed.", "UNLICENSED",
                    "Please purchase a license or get an evaluation license if you want to use this add-on.");
        }
    }

    /**
     * Ensures that every permission entry in the list is valid in the context of JIRA (i.e. group or user has to exist).
     * Invalid entries are deleted from the database. If entries were deleted, false is returned.
     */
    private static boolean performIntegrityChecks(List<IPermission> permissions) throws JiraGroupOrUserNotFoundException, PersistenceException {
        boolean allOk = true;
        // The whole list is scanned even after a failure, so one pass deletes every stale entry.
        // Entries of other holder types are left alone, and entries without an id are only
        // skipped, never deleted.
        for (IPermission permission : permissions) {
            if ("user".equals(permission.getHolderType())) {
                ApplicationUser userInPermission = ComponentAccessor.getUserManager().getUserByKey(permission.getHolderId());
                if (userInPermission == null && permission.getId() != null) {
                    // holder has been deleted in JIRA
                    Context.getPersistenceLayer().permissions().deleteCached(permission.getId());
                    allOk = false;
                }
            } else if ("group".equals(permission.getHolderType())) {
                Group group = ComponentAccessor.getGroupManager().getGroup(permission.getHolderId());

                if (group == null && permission.getId() != null) {
                    // holder has been deleted in JIRA
                    Context.getPersistenceLayer().permissions().deleteCached(permission.getId());
                    allOk = false;
                }
            }
        }
        return allOk;
    }

    /**
     * only checks for given permission (or higher)
     */
    private static boolean checkHasPermissions(ApplicationUser currentUser, List<IPermission> permissions, int requiredPermissionLevel) throws JiraGroupOrUserNotFoundException, PersistenceException {
        if (currentUser == null) {
            return false;
        }

        // Validation runs before any matching, so the result is never based on a holder that was
        // just found missing; the exception makes the caller reload and retry.
        if (!performIntegrityChecks(permissions)) {
            throw new JiraGroupOrUserNotFoundException();
        }

        for (IPermission permission : permissions) {
            // Levels are compared numerically; an entry below the required level is ignored even
            // if it names the user.
            if (permission.getPermission() < requiredPermissionLevel) {
                continue;
            }
            if ("user".equals(permission.getHolderType()) && currentUser.getKey().equals(permission.getHolderId())) {
                return true;
            } else if ("group".equals(permission.getHolderType())) {
                String groupName = permission.getHolderId();

                // A group entry matches if the current user's directory account is a member of the
                // named group.
                Group group = ComponentAccessor.getGroupManager().getGroup(groupName);
                if (ComponentAccessor.getGroupManager().isUserInGroup(currentUser.getDirectoryUser(), group)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Jira administrator rights short-circuit before the stored entries are examined, so the
     * integrity check and its cleanup do not run for such users.
     */
    private static boolean checkIsAdminOrHasPermissions(ApplicationUser currentUser, List<IPermission> permissions, int requiredPermissionLevel) throws JiraGroupOrUserNotFoundException, PersistenceException {
        // global permission ids: 0 = JIRA administrator, 44 = JIRA system administrator
        boolean isJiraSystemAdmin = ComponentAccessor.getGlobalPermissionManager().hasPermission(0, currentUser)
                || ComponentAccessor.getGlobalPermissionManager().hasPermission(44, currentUser);

        if (isJiraSystemAdmin) {
            return true;
        }

        return checkHasPermissions(currentUser, permissions, requiredPermissionLevel);
    }

    /**
     * Signals that stale entries were deleted and the check must be repeated; every call that can
     * raise it is inside a try that catches it, so it never leaves this class.
     */
    private static class JiraGroupOrUserNotFoundException extends Exception {
    }
}
