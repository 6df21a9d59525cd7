/*
 * Resolves roadmap release links to Jira versions and writes roadmap release changes back to them,
 * acting as the logged-in Jira user. Each public method first gets that user through
 * getApplicationUser, which throws when nobody is logged in, and treats each link as a numeric
 * version ID via parseLink. The read path goes through the version service bridge and filters by
 * project permission, returning data keyed by ID. The sync path loads versions from the version
 * manager, requires project or global admin rights, and validates each change before updating. It
 * collects warnings rather than failing the whole batch.
 */
package com.alnono.roadmap.jira.common.components.extension.release;

import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.project.version.VersionService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.bridges.jira.project.ProjectManagerBridgeProxy;
import com.atlassian.rm.common.bridges.jira.project.version.VersionBuilderBridge;
import com.atlassian.rm.common.bridges.jira.project.version.VersionServiceBridge;
import com.atlassian.rm.common.bridges.jira.project.version.VersionServiceBridgeProxy;
import com.google.common.base.Joiner;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionDataRequest;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionLinkData;
import com.alnono.roadmap.common.extensions.releases.ReleaseSyncResult;
import com.alnono.roadmap.common.extensions.releases.ReleasesExtensionData;
import com.alnono.roadmap.common.extensions.releases.VersionsBulkSyncRequest;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.jira.common.components.utils.JiraErrorCollectionUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraTimeZoneUtil;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraReleaseExtension implements ReleaseExtension {

    private static final Log LOGGER = Log.with(JiraReleaseExtension.class);
    /**
     * Message keys for warning ViolationMessages: the first is sent with the project name and key
     * as its argument, the second when a link is not a number.
     */
    public static final String NO_ADMINISTRATE_PROEJCT_PERMISSION = "sync-version-no-permission";
    public static final String INVALID_RELEASE_LINK = "sync-invalid-release-link";

    private final VersionServiceBridgeProxy versionServiceBridgeProxy;
    private final VersionManager versionManager;
    private final PermissionManager permissionManager;
    private final GlobalPermissionManager globalPermissionManager;
    private final AvatarService avatarService;
    private final JiraAuthenticationContext authenticationContext;
    private final ProjectManagerBridgeProxy projectManagerBridgeProxy;
    private final ApplicationProperties applicationProperties;

    @Autowired
    public JiraReleaseExtension(VersionServiceBridgeProxy versionServiceBridgeProxy,
            VersionManager versionManager, PermissionManager permissionManager,
            GlobalPermissionManager globalPermissionManager,
            AvatarService avatarService, JiraAuthenticationContext authenticationContext,
            ProjectManagerBridgeProxy projectManagerBridgeProxy, ApplicationProperties applicationProperties) {
        this.versionServiceBridgeProxy = versionServiceBridgeProxy;
        this.versionManager = versionManager;
        this.permissionManager = permissionManager;
        this.globalPermissionManager = globalPermissionManager;
        this.avatarService = avatarService;
        this.authenticationContext = authenticationContext;
        this.projectManagerBridgeProxy = projectManagerBridgeProxy;
        this.applicationProperties = applicationProperties;
    }

    /**
     * Builds display data for each link the user may see. Links are left out of the result and
     * only logged when they do not parse, when the service rejects or cannot find them, when their
     * project is missing, or when the user lacks permission on that project. Callers get a partial
     * map rather than an error.
     */
    @Override
    public ReleasesExtensionData getReleasesExtensionData(ReleaseExtensionDataRequest request) throws Exception {
        Objects.requireNonNull(request, "request must not be null");

        LOGGER.debug("received request: %s", request);

        // The bridge is fetched once per call and reused for every link in the loop.
        VersionServiceBridge versionServiceBridge = versionServiceBridgeProxy.get();
        ApplicationUser applicationUser = getApplicationUser();
        // Keyed by the string form of the parsed ID, so links "7" and "007" both land under "7"
        // and the later one overwrites the earlier.
        Map<String, ReleaseExtensionLinkData> data = new HashMap<>();
        for (String link : request.getExtensionLinks()) {
            Long id = parseLink(link);
            if (id == null) {
                LOGGER.info("could not parse version ID for link: %s", link);
                continue;
            }
            // The lookup runs as the current user, so access problems come back in the error
            // collection rather than as exceptions, and those links are skipped.
            VersionService.VersionResult result = versionServiceBridge.getVersionById(applicationUser, id);
            if (result.getErrorCollection().hasAnyErrors()) {
                LOGGER.warn("Could not find/access Jira version with ID: %s\"", Joiner.on(";").join(result.getErrorCollection().getErrorMessages()));
                continue;
            }
            if (result.getVersion() == null) {
                LOGGER.info("could not find Jira version with ID: %s", id);
                continue;
            }
            Long projectId = result.getVersion().getProjectId();
            Project project = projectManagerBridgeProxy.get().getProjectObj(projectId);
            if (project == null) {
                LOGGER.info("no project found for ID: %s", projectId);
                continue;
            }
            // legacy permission ids: 10 browse project, 23 project admin, 0 global admin
            if (!(permissionManager.hasPermission(10, project, applicationUser)
                    || permissionManager.hasPermission(23, project, applicationUser)
                    || globalPermissionManager.hasPermission(0, applicationUser))) {
                LOGGER.info("no permission for project with ID: %s", projectId);
                continue;
            }
            ReleaseExtensionLinkData linkData = JiraReleaseExtensionLinkData.createInstance(id.toString(), result.getVersion(), project, avatarService);
            data.put(id.toString(), linkData);
        }
        JiraReleasesExtensionData releaseExtensionData = new JiraReleasesExtensionData(data);

        LOGGER.debug("created release extension data: %s", releaseExtensionData);

        return releaseExtensionData;
    }

    /**
     * Applies the requested name, start date and release date to each linked version, changing
     * only the fields whose sync flag is set. An unparseable link yields an INVALID_RELEASE_LINK
     * warning and a missing version is skipped silently. A user with browse but not admin rights
     * gets a NO_ADMINISTRATE_PROEJCT_PERMISSION warning naming the project, and a user with
     * neither right gets no message for that link. Problems with single links go into the result
     * and throw no exception.
     */
    @Nonnull
    @Override
    public ReleaseSyncResult synchronizeReleaseData(@Nonnull VersionsBulkSyncRequest request) throws Exception {
        Objects.requireNonNull(request, "request must not be null");

        ApplicationUser applicationUser = getApplicationUser();
        List<ViolationMessage> violationMessages = new ArrayList<>();
        Set<String> extensionLinks = request.getExtensionLinks();
        for (String link : extensionLinks) {
            Long id = parseLink(link);
            if (id == null) {
                LOGGER.info("could not parse version ID for link: %s", link);
                violationMessages.add(new ViolationMessage.Impl("warning", INVALID_RELEASE_LINK));
                continue;
            }

            // Unlike the read path, this lookup applies no user check, so the permission tests
            // that follow decide access.
            Version jiraVersion = versionManager.getVersion(id);
            if (jiraVersion == null) {
                continue; //version does not exist
            }
            // Editing needs project admin on the version's project or global admin; the
            // browse-only branch below only reports.
            if (permissionManager.hasPermission(23, jiraVersion.getProjectObject(), applicationUser) ||
                    globalPermissionManager.hasPermission(0, applicationUser)) {
                VersionServiceBridge versionServiceBridge = versionServiceBridgeProxy.get();
                // The builder is seeded from the loaded version before the flagged fields are set
                // on it.
                VersionBuilderBridge versionBuilder = versionServiceBridge.newVersionBuilder(jiraVersion);
                if (request.isSyncName()) {
                    versionBuilder.name(request.getName());
                }

                if (request.isSyncStartDate()) {
                    // When the flag is set, a null timestamp becomes a null date via
                    // getTimeZonedDate and is still passed to the builder.
                    versionBuilder.startDate(getTimeZonedDate(request.getStartDate()));
                }

                if (request.isSyncReleaseDate()) {
                    versionBuilder.releaseDate(getTimeZonedDate(request.getReleaseDate()));
                }

                // Validation runs before the update. On failure the errors are turned into
                // violation messages and update is not called for this version.
                VersionService.VersionBuilderValidationResult updateValidationResult = versionServiceBridge.validateUpdate(applicationUser, versionBuilder);
                if (updateValidationResult.isValid()) {
                    versionServiceBridge.update(applicationUser, updateValidationResult);
                } else {
                    ErrorCollection errors = updateValidationResult.getErrorCollection();
                    Collection<ViolationMessage> messages = JiraErrorCollectionUtil.handleValidationErrors(errors);
                    violationMessages.addAll(messages);
                }
            } else if (permissionManager.hasPermission(10, jiraVersion.getProjectObject(), applicationUser)) {
                // Fallback text for when the version has no project object.
                String projectDescription = "unknown project";
                Project projectForVersion = jiraVersion.getProjectObject();
                if (projectForVersion != null) {
                    projectDescription = projectForVersion.getName() + " (" + projectForVersion.getKey() + ")";
                }
                violationMessages.add(new ViolationMessage.Impl("warning", NO_ADMINISTRATE_PROEJCT_PERMISSION, projectDescription));
            }
        }

        ReleaseSyncResult result = new JiraReleaseSyncResult(violationMessages);
        return result;
    }

    /**
     * Returns the project key followed by the version name in parentheses, e.g. key ABC and
     * version 2.0 give "ABC (2.0)". When the lookup is not valid, a non-null error collection is
     * passed to the error helper and null is returned.
     */
    @Override
    public String getReleaseName(@Nonnull Long releaseId) throws Exception {
        VersionService.VersionResult versionResult =
                versionServiceBridgeProxy.get().getVersionById(getApplicationUser(), releaseId);

        if (versionResult.isValid()) {
            return versionResult.getVersion().getProjectObject().getKey() + " (" + versionResult.getVersion().getName() + ")";
        } else if (versionResult.getErrorCollection() != null) {
            JiraErrorCollectionUtil.handleValidationErrors(versionResult.getErrorCollection());
        }
        return null;
    }

    /**
     * Throws a checked Exception when the authentication context has no user, so all three public
     * methods stop before any lookup when called without a logged-in user.
     */
    private ApplicationUser getApplicationUser() throws Exception {
        ApplicationUser applicationUser = authenticationContext.getUser();
        if (applicationUser == null) {
            LOGGER.warn("Failed to retrieve Jira user.");
            throw new Exception("Failed to retrieve Jira user.");
        }
        return applicationUser;
    }

    /**
     * Turns an epoch-millisecond timestamp into a Date with the offset of Jira's default time zone
     * removed by JiraTimeZoneUtil; null stays null. The time zone is read from application
     * properties on each call.
     */
    protected Date getTimeZonedDate(@Nullable Long timeStamp) {
        if (timeStamp == null) {
            return null;
        } else {
            TimeZone jiraTimeZone = JiraTimeZoneUtil.getJiraDefaultTimeZone(applicationProperties);
            return JiraTimeZoneUtil.removeTimeZoneOffset(new Date(timeStamp), jiraTimeZone);
        }
    }

    /**
     * Accepts only plain decimal text: "42" gives 42, while "abc", " 42", an out-of-range number
     * or a null link make Long.valueOf throw NumberFormatException and give null.
     */
    private Long parseLink(String link) {
        try {
            return Long.valueOf(link);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
