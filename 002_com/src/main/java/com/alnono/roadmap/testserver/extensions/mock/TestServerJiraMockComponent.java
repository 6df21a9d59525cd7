/*
 * Builds a fixed set of Mockito mocks for Jira services, users, issues, worklogs, licensing and
 * Jira Agile access, and exposes them as a Spring component so a test server can hand them out as
 * collaborators. The constructor creates each mock once and then calls resetMocks, which clears
 * the listed mocks and applies default stubs through the private setUp methods. Callers get the
 * same instances from the getters for the life of the component. The defaults describe one user
 * keyed "mock-user" who belongs to four groups and holds administer rights, and one issue with id
 * 42.
 */
package com.alnono.roadmap.testserver.extensions.mock;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserPropertyManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jpo.jira.api.group.GroupManagerBridge;
import com.atlassian.jpo.jira.api.group.GroupManagerBridgeProxy;
import com.atlassian.jpo.jira.api.issue.IssueServiceBridge;
import com.atlassian.jpo.jira.api.issue.IssueServiceBridgeProxy;
import com.atlassian.jpo.jira.api.user.UserSearchServiceBridge;
import com.atlassian.jpo.jira.api.user.UserSearchServiceBridgeProxy;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.jira.common.components.agile.JiraAgileAccessor;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Sets.newHashSet;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyLong;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.when;

@SuppressWarnings("deprecation")
@Component
public class TestServerJiraMockComponent {

    private final JiraAuthenticationContext authenticationContext;
    /**
     * Single user mock returned by the authentication context, user lookups, user search and the
     * group queries, so each stubbed user lookup lands on this one object.
     */
    private final ApplicationUser applicationUser;
    private final UserManager userManager;
    private final GlobalPermissionManager globalPermissionManager;
    private final GroupManager groupManager;
    private final GroupManagerBridge groupManagerBridge;
    private final GroupManagerBridgeProxy groupManagerBridgeProxy;
    private final PortfolioPermissionPersistence permissionPersistence;
    private final UserSearchServiceBridgeProxy userSearchServiceBridgeProxy;

    private final UserSearchServiceBridge userSearchServiceBridge;

    private final WorklogManager worklogManager;
    /**
     * Replaced on each resetMocks call; holds the one worklog entry that worklogManager returns
     * for any issue.
     */
    private List<Worklog> worklog;

    private final MutableIssue issue;
    private final IssueService issueService;
    private final IssueServiceBridge issueServiceBridge;
    private final IssueServiceBridgeProxy issueServiceBridgeProxy;
    private final IssueManager issueManager;
    private final IssueInputParameters issueInputParameters;

    private final PluginLicenseManager licenseManager;

    private final ApplicationProperties applicationProperties;

    private final FeatureManager featureManager;

    private final UserPropertyManager userPropertyManager;

    private final EventPublisher eventPublisher;

    private final LocaleManager localeManager;

    private final JiraAgileAccessor agileAccessor;

    private CustomFields customFields;

    @Autowired
    public TestServerJiraMockComponent(PortfolioPermissionPersistence permissionPersistence) throws Exception {
        // Kept as given; unlike the other collaborators it is a Spring-injected bean, not a mock.
        this.permissionPersistence = permissionPersistence;

        // Mocks are created only here, so the fields can be final and the references handed out by
        // the getters stay the same across resets.
        applicationUser = mock(ApplicationUser.class);
        authenticationContext = mock(JiraAuthenticationContext.class);
        userManager = mock(UserManager.class);
        groupManager = mock(GroupManager.class);
        groupManagerBridge = mock(GroupManagerBridge.class);
        groupManagerBridgeProxy = mock(GroupManagerBridgeProxy.class);
        globalPermissionManager = mock(GlobalPermissionManager.class);
        worklogManager = mock(WorklogManager.class);
        applicationProperties = mock(ApplicationProperties.class);
        licenseManager = mock(PluginLicenseManager.class);
        issueService = mock(IssueService.class);
        issueServiceBridge = mock(IssueServiceBridge.class);
        issueServiceBridgeProxy = mock(IssueServiceBridgeProxy.class);
        userSearchServiceBridgeProxy = mock(UserSearchServiceBridgeProxy.class);
        userSearchServiceBridge = mock(UserSearchServiceBridge.class);
        issue = mock(MutableIssue.class);
        issueManager = mock(IssueManager.class);
        issueInputParameters = mock(IssueInputParameters.class);
        userPropertyManager = mock(UserPropertyManager.class);
        eventPublisher = mock(EventPublisher.class);
        featureManager = mock(FeatureManager.class);
        localeManager = mock(LocaleManager.class);
        agileAccessor = mock(JiraAgileAccessor.class);

        customFields = mock(CustomFields.class);

        // Freshly created mocks carry no stubs; without this call each lookup would return Mockito
        // defaults such as null or false until resetMocks was called.
        resetMocks();
    }

    public void resetMocks() throws Exception {
        // Clears stubbing and recorded interactions on the listed mocks; the setUp calls must come
        // after this line, since a reset after them would wipe the defaults. Mocks not named here,
        // such as customFields and agileAccessor, are only stubbed again by the setUp methods.
        reset(applicationUser, authenticationContext, userManager, groupManager, groupManagerBridge,
                globalPermissionManager, worklogManager, applicationProperties, licenseManager, issueService,
                issueServiceBridge, issue, issueManager, issueInputParameters, userPropertyManager, eventPublisher,
                featureManager, localeManager, userSearchServiceBridge, userSearchServiceBridgeProxy);

        setUpUserMock();
        setUpIssueMock();
        setUpWorklogMock();
        setUpApplicationPropertiesMock();
        setUpLicenseMock();
        setUpAgileAccessorMock();

        // Reports a non-OnDemand deployment to any code that branches on it.
        when(featureManager.isOnDemand()).thenReturn(false);
    }

    /**
     * Builds a minimal Group carrying only a name; compareTo returns 0, so any two of these groups
     * compare as equal.
     */
    private Group createGroup(String name) {
        return new Group() {
            @Override
            public String getName() {
                return name;
            }
            @Override
            public int compareTo(Group group) {
                return 0;
            }
        };
    }

    private void setUpUserMock() throws Exception {
        // The key "mock-user" ties the stubs together: userManager resolves it and groupManager
        // lists groups for it.
        when(applicationUser.getKey()).thenReturn("mock-user");
        when(authenticationContext.getUser()).thenReturn(applicationUser);
        when(userManager.getUserByKey("mock-user")).thenReturn(applicationUser);
        // A second key resolves to the same mock, so a lookup of another user still yields the one
        // user.
        when(userManager.getUserByKey("someotheruser")).thenReturn(applicationUser);
        when(userSearchServiceBridgeProxy.get()).thenReturn(userSearchServiceBridge);
        // Any name search, whatever the optional and list arguments, returns a one-element list
        // holding the mock user.
        when(userSearchServiceBridge.findUsersByName(anyString(), any(Optional.class), any(List.class))).thenReturn(Lists.newArrayList(applicationUser));
        // getName is not stubbed, so on the freshly reset mock it returns null and this stub
        // matches a null user name; the next stub covers lookups by "mock-user".
        when(groupManager.getGroupNamesForUser(applicationUser.getName()))
                .thenReturn(newHashSet("user", "editor-nonpub", "admin", "viewer"));
        when(groupManager.getGroupNamesForUser("mock-user"))
                .thenReturn(newHashSet("user", "editor-nonpub", "admin", "viewer"));

        Group userGroup = createGroup("user");
        // Any group name resolves to the "user" group, so name lookups never yield the other three
        // groups.
        when(groupManager.getGroup(anyString())).thenReturn(userGroup);
        // The same four group names as the string-based stubs above, here as Group objects for the
        // bridge.
        when(groupManagerBridge.getGroupsForUser(applicationUser))
                .thenReturn(Lists.newArrayList(userGroup, createGroup("editor-nonpub"), createGroup("admin"), createGroup("viewer")));
        // The proxy's get hands out the bridge, so code reaching groups through the proxy sees the
        // stubs above.
        when(groupManagerBridgeProxy.get()).thenReturn(groupManagerBridge);

        // Grants administer and system-admin permission to the mock user; other permission checks
        // fall back to Mockito's false.
        when(globalPermissionManager.hasPermission(Permissions.ADMINISTER, applicationUser)).thenReturn(true);
        when(globalPermissionManager.hasPermission(Permissions.SYSTEM_ADMIN, applicationUser)).thenReturn(true);
    }

    private void setUpWorklogMock() {
        Worklog log1 = mock(Worklog.class);
        // Starts at the epoch instant, and time spent is 8 * 60 * 60 = 28800, which is eight hours
        // when read as seconds.
        when(log1.getStartDate()).thenReturn(new Date(0));
        when(log1.getTimeSpent()).thenReturn(8L * 60L * 60L);

        worklog = newArrayList(log1);
        // Any issue returns this same one-entry list.
        when(worklogManager.getByIssue(any(Issue.class)))
                .thenReturn(worklog);
    }

    private void setUpApplicationPropertiesMock() {
        // Order matters: Mockito lets the later, more specific stub win for "jira.version" while
        // every other key returns "MOCKED". Swapping these two lines would let the anyString stub
        // override the version.
        when(applicationProperties.getString(anyString()))
                .thenReturn("MOCKED");
        when(applicationProperties.getString("jira.version")).thenReturn("6.3");
    }

    private void setUpLicenseMock() {
        PluginLicense license = mock(PluginLicense.class);
        // The license is present, and getError returns an empty option built from null, so license
        // checks see a license without errors.
        Option<PluginLicense> option = Option.option(license);
        Option<LicenseError> optionError = Option.option(null);

        when(licenseManager.getLicense()).thenReturn(option);
        when(license.getError()).thenReturn(optionError);
    }

    private void setUpIssueMock() {
        IssueService.IssueResult issueResult = mock(IssueService.IssueResult.class);

        Status status = mock(Status.class);

        // The status carries id "42" and a status category, so code reading the status name, icon,
        // category key or colour name gets non-null values.
        when(status.getId()).thenReturn("42");
        when(status.getName()).thenReturn("Status 42");
        when(status.getIconUrlHtml()).thenReturn("http://www.example.com/icon.png");

        StatusCategory statusCategory = mock(StatusCategory.class);
        when(statusCategory.getKey()).thenReturn("Status Category Key");
        when(statusCategory.getColorName()).thenReturn("Pink is my favorite color");

        when(status.getStatusCategory()).thenReturn(statusCategory);

        when(issue.getSummary()).thenReturn("JIRA");
        when(issue.getDescription()).thenReturn("JIRA");
        when(issue.getId()).thenReturn(42L);
        when(issue.getStatusObject()).thenReturn(status);
        // Any issue key resolves to the same issue mock with id 42, both here and through
        // issueServiceBridge.getIssue below.
        when(issueManager.getIssueObject(anyString())).thenReturn(issue);

        when(issueServiceBridgeProxy.get()).thenReturn(issueServiceBridge);

        // Reached through issueServiceBridgeProxy.get. The result is valid, holds the issue and
        // gives an error collection with no errors, so lookup callers take the success path.
        when(issueServiceBridge.getIssue(any(ApplicationUser.class), anyString())).thenReturn(issueResult);
        when(issueResult.getIssue()).thenReturn(issue);
        when(issueResult.isValid()).thenReturn(true);

        ErrorCollection errorCollection = mock(ErrorCollection.class);
        when(issueResult.getErrorCollection()).thenReturn(errorCollection);
        when(errorCollection.hasAnyErrors()).thenReturn(false);

        IssueService.UpdateValidationResult validationResult = mock(IssueService.UpdateValidationResult.class);

        // Any update validation returns one validation result mock whose own methods are not
        // stubbed here.
        when(issueServiceBridge.validateUpdate(any(ApplicationUser.class), anyLong(), any(IssueInputParameters.class)))
                .thenReturn(validationResult);
        when(issueService.newIssueInputParameters()).thenReturn(issueInputParameters);

        // Jira Agile data is reported absent, as is the agile version stubbed in
        // setUpAgileAccessorMock.
        when(customFields.tryGetJiraAgileData()).thenReturn(Optional.absent());
    }

    private void setUpAgileAccessorMock() {
        when(agileAccessor.getVersion()).thenReturn(Optional.absent());
    }

    /**
     * The getters return the live mock instances, so tests can add stubs or verify calls on them.
     * For mocks in the reset list, those changes last only until the next resetMocks.
     */
    public IssueService getIssueService() {
        return issueService;
    }

    public IssueServiceBridge getIssueServiceBridge() {
        return issueServiceBridge;
    }

    /**
     * Its get returns issueServiceBridge, which carries the issue stubs.
     */
    public IssueServiceBridgeProxy getIssueServiceBridgeProxy() {
        return issueServiceBridgeProxy;
    }

    public JiraAuthenticationContext getAuthenticationContext() {
        return authenticationContext;
    }

    public IssueInputParameters getIssueInputParameters() {
        return issueInputParameters;
    }

    public GlobalPermissionManager getGlobalPermissionManager() {
        return globalPermissionManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public GroupManagerBridgeProxy getGroupManagerBridgeProxy() {
        return groupManagerBridgeProxy;
    }

    public PluginLicenseManager getLicenseManager() {
        return licenseManager;
    }

    public UserPropertyManager getUserPropertyManager() {
        return userPropertyManager;
    }

    public ApplicationProperties getApplicationProperties() {
        return applicationProperties;
    }

    public EventPublisher getEventPublisher() {
        return eventPublisher;
    }

    public FeatureManager getFeatureManager() {
        return featureManager;
    }

    public LocaleManager getLocaleManager() {
        return localeManager;
    }

    public JiraAgileAccessor getAgileAccessor() {
        return agileAccessor;
    }

    /**
     * Stubbed in setUpIssueMock to report no Jira Agile data.
     */
    public CustomFields getCustomFields() {
        return customFields;
    }

    /**
     * Its get returns userSearchServiceBridge, whose name search yields the mock user.
     */
    public UserSearchServiceBridgeProxy getUserSearchServiceBridgeProxy() {
        return userSearchServiceBridgeProxy;
    }

}
