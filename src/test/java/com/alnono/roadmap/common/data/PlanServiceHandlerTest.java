/*
 * Builds the plan resource handler on a fresh PlanServices database with mocked user, license and
 * analytics extensions, wraps it in the proxy from SecuredInvocationHandlerFactory, then posts a
 * plan and reads it back by the id taken from the post's result. The stored permission and the
 * mocked active user share one user name, so the permission objects built from both resolve the
 * same user.
 */
package com.alnono.roadmap.common.data;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.PortfolioActiveObjectsPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlExportablePersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.Result;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.plans.RestCreatePlanRequest;
import com.alnono.roadmap.common.rest.services.plans.PlanServiceHandler;

import java.util.Collection;

import javax.ws.rs.core.Response;

import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * The plan resource's handler behind the factory's proxy: a plan created from a template is read back.
 */
public class PlanServiceHandlerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aPlanCreatedFromATemplateIsReadBack() throws Exception {
        final PlanServices services = new PlanServices();
        PortfolioActiveObjectsPermissionPersistence permissions = services
                .getBeanFromContext(PortfolioActiveObjectsPermissionPersistence.class);
        // Stored before any handler call, so the checks on the proxied calls can find a grant for
        // the mocked user.
        permissions.persist(RestPermission.createPluginFullEditorUserPermission("alice"));
        UserExtension users = mock(UserExtension.class);
        // Same user name as the grant above, with an empty group set and both flags false.
        when(users.getActiveUserData()).thenReturn(new UserData("alice", Sets.<String>newHashSet(), false, false));
        // Answers with a list copy of the given entries, so no entry is treated as missing and
        // filtered out.
        when(users.removeMissingEntries(any(Iterable.class))).thenAnswer(new Answer<Object>() {
            @Override
            public Object answer(InvocationOnMock invocation) {
                return Lists.newArrayList((Iterable<Object>) invocation.getArguments()[0]);
            }
        });
        LicenseExtension licenses = mock(LicenseExtension.class);
        when(licenses.getLicenseData()).thenReturn(LicenseData.createValid());
        // An index over the PlanServices beans, so the handler looks up the same persistence
        // instances the test wired.
        XmlExportablePersistenceIndex index = new XmlExportablePersistenceIndex() {
            @Override
            public Collection<IEntityPersistence<?>> getPersistenceBeans() {
                return services.getPersistenceBeans();
            }

            @Override
            public <T> T getBeanFromContext(Class<T> clazz) {
                return services.getBeanFromContext(clazz);
            }
        };
        PlanPermissions planPermissions = new PlanPermissions(permissions, users);
        PluginPermissions pluginPermissions = new PluginPermissions(permissions, users);
        // The implementation is wrapped by createProxy, so each call goes through the factory's
        // handler, which was given the plan permissions, the plugin permissions and the license
        // mock.
        PlanServiceHandler handler = new SecuredInvocationHandlerFactory(services.plans, planPermissions,
                pluginPermissions, licenses).createProxy(PlanServiceHandler.class, new PlanServiceHandler.Impl(index,
                users, mock(AnalyticsExtension.class), null, planPermissions, pluginPermissions, services.plans,
                permissions, services.utils, services.schedulingPlans, null, null), services.plans);

        Response created = handler.postPlan(new RestCreatePlanRequest("Roadmap", "Next year", "private", "tpl-scrum"),
                false);
        // The new plan's id comes from the ModificationResult inside the Result entity of the post
        // response.
        String planId = ((Result) created.getEntity()).getData(ModificationResult.class).getId();
        Response read = handler.entryGet(EntityContext.<IPlan>from(planId), false);

        // Status 200 and the posted title show the plan was stored and can be read through the
        // same proxy.
        assertEquals(200, read.getStatus());
        assertEquals("Roadmap", ((Result) read.getEntity()).getData(IPlan.class).getTitle());
    }
}
