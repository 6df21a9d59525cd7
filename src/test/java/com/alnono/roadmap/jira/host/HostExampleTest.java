/*
 * Drives the plug-in through HostExample on an in-memory host. Before each test a fresh host and a
 * fresh in-memory database are built, components are loaded, the storage is upgraded and the
 * plug-in is started. Tests reach components by class through getComponent. They call screens, the
 * plans menu and the export servlet by name, and add plans and issues through the example. No
 * licence is installed, so several checks expect the licence refusal. restrict writes plan
 * permission entries that tie a plan's access to one user or group.
 */
package com.alnono.roadmap.jira.host;

import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsLicenseException;
import com.alnono.roadmap.common.extensions.issues.PortfolioToJiraSyncExtension;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.jpo2jira.DefaultPortfolioToJiraSyncExtension;
import com.atlassian.activeobjects.internal.EntityManagedActiveObjects;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.memory.MemoryIssueType;
import com.atlassian.jira.memory.MemoryJiraHost;
import com.atlassian.jira.memory.MemoryProject;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jpo.agile.api.AgileRankServiceBridgeJpo;
import com.atlassian.jpo.agile.api.rank.AgileRankServiceBridge;
import com.atlassian.jpo.agile.api.rank.AgileRankServiceBridgeProxy;
import com.alnono.plugins.jira.utils.RecentPlans;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;
import com.alnono.roadmap.common.extensions.projects.ListProjectResult;
import com.alnono.roadmap.common.extensions.projects.ProjectAccess;
import com.alnono.roadmap.common.extensions.projects.ProjectExtension;
import com.opensymphony.module.propertyset.PropertySet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The host's jobs through the example's wiring: the components the descriptor declares, built on
 * the in-memory host, the storage upgraded, the plug-in started.
 */
public class HostExampleTest
{
    /**
     * Rebuilt by startPlugin before every test, so no host or database state carries from one test
     * to the next.
     */
    private MemoryJiraHost host;
    private HostExample example;

    @Before
    public void startPlugin() throws Exception
    {
        // The component accessor is initialised and the host data added before the example is
        // built on the host.
        host = new MemoryJiraHost();
        host.initialiseComponentAccessor();
        HostExample.addHostData(host);
        // A random UUID per test keeps the in-memory databases apart. The example's output goes to
        // a buffer that is never read.
        example = new HostExample(host, EntityManagedActiveObjects.forUrl("jdbc:hsqldb:mem:host-" + UUID.randomUUID()),
                new PrintStream(new ByteArrayOutputStream(), true));
        // Components must exist before the upgrade tasks run, and the upgrades must run before
        // start.
        example.loadComponents();
        example.runUpgradeTasks();
        example.start();
    }

    @Test
    public void startLaunchesThePlugin() throws Exception
    {
        assertTrue(example.getComponent(PortfolioConfigurationPersistence.class).isInitialized());
        // the first start made the users' group full editors of the plug-in
        List<IPermission> system = example.getComponent(PortfolioPermissionPersistence.class).getPermissionsCached("system", "user");
        // After the first start there is exactly one system-level entry for user holders.
        assertEquals(1, system.size());
        assertEquals("jira-users", system.get(0).getHolderId());
        assertEquals(IPermission.PERMISSION_EDITOR, system.get(0).getPermission());
        // the replanning resource is built with the host's sync extension
        assertTrue(example.getComponent(PortfolioToJiraSyncExtension.class) instanceof DefaultPortfolioToJiraSyncExtension);
    }

    @Test
    public void screensAnswerWithTheLicenceResultWhileNoLicenceIsInstalled() throws Exception
    {
        // Without a licence the plans screen returns the "unlicensed" result instead of rendering.
        assertEquals("unlicensed", example.callScreen("PortfolioManagePlans", Collections.<String, String>emptyMap()));
    }

    @Test
    public void theLicenceDetailsScreenRendersWithoutALicence() throws Exception
    {
        // the licence details open without a licence, for the plug-in's administrators
        StringWriter page = new StringWriter();
        // The overload with a writer captures the rendered page, so its text can be checked.
        assertEquals("success", example.callScreen("PortfolioLicenseDetails", Collections.<String, String>emptyMap(), page));
        assertTrue(page.toString().contains("No license is installed."));
    }

    @Test
    public void aPlanWhoseEntriesNameOnlyOthersRefusesItsPageBeforeTheLicenceCheck() throws Exception
    {
        String open = example.addPlan("Open");
        String closed = example.addPlan("Closed");
        // Both the editor and the viewer entry name someone else, so the current user holds
        // neither. The page is refused with "permissionviolation" before the licence check, which
        // is what gives "unlicensed" for the open plan.
        restrict(closed, "user", "someone-else");
        assertEquals("permissionviolation", example.callScreen("PortfolioPlan", Collections.singletonMap("id", closed)));
        // no entries: the plan doesn't restrict, and the plug-in's own checks decide
        assertEquals("unlicensed", example.callScreen("PortfolioPlan", Collections.singletonMap("id", open)));
    }

    @Test
    public void usersAndGroupsComeThroughTheVersionBridges()
    {
        UserExtension users = example.getComponent(UserExtension.class);
        UserData admin = users.getActiveUserData();
        // The active user is the host's admin, who is in the administrators group and is a system
        // administrator.
        assertTrue(admin.getGroupIDs().contains("jira-administrators"));
        assertTrue(admin.isSysAdmin());
        // With a limit of 10, searching for "admin" finds one user and searching for "nobody"
        // finds none.
        List<RestGroupAndUserListItem> found = users.listUsers("admin", null, 10);
        assertEquals(1, found.size());
        assertEquals(0, users.listUsers("nobody", null, 10).size());
    }

    @Test
    public void thePlansMenuListsTheUsersRecentPlansTheyMaySee() throws Exception
    {
        String open = example.addPlan("Open");
        String closed = example.addPlan("Closed");
        restrict(closed, "user", "someone-else");
        String team = example.addPlan("Team");
        restrict(team, "group", "jira-administrators");
        example.addPlan("Not recent");
        PropertySet properties = host.getUserPropertyManager().getPropertySet(host.getAuthenticationContext().getUser());
        // Only these three plans are recorded as recent. "Not recent" exists but is never added,
        // so it cannot appear.
        for (String recent : new String[] { open, closed, team })
        {
            RecentPlans.addPlan(example.getComponent(PortfolioPlanPersistence.class), properties, recent);
        }
        List<SimpleLink> links = example.callLinkFactory();
        // Three links are expected. The closed plan is dropped because its entries name only
        // someone else. Team shows because the admin is in jira-administrators. Team, added last,
        // comes before Open, and "more..." comes last.
        assertEquals(3, links.size());
        assertEquals("Team", links.get(0).getLabel());
        assertEquals("Open", links.get(1).getLabel());
        assertTrue(links.get(1).getUrl().endsWith("/secure/PortfolioPlan.jspa?id=" + open + "#backlog"));
        assertEquals("more...", links.get(2).getLabel());
    }

    @Test
    public void theProjectListingHonoursItsLimitAndExclusions()
    {
        MemoryProject ops = host.getProjectManager().addProject("OPS", "Operations", host.getAuthenticationContext().getUser());
        ops.addIssueType(new MemoryIssueType("10002", "Task", "A task", "/images/icons/issuetypes/task.svg", false));
        // The new project gets an issue type and a browse grant for the current user, so two
        // projects can be browsed.
        host.getPermissionManager().grant(HostExample.BROWSE, ops, host.getAuthenticationContext().getUser());
        ProjectExtension projects = example.getComponent(ProjectExtension.class);
        // With a limit of 1, one of the two projects is returned and more are reported as
        // available.
        ListProjectResult limited = projects.listProjects(ProjectAccess.BROWSE, null, 1, Collections.<Long>emptySet(), false);
        assertEquals(1, limited.getProjects().size());
        assertTrue(limited.isMoreAvailable());
        Long demo = host.getProjectManager().getProjectObjects().get(0).getId();
        // Excluding the first project, with a limit of 10, leaves only OPS and reports nothing
        // more.
        ListProjectResult rest = projects.listProjects(ProjectAccess.BROWSE, null, 10, Collections.singleton(demo), false);
        assertEquals(1, rest.getProjects().size());
        assertEquals("OPS", rest.getProjects().get(0).getKey());
        assertFalse(rest.isMoreAvailable());
    }

    /**
     * Writes an editor entry and a viewer entry for the plan, both for the same holder type and
     * id, through the cached permission persistence.
     */
    private void restrict(String planId, String holderType, String holderId) throws Exception
    {
        for (Integer permission : new Integer[] { IPermission.PERMISSION_EDITOR, IPermission.PERMISSION_VIEWER })
        {
            RestPermission entry = new RestPermission();
            entry.setTargetType("plan");
            entry.setTargetId(planId);
            entry.setHolderType(holderType);
            entry.setHolderId(holderId);
            entry.setPermission(permission);
            example.getComponent(PortfolioPermissionPersistence.class).persistCached(entry);
        }
    }

    @Test
    public void anAgileRankGoesThroughTheBridgeOfTheEnabledAgileVersion() throws Exception
    {
        // Enabling the agile plug-in at 7.1.0 makes the proxy hand out the JPO bridge, and the
        // ranking call through it must run without throwing.
        host.getPluginAccessor().enable(HostExample.plugin("com.pyxis.greenhopper.jira", "Agile", "7.1.0"));
        AgileRankServiceBridge rank = example.getComponent(AgileRankServiceBridgeProxy.class).get();
        assertTrue(rank instanceof AgileRankServiceBridgeJpo);
        rank.someRankingOperation();
    }

    @Test
    public void anIssueUpdateEventRetitlesTheLinkedWorkItem() throws Exception
    {
        String epicId = storedEpicTitledOldTitle();
        PortfolioWorkItemPersistence workItems = example.getComponent(PortfolioWorkItemPersistence.class);
        MutableIssue issue = example.addIssue("Story", "Old title");
        // The link ties the stored epic to the new issue under "jira-issue", so the update event
        // can reach the work item from the issue key.
        example.getComponent(PortfolioExtensionLinkPersistence.class).addExtensionLink(AOWorkItem.class, epicId, "jira-issue", issue.getKey());
        // Changing the issue's summary fires the update event that the plug-in turns into the work
        // item's new title.
        example.updateSummary(issue, "New title");
        assertEquals("New title", workItems.get(epicId).getTitle());
    }

    @Test
    public void aStoredEpicsTitleReachesItsIssuePastALinkToAnIssueThatIsGone() throws Exception
    {
        String epicId = storedEpicTitledOldTitle();
        PortfolioWorkItemPersistence workItems = example.getComponent(PortfolioWorkItemPersistence.class);
        MutableIssue issue = example.addIssue("Epic", "Old title");
        PortfolioExtensionLinkPersistence links = example.getComponent(PortfolioExtensionLinkPersistence.class);
        // This first link names an issue that does not exist. The push must still reach the real
        // issue linked next.
        links.addExtensionLink(AOWorkItem.class, epicId, "jira-issue", "DEMO-99");
        links.addExtensionLink(AOWorkItem.class, epicId, "jira-issue", issue.getKey());
        IWorkItem stored = workItems.get(epicId);
        stored.setTitle("New title");
        // Persisting the changed title starts the push, and awaitPushes waits for it before the
        // summary is read.
        workItems.persist(stored);
        example.awaitPushes();
        assertEquals("New title", issue.getSummary());
    }

    /**
     * An epic titled "Old title" in a new plan, stored and pushed while it has no link yet.
     */
    private String storedEpicTitledOldTitle() throws Exception
    {
        IPlan plan = example.getComponent(PortfolioPlanPersistence.class).persist(new RestPlan(null, "Plan", null));
        RestWorkItem epic = new RestWorkItem(null, "Old title", null);
        epic.setPlan(plan);
        epic.setType(WorkItems.Types.EPIC);
        // The returned id is the stored work item's id, which callers use to link the item and
        // read it back.
        String epicId = example.getComponent(PortfolioWorkItemPersistence.class).persist(epic).getId();
        example.awaitPushes(); // the epic's push finds no link yet, so it can't write the old title to the issue
        return epicId;
    }

    @Test
    public void theExportIsRefusedWithoutALicence() throws Exception
    {
        // the start gave the static Context the host's extensions, whose plan check asks for the licence first
        String planId = example.addPlan("Plan");
        try
        {
            // checkPlanPermissions must throw RoadmapsLicenseException. Reaching fail means it
            // returned normally.
            PermissionUtil.checkPlanPermissions(planId);
            fail();
        }
        catch (RoadmapsLicenseException expected)
        {
        }
        // While no licence is installed, the export servlet answers 404 for the plan.
        assertEquals(404, example.callExportServlet(planId));
    }
}
