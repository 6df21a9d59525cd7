/*
 * Exposes Jira versions through a release extension, where each extension link is a string holding
 * a numeric version ID. Reading turns links into per-version link data keyed by that ID, syncing
 * copies the name and dates from a bulk request onto each linked version, and a name lookup
 * formats a version as project key plus version name. Every public method first resolves the
 * current Jira user through getApplicationUser and throws if no user is logged in. Links that
 * don't parse, versions that can't be found or accessed, and rejected updates are logged and
 * skipped rather than aborting the batch; during sync they are also collected as violation
 * messages.
 */
package com.alnono.roadmap.jira.common.components.extension.release;

import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.project.version.VersionService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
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
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraTimeZoneUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component and exported as a plugin service, so other modules can obtain
 * it through the ReleaseExtension interface.
 */
@Component
@ExportAsService
public class JiraReleaseExtension implements ReleaseExtension {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraReleaseExtension.class);

    /**
     * Jira collaborators are injected once through the constructor and held in final fields; the
     * class keeps no other state, so calls share nothing between them.
     */
    private final VersionService versionService;
    private final VersionManager versionManager;
    private final PermissionManager permissionManager;
    private final AvatarService avatarService;
    private final JiraAuthenticationContext authenticationContext;
    private final ProjectService projectService;
    private final ApplicationProperties applicationProperties;

    @Autowired
    public JiraReleaseExtension(VersionService versionService, VersionManager versionManager, PermissionManager permissionManager, AvatarService avatarService,
                                JiraAuthenticationContext authenticationContext, ProjectService projectService, ApplicationProperties applicationProperties) {
        this.versionService = versionService;
        this.versionManager = versionManager;
        this.permissionManager = permissionManager;
        this.avatarService = avatarService;
        this.authenticationContext = authenticationContext;
        this.projectService = projectService;
        this.applicationProperties = applicationProperties;
    }

    /**
     * Builds a map keyed by the parsed ID's string form, so links that parse to the same number
     * collapse into one entry; for example, "42" and "042" both become key "42", and the later
     * link overwrites the earlier one.
     */
    @Override
    public ReleasesExtensionData getReleasesExtensionData(ReleaseExtensionDataRequest request) throws Exception {
        Preconditions.checkNotNull(request, "request must not be null");

        LOGGER.debug("received request: {}", request);

        ApplicationUser applicationUser = getApplicationUser();

        Map<String, ReleaseExtensionLinkData> data = Maps.newHashMap();
        for (String link : request.getExtensionLinks()) {
            final Long id = parseLink(link);
            if (id == null) {
                LOGGER.info("could not parse version ID for link: {}", link);
                continue;
            }
            // Looking the version up through the version service with the user's directory user
            // means a version the user cannot access comes back with errors and is skipped.
            VersionService.VersionResult result = versionService.getVersionById(applicationUser.getDirectoryUser(), id);
            if (result.getErrorCollection().hasAnyErrors()) {
                LOGGER.warn("Could not find/access JIRA version with ID: {}\"", Joiner.on(";").join(result.getErrorCollection().getErrorMessages()));
                continue;
            }
            if (result.getVersion() == null) {
                LOGGER.info("could not find JIRA version with ID: {}", id);
                continue;
            }

            Long projectId = result.getVersion().getProjectId();
            // The project is resolved for the same user; only versions whose project resolves to a
            // valid result end up in the map.
            ProjectService.GetProjectResult getProjectResult = projectService.getProjectById(applicationUser, projectId);
            if (!getProjectResult.isValid()) {
                LOGGER.info("no valid project for ID: {}", projectId);
                continue;
            }

            ReleaseExtensionLinkData linkData = JiraReleaseExtensionLinkData.createInstance(id.toString(), result.getVersion(), getProjectResult.getProject(), avatarService);

            data.put(id.toString(), linkData);
        }


        // When no link resolves, the data object is still returned, wrapping an empty map.
        JiraReleasesExtensionData releaseExtensionData = new JiraReleasesExtensionData(data);

        LOGGER.debug("created release extension data: {}", releaseExtensionData);

        return releaseExtensionData;
    }

    /**
     * Synchronizes name, start date and release date of the linked JIRA versions.
     */
    @Nonnull
    @Override
    public ReleaseSyncResult synchronizeReleaseData(@Nonnull VersionsBulkSyncRequest request) throws Exception {
        Preconditions.checkNotNull(request, "request must not be null");

        ApplicationUser applicationUser = getApplicationUser();
        List<ViolationMessage> violationMessages = Lists.newArrayList();
        // Each link is handled on its own, so a bad link adds a violation and the loop moves on to
        // the next one.
        for (String link : request.getExtensionLinks()) {
            final Long id = parseLink(link);
            if (id == null) {
                LOGGER.info("could not parse version ID for link: {}", link);
                violationMessages.add(new ViolationMessage.Impl("warning", "sync-invalid-release-link"));
                continue;
            }
            // The version manager does no permission check of its own, so access is checked
            // explicitly on the next line against the version's project.
            Version jiraVersion = versionManager.getVersion(id);

            // The null test comes first, so getProjectObject is only called on a version that
            // exists.
            if (jiraVersion != null && permissionManager.hasPermission(10, jiraVersion.getProjectObject(), applicationUser)) {

                if (jiraVersion == null) {
                    LOGGER.info("could not find JIRA version with ID: {}", id);
                    violationMessages.add(new ViolationMessage.Impl("warning", "sync-invalid-release-link"));
                    continue;
                }

                // The builder starts from the existing version, so any field whose sync flag is
                // off keeps its current value.
                VersionService.VersionBuilder versionBuilder = versionService.newBuilder(jiraVersion);

                if (request.isSyncName()) {
                    versionBuilder.name(request.getName());
                }

                if (request.isSyncStartDate()) {
                    // If the flag is set but the request has no start date, getTimeZonedDate
                    // yields null and null is passed to the builder.
                    versionBuilder.startDate(getTimeZonedDate(request.getStartDate()));
                }

                if (request.isSyncReleaseDate()) {
                    versionBuilder.releaseDate(getTimeZonedDate(request.getReleaseDate()));
                }

                // Only a validated result is applied; otherwise the validation errors are
                // converted into violation messages, and that version is left unchanged.
                VersionService.VersionBuilderValidationResult updateValidationResult = versionService.validateUpdate(applicationUser.getDirectoryUser(), versionBuilder);
                if (updateValidationResult.isValid()) {
                    versionService.update(applicationUser.getDirectoryUser(), updateValidationResult);
                } else {
                    ErrorCollection errors = updateValidationResult.getErrorCollection();
                    Collection<ViolationMessage> messages = JiraSyncUtil.handleValidationErrors(errors);
                    violationMessages.addAll(messages);
                }


            } else {
                LOGGER.info("could not find or access JIRA version with ID: {}", id);
                violationMessages.add(new ViolationMessage.Impl("warning", "sync-invalid-release-link"));
            }
        }
        // The result carries every violation from the loop, and the list is empty when all links
        // were updated.
        ReleaseSyncResult result = new JiraReleaseSyncResult(violationMessages);
        return result;
    }

    /**
     * Returns the project key followed by the version name in parentheses, e.g. key "ABC" and
     * version "1.0" give "ABC (1.0)"; returns null when the lookup is not valid.
     */
    @Override
    public String getReleaseName(@Nonnull Long releaseId) throws Exception {
        VersionService.VersionResult versionResult = versionService.getVersionById(getApplicationUser(), releaseId);
        if (versionResult.isValid()) {
            return versionResult.getVersion().getProjectObject().getKey() + " (" + versionResult.getVersion().getName() + ")";
        } else {
            if (versionResult.getErrorCollection() != null) {
                JiraSyncUtil.handleValidationErrors(versionResult.getErrorCollection());
            }
            return null;
        }
    }

    /**
     * Callers rely on this to stop the whole request with a checked exception when the
     * authentication context holds no user.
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
     * Prepares a given timestamp for being set on a JIRA Version. Converts it to a date with the offset of the
     * JIRA default time zone removed.
     */
    protected Date getTimeZonedDate(@Nullable Long timeStamp) {
        // A missing timestamp maps to a null date, so an absent value stays absent.
        if (timeStamp == null) {
            return null;
        }

        // The Jira default time zone is read from the application properties on every call rather
        // than cached.
        TimeZone jiraTimeZone = JiraTimeZoneUtil.getJiraDefaultTimeZone(applicationProperties);
        return JiraTimeZoneUtil.removeTimeZoneOffset(new Date(timeStamp), jiraTimeZone);
    }

    /**
     * Long.valueOf accepts an optional sign, so "123" gives 123 and "-5" gives -5, while text such
     * as "abc" or " 12" throws NumberFormatException and yields null, as does a null link.
     */
    private Long parseLink(String link) {
        try {
            return Long.valueOf(link);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
