package com.alnono.roadmap.jira.host;

import com.atlassian.activeobjects.internal.EntityManagedActiveObjects;
import com.atlassian.jira.memory.MemoryJiraHost;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The host's jobs through the example's wiring: the components the descriptor declares, built on
 * the in-memory host, the storage upgraded, the plug-in started.
 */
public class HostExampleTest
{
    private HostExample example;

    @Before
    public void startPlugin() throws Exception
    {
        MemoryJiraHost host = new MemoryJiraHost();
        host.initialiseComponentAccessor();
        HostExample.addHostData(host);
        example = new HostExample(host, EntityManagedActiveObjects.forUrl("jdbc:hsqldb:mem:host-" + UUID.randomUUID()),
                new PrintStream(new ByteArrayOutputStream(), true));
        example.loadComponents();
        example.runUpgradeTasks();
        example.start();
    }

    @Test
    public void startLaunchesThePlugin() throws Exception
    {
        assertTrue(example.getComponent(PortfolioConfigurationPersistence.class).isInitialized());
    }

    @Test
    public void screensAnswerWithTheLicenceResultWhileNoLicenceIsInstalled() throws Exception
    {
        assertEquals("unlicensed", example.callScreen("PortfolioManagePlans", Collections.<String, String>emptyMap()));
        // the licence details open without a licence, for the plug-in's administrators
        assertEquals("success", example.callScreen("PortfolioLicenseDetails", Collections.<String, String>emptyMap()));
    }

    @Test
    public void aPlanWhoseEntriesNameOnlyOthersRefusesItsPageBeforeTheLicenceCheck() throws Exception
    {
        String open = example.getComponent(PortfolioPlanPersistence.class).persist(new RestPlan(null, "Open", null)).getId();
        String closed = example.getComponent(PortfolioPlanPersistence.class).persist(new RestPlan(null, "Closed", null)).getId();
        for (Integer permission : new Integer[] { IPermission.PERMISSION_EDITOR, IPermission.PERMISSION_VIEWER })
        {
            RestPermission entry = new RestPermission();
            entry.setTargetType("plan");
            entry.setTargetId(closed);
            entry.setHolderType("user");
            entry.setHolderId("someone-else");
            entry.setPermission(permission);
            example.getComponent(PortfolioPermissionPersistence.class).persistCached(entry);
        }
        assertEquals("permissionviolation", example.callScreen("PortfolioPlan", Collections.singletonMap("id", closed)));
        // no entries: the plan doesn't restrict, and the plug-in's own checks decide
        assertEquals("unlicensed", example.callScreen("PortfolioPlan", Collections.singletonMap("id", open)));
    }

    @Test
    public void usersAndGroupsComeThroughTheVersionBridges()
    {
        UserExtension users = example.getComponent(UserExtension.class);
        UserData admin = users.getActiveUserData();
        assertTrue(admin.getGroupIDs().contains("jira-administrators"));
        assertTrue(admin.isSysAdmin());
        List<RestGroupAndUserListItem> found = users.listUsers("admin", null, 10);
        assertEquals(1, found.size());
        assertEquals(0, users.listUsers("nobody", null, 10).size());
    }
}
