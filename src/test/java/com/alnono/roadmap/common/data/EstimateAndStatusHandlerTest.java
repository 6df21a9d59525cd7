/*
 * Sends estimate changes for a single story through a proxy of the estimate handler, built by
 * SecuredInvocationHandlerFactory from plan and plugin permissions and license data, and sends a
 * status change through StatusOperationFactory. Each result is then read back directly from
 * s.estimates. setUp creates a plan holding one story and gives alice plugin-wide and plan editor
 * permissions.
 */
package com.alnono.roadmap.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.PortfolioActiveObjectsPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPlanConfigurationPersistence;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestWorkItemStatus;
import com.alnono.roadmap.common.rest.services.workitems.estimates.WorkItemEstimateServiceHandler;
import com.alnono.roadmap.common.rest.services.workitems.status.StatusOperationFactory;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/**
 * Estimates through the secured handler path, and a work item set to done, on the plan persistence of an
 * in-memory database.
 */
public class EstimateAndStatusHandlerTest {

    /**
     * Rebuilt by setUp before every test, so no test sees another's plan, story or estimates.
     */
    private PlanServices s;
    private WorkItemEstimateServiceHandler handler;
    /**
     * The only work item; every test writes and reads estimates for its id.
     */
    private IWorkItem story;

    @Before
    public void setUp() throws Exception {
        s = new PlanServices();
        PortfolioActiveObjectsPermissionPersistence permissions = s.getBeanFromContext(PortfolioActiveObjectsPermissionPersistence.class);
        // The mocked user and license make alice the active user with a valid license when the
        // proxy handles a call.
        UserExtension users = mock(UserExtension.class);
        when(users.getActiveUserData()).thenReturn(new UserData("alice", new HashSet<String>(), false, false));
        LicenseExtension licenses = mock(LicenseExtension.class);
        when(licenses.getLicenseData()).thenReturn(LicenseData.createValid());
        SecuredInvocationHandlerFactory factory = new SecuredInvocationHandlerFactory(s.plans,
                new PlanPermissions(permissions, users), new PluginPermissions(permissions, users), licenses);
        // The proxy wraps the real Impl, so test calls pass through the factory's handler before
        // reaching the persistences.
        handler = factory.createProxy(WorkItemEstimateServiceHandler.class, new WorkItemEstimateServiceHandler.Impl(
                s.estimates, s.stages, s.skills, s.workItems, s.getBeanFromContext(PortfolioPlanConfigurationPersistence.class)),
                s.workItems);

        // The plan is persisted before the permissions so that its generated id can be granted to
        // alice.
        IPlan plan = s.plans.persist(new RestPlan(null, "Plan", "A plan"));
        permissions.persist(RestPermission.createPluginFullEditorUserPermission("alice"));
        permissions.persist(RestPermission.createPlanEditorUserPermission(plan.getId(), "alice"));
        // A null id lets persistence assign one; the story is tied to the plan on which alice is
        // an editor.
        RestWorkItem restStory = new RestWorkItem(null, "Story", null);
        restStory.setPlan(plan);
        restStory.setType(WorkItems.Types.STORY);
        story = s.workItems.persist(restStory);
    }

    /**
     * Reads the story's total estimate in the given mode; get() fails when none exists, so callers
     * use it only where one must be present.
     */
    private double total(DataMode dataMode) throws Exception {
        return s.estimates.getTotalEstimate(story.getId(), dataMode).get().getEstimate();
    }

    @Test
    public void currentEstimatesBecomeTheOriginalOnes() throws Exception {
        // With status 200, the 8.0 total stored in default mode is then copied into original mode,
        // where it reads back as 8.0.
        assertEquals(200, handler.setTotalEstimate(EntityContext.<IWorkItem>from(story.getId()), new RestEstimate(8.0),
                DataMode.Default).getStatus());

        assertEquals(200, handler.setCurrentEstimatesAsOriginalEstimates(EntityContext.<IWorkItem>from(story.getId()))
                .getStatus());

        assertEquals(8.0, total(DataMode.Original), 0);
    }

    @Test
    public void originalEstimatesCanOnlyBeEditedOnceTheyExist() throws Exception {
        // The story has no originals yet, so a write in Original mode returns 400, and the check
        // that follows confirms that none were created.
        assertEquals(400, handler.setTotalEstimate(EntityContext.<IWorkItem>from(story.getId()), new RestEstimate(8.0),
                DataMode.Original).getStatus());
        assertFalse(s.estimates.hasOriginalEstimates(story.getId()));
    }

    @Test
    public void aDoneItemKeepsItsEstimatesAsOriginalsOnly() throws Exception {
        // The estimate is set directly on the persistence, bypassing the proxy, because only the
        // status operation is under test here.
        s.estimates.setTotalEstimate(story.getId(), new RestEstimate(5.0), DataMode.Default);

        // Completing the story in default mode moves its 5.0 total into original mode and leaves
        // no default estimate, as the two asserts below check.
        new StatusOperationFactory(s.workItems, s.estimates, s.streams, s.teams, s.plans).create(DataMode.Default,
                Collections.singletonMap(story.getId(), new RestWorkItemStatus(WorkItemStatus.COMPLETED)))
                .performOperation(story.getId());

        assertEquals(5.0, total(DataMode.Original), 0);
        assertFalse(s.estimates.getTotalEstimate(story.getId(), DataMode.Default).isPresent());
    }
}
