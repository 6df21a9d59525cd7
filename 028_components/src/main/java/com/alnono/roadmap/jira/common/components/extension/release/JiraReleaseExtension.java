/*
 * Connects roadmap releases to Jira project versions, where each extension link is a version ID
 * written as a decimal string. One public method reads the linked versions into display data for
 * the current user. Another writes a release's name and dates back onto every linked version. A
 * third formats the label of one version. Each of them first resolves the logged-in user and fails
 * if there is none, and the read and write paths then check project or global permissions for each
 * version. Link parsing is shared by the read and write paths, and date conversion serves only the
 * write path.
 */
package com.alnono.roadmap.jira.common.components.extension.release;

import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.project.version.VersionService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionDataRequest;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionLinkData;
import com.alnono.roadmap.common.extensions.releases.ReleaseSyncResult;
import com.alnono.roadmap.common.extensions.releases.ReleasesExtensionData;
import com.alnono.roadmap.common.extensions.releases.VersionsBulkSyncRequest;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.jira.common.components.utils.JiraErrorCollectionUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraTimeZoneUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Exported as a service under the ReleaseExtension interface, so callers reach it through that
 * interface rather than this class.
 */
@Component
@ExportAsService
public class JiraReleaseExtension implements ReleaseExtension {

    private static final Log LOGGER = Log.with(JiraReleaseExtension.class);

    /**
     * Violation key added as a warning during sync when the user can browse the version's project
     * but may not update its versions. The project description is passed as the message argument.
     */
    public static final String NO_ADMINISTRATE_PROEJCT_PERMISSION = "sync-version-no-permission";

    /**
     * Violation key added as a warning during sync for a link that does not parse as an ID, names
     * no existing version, or points at a project the user can neither administer nor browse.
     */
    public static final String INVALID_RELEASE_LINK = "sync-invalid-release-link";

    private final VersionService versionService;
    private final VersionManager versionManager;
    private final PermissionManager permissionManager;
    private final GlobalPermissionManager globalPermissionManager;
    private final AvatarService avatarService;
    private final JiraAuthenticationContext authenticationContext;
    private final ProjectManager projectManager;
    private final ApplicationProperties applicationProperties;

    @Autowired
    public JiraReleaseExtension(
        VersionService versionService, 
        VersionManager versionManager, 
        PermissionManager permissionManager,
        GlobalPermissionManager globalPermissionManager, 
        AvatarService avatarService,
        JiraAuthenticationContext authenticationContext,
        ProjectManager projectManager,
        ApplicationProperties applicationProperties) {
        this.versionService = versionService;
        this.versionManager = versionManager;
        this.permissionManager = permissionManager;
        this.globalPermissionManager = globalPermissionManager;
        this.avatarService = avatarService;
        this.authenticationContext = authenticationContext;
        this.projectManager = projectManager;
        this.applicationProperties = applicationProperties;
    }

    /**
     * Builds a map from version ID string to display data for each link the user may see. Links
     * that don't parse, lookups with errors, missing versions, versions without a project and
     * projects without access are only logged and left out, so none of them show up as errors. The
     * key is the re-rendered ID, so the links "007" and "7" both land under "7" and the later one
     * overwrites the earlier.
     */
    @Override
    public ReleasesExtensionData getReleasesExtensionData(ReleaseExtensionDataRequest request) throws Exception {
        Preconditions.checkNotNull(request, "request must not be null");

        LOGGER.debug("received request: %s", request);

        // Resolved once before the loop, so an anonymous call throws here before any link is read.
        ApplicationUser applicationUser = getApplicationUser();

        Map<String, ReleaseExtensionLinkData> data = Maps.newHashMap();
        for (String link : request.getExtensionLinks()) {
            Long id = parseLink(link);
            if (id == null) {
                LOGGER.info("could not parse version ID for link: %s", link);
                continue;
            }

            // The error collection is checked before the version itself, because a failed lookup
            // may carry no version.
            VersionService.VersionResult result = versionService.getVersionById(applicationUser.getDirectoryUser(), id);
            if (result.getErrorCollection().hasAnyErrors()) {
    			LOGGER.warn("Could not find/access JIRA version with ID: %s\"", 
    					Joiner.on(";").join(result.getErrorCollection().getErrorMessages()));
    			continue;
            }
            
            if (result.getVersion() == null) {
                LOGGER.info("could not find JIRA version with ID: %s", id);
                continue;
            }

            // The version holds only its project ID, so the project is fetched separately to be
            // permission-checked and passed on for display.
            Long projectId = result.getVersion().getProjectId();
            Project project = projectManager.getProjectObj(projectId);
            if (project == null) {
                LOGGER.info("no project found for ID: %s", projectId);
                continue;
            }

            // skip projects the user holds none of the required permissions for
            if (!permissionManager.hasPermission(Permissions.BROWSE, project, applicationUser)
                && !permissionManager.hasPermission(Permissions.PROJECT_ADMIN, project, applicationUser)
                && !globalPermissionManager.hasPermission(Permissions.ADMINISTER, applicationUser)) {
                LOGGER.info("no permission for project with ID: %s", projectId);
                continue;
            }

            // The normalized ID string, not the raw link text, is stored as the link and used as
            // the map key.
            ReleaseExtensionLinkData linkData = JiraReleaseExtensionLinkData.createInstance(
            														id.toString(), 
            														result.getVersion(), 
            														project, 
            														avatarService);
            data.put(id.toString(), linkData);
        }

        JiraReleasesExtensionData releaseExtensionData = new JiraReleasesExtensionData(data);
        LOGGER.debug("created release extension data: %s", releaseExtensionData);
        return releaseExtensionData;
    }

    /**
     * Applies the request's name and dates to every linked version the user may administer, saving
     * each one as soon as it validates. Because saving happens link by link, versions updated
     * before a later failure stay changed. Each unparseable, missing or non-administrable link
     * adds exactly one warning. A failed validation adds whatever messages its error collection
     * converts to.
     */
    @Nonnull
    @Override
    public ReleaseSyncResult synchronizeReleaseData(@Nonnull VersionsBulkSyncRequest request) throws Exception {
        Preconditions.checkNotNull(request, "request must not be null");
        
        ApplicationUser applicationUser = getApplicationUser();

        List<ViolationMessage> violationMessages = Lists.newArrayList();
        Set<String> extensionLinks = request.getExtensionLinks();
        for (String link : extensionLinks) {
            Long id = parseLink(link);
            // Unlike the read path, an unparseable link here is reported back as a warning and not
            // only logged.
            if (id == null) {
                LOGGER.info("could not parse version ID for link: %s", link);
                violationMessages.add(new ViolationMessage.Impl("warning", 
                		INVALID_RELEASE_LINK));
                continue;
            }

            // Read from the manager without a user, so access is decided only by the explicit
            // permission checks below.
            Version jiraVersion = versionManager.getVersion(id);
            if (jiraVersion != null) {
                // Updating needs project admin on the version's project or global admin. Browse
                // permission alone only selects which warning is given.
                if (permissionManager.hasPermission(Permissions.PROJECT_ADMIN, 
                		jiraVersion.getProjectObject(), applicationUser)
                    || globalPermissionManager.hasPermission(Permissions.ADMINISTER, applicationUser)) {
                    // The builder starts from the stored version, so only fields whose sync flag
                    // is set change. For example, with only isSyncName true, both dates keep their
                    // stored values.
                    VersionService.VersionBuilder versionBuilder = versionService.newBuilder(jiraVersion);
                    if (request.isSyncName()) {
                        versionBuilder.name(request.getName());
                    }
                    // When a sync flag is set but its timestamp is null, a null date is handed to
                    // the builder.
                    if (request.isSyncStartDate()) {
                        versionBuilder.startDate(getTimeZonedDate(request.getStartDate()));
                    }
                    if (request.isSyncReleaseDate()) {
                        versionBuilder.releaseDate(getTimeZonedDate(request.getReleaseDate()));
                    }

                    // Validation runs before the update. A rejected update leaves the version
                    // untouched, and its errors become violation messages.
                    VersionService.VersionBuilderValidationResult updateValidationResult = 
                    		versionService.validateUpdate(
                    				applicationUser.getDirectoryUser(), versionBuilder);
                    if (updateValidationResult.isValid()) {
                        versionService.update(applicationUser.getDirectoryUser(), updateValidationResult);
                    } else {
                    	ErrorCollection errors = updateValidationResult.getErrorCollection();
                        Collection<ViolationMessage> messages = JiraErrorCollectionUtil.handleValidationErrors(errors);
                        violationMessages.addAll(messages);
                    }
                } else {
                    // Without update rights, a warning naming the project is added only if the
                    // user holds this other permission. Otherwise the link counts as invalid.
                    if (permissionManager.hasPermission(Permissions.BROWSE, 
                    		jiraVersion.getProjectObject(), applicationUser)) {
                        // Falls back to fixed text when the version has no project. Otherwise a
                        // project named Website with key WEB gives "Website (WEB)".
                        String projectDescription = "unknown project";
                        Project projectForVersion = jiraVersion.getProjectObject();
                        if (projectForVersion != null) {
                            projectDescription = projectForVersion.getName() 
                            			+ " (" + projectForVersion.getKey() + ")";
                        }
                        violationMessages.add(new ViolationMessage.Impl(
                        				"warning", 
                        				NO_ADMINISTRATE_PROEJCT_PERMISSION, 
                        				projectDescription));
                    } else {
                        violationMessages.add(new ViolationMessage.Impl("warning", INVALID_RELEASE_LINK));
                    }
                }
            } else {
                LOGGER.info("could not find JIRA version with ID: %s", id);
                violationMessages.add(new ViolationMessage.Impl("warning", INVALID_RELEASE_LINK));
            }
        }

        return new JiraReleaseSyncResult(violationMessages);
    }

    /**
     * Returns the project key and version name, for example key WEB and version 2.1 give "WEB
     * (2.1)", when the user's lookup is valid, and null otherwise. The release ID is used as
     * given, with no link parsing.
     */
    @Override
    public String getReleaseName(@Nonnull Long releaseId) throws Exception {
        VersionService.VersionResult versionResult = versionService.getVersionById(getApplicationUser().getDirectoryUser(), releaseId);
        if (versionResult.isValid()) {
            return versionResult.getVersion().getProjectObject().getKey() + " (" + versionResult.getVersion().getName() + ")";
        }

        if (versionResult.getErrorCollection() != null) {
            JiraErrorCollectionUtil.handleValidationErrors(versionResult.getErrorCollection());
        }

        return null;
    }

    /**
     * Shared by all three public methods. A missing logged-in user is both logged and raised as a
     * plain Exception, so callers never receive a null user.
     */
    private ApplicationUser getApplicationUser() throws Exception {
		ApplicationUser applicationUser = authenticationContext.getUser();
        if (applicationUser == null) {
            LOGGER.warn("Failed to retrieve JIRA user.");
            throw new Exception("Failed to retrieve JIRA user.");
        }
		return applicationUser;
	}
    
    /**
     * Turns an epoch-millisecond timestamp into the Date set on a version, passing it with Jira's
     * default time zone, read from application properties, to
     * JiraTimeZoneUtil.removeTimeZoneOffset. A null timestamp stays null, so an unset date goes
     * straight through to the builder.
     */
    protected Date getTimeZonedDate(@Nullable Long timeStamp) {
        if (timeStamp == null) {
            return null;
        }
        
        TimeZone jiraTimeZone = JiraTimeZoneUtil.getJiraDefaultTimeZone(applicationProperties);
        return JiraTimeZoneUtil.removeTimeZoneOffset(new Date(timeStamp), jiraTimeZone);
    }

    /**
     * Accepts only a plain decimal long: "123" gives 123, while "abc", " 12" (Long.valueOf does
     * not trim) or a null link give null instead of throwing.
     */
    private Long parseLink(String link) {
        try {
            return Long.valueOf(link);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
