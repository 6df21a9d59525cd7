/*
 * Each test builds a new HSQLDB in-memory Active Objects store with all program entity types. It
 * registers plan, permission, stream and release persistences in a shared index and calls a plan
 * handler only through the proxy made by SecuredInvocationHandlerFactory. The user and licence
 * stubs read the mutable fields activeUser and license on every call, so a test sets them before
 * its call to change who is calling and whether the licence holds. setUp saves one plan and gives
 * alice and bob plugin full-editor rights, and gives alice editor rights on that plan as well;
 * carol has none. Each test then checks the HTTP status the proxy answers with.
 */
package com.alnono.roadmap.common.handlers;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import com.atlassian.activeobjects.internal.EntityManagedActiveObjects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsAccessorImpl;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilitiesImpl;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.AOEntities;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.PortfolioActiveObjectsPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.PortfolioActiveObjectsPlanPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.PortfolioActiveObjectsReleasePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.PortfolioActiveObjectsStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.extensions.events.ItemEventListenerExtension;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsServiceHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.Response;

import org.junit.Before;
import org.junit.Test;

/**
 * The plan REST API's handler path: a handler behind the factory's proxy, on the plan and permission
 * persistence of an in-memory database.
 */
public class SecuredHandlerPathTest {

    /**
     * Static, so it keeps counting across the fresh instances JUnit makes per test, and each test
     * gets its own database.
     */
    private static int count = 0;

    /**
     * Valid unless a test replaces it; the licence stub returns whatever this field holds at call
     * time.
     */
    private LicenseData license = LicenseData.createValid();
    /**
     * Read by the user stub on every call, so assigning it in a test switches the caller for the
     * calls that follow.
     */
    private String activeUser = "alice";
    private PortfolioActiveObjectsPlanPersistence planPersistence;
    private PortfolioActiveObjectsPermissionPersistence permissionPersistence;
    private BaseOperationsServiceHandler<IPlan, RestPlan> handler;
    private IPlan plan;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // As in setUp's first run, the URL ends in "handlers0", then "handlers1" for the next
        // test.
        EntityManagedActiveObjects ao = EntityManagedActiveObjects.forUrl("jdbc:hsqldb:mem:handlers" + (count++));
        ao.migrate(AOEntities.getEntityTypesAsArray());
        final List<IEntityPersistence<?>> persistences = new ArrayList<IEntityPersistence<?>>();
        final ItemEventListenerExtension listener = mock(ItemEventListenerExtension.class);
        // getBeanFromContext returns the first registered persistence that is an instance of the
        // requested class, in list order. If none matches, it falls back to the mock listener.
        PersistenceIndex index = new PersistenceIndex() {
            @Override
            public Collection<IEntityPersistence<?>> getPersistenceBeans() {
                return persistences;
            }

            @Override
            public <T> T getBeanFromContext(Class<T> clazz) {
                for (IEntityPersistence<?> persistence : persistences) {
                    if (clazz.isInstance(persistence)) {
                        return clazz.cast(persistence);
                    }
                }
                return clazz.cast(listener);
            }
        };
        ActiveObjectsUtilities utils = new ActiveObjectsUtilitiesImpl(new ActiveObjectsAccessorImpl(ao), index);
        // The order matters: the stream persistence is built on the plan persistence, and the
        // release persistence on the stream persistence.
        planPersistence = new PortfolioActiveObjectsPlanPersistence(index, utils);
        permissionPersistence = new PortfolioActiveObjectsPermissionPersistence(utils);
        persistences.add(planPersistence);
        persistences.add(permissionPersistence);
        PortfolioActiveObjectsStreamPersistence streamPersistence = new PortfolioActiveObjectsStreamPersistence(index, utils,
                planPersistence, null, null);
        persistences.add(streamPersistence);
        persistences.add(new PortfolioActiveObjectsReleasePersistence(utils, null, null, streamPersistence));

        // The active user always has an empty group set and is the current value of activeUser.
        UserExtension users = new UserExtension() {
            @Override
            public UserData getActiveUserData() {
                return new UserData(activeUser, Sets.<String>newHashSet(), false, false);
            }

            @Override
            public boolean doesGroupSysadminRestrictionApply(UserData userData, String group) {
                return false;
            }

            @Override
            public String getDisplayName(String userId) {
                return userId;
            }

            // Returns every entry in a new list, so no permission is dropped as belonging to an
            // unknown user.
            @Override
            public <T extends IPermission> List<T> removeMissingEntries(Iterable<T> entries) {
                return Lists.newArrayList(entries);
            }

            @Override
            public List<RestGroupAndUserListItem> listGroups(String query, List<String> excludes, long maxResults) {
                return new ArrayList<RestGroupAndUserListItem>();
            }

            @Override
            public List<RestGroupAndUserListItem> listUsers(String query, List<String> excludes, long maxResults) {
                return new ArrayList<RestGroupAndUserListItem>();
            }
        };
        LicenseExtension licenses = new LicenseExtension() {
            @Override
            public LicenseData getLicenseData() {
                return license;
            }
        };
        // The factory gets the plan persistence and both permission checkers, which share the
        // permission persistence and the user stub.
        SecuredInvocationHandlerFactory factory = new SecuredInvocationHandlerFactory(planPersistence,
                new PlanPermissions(permissionPersistence, users), new PluginPermissions(permissionPersistence, users), licenses);
        // Tests call only this proxy, never the Impl directly, so each call passes through the
        // factory's handling first.
        handler = factory.createProxy(BaseOperationsServiceHandler.class,
                new BaseOperationsServiceHandler.Impl<IPlan, RestPlan>(planPersistence), planPersistence);

        // The plan is persisted from a RestPlan with a null id; the id used by every test comes
        // from the returned entity.
        plan = planPersistence.persist(new RestPlan(null, "Plan", "A plan"));
        // Both alice and bob get plugin rights, but only alice is made editor of the plan, which
        // is what separates the bob and carol tests.
        permissionPersistence.persist(RestPermission.createPluginFullEditorUserPermission("alice"));
        permissionPersistence.persist(RestPermission.createPluginFullEditorUserPermission("bob"));
        permissionPersistence.persist(RestPermission.createPlanEditorUserPermission(plan.getId(), "alice"));
    }

    /**
     * Reads the plan with both flags false and builds a RestPlan from the entity, so tests only
     * need the response status.
     */
    private Response get(String id) throws Exception {
        return handler.entryGet(EntityContext.<IPlan>from(id), false, false,
                new BaseOperationsServiceHandler.TransformEntityFunction<IPlan, RestPlan>() {
                    @Override
                    public RestPlan transform(IPlan entity, boolean includeReplanning) {
                        return new RestPlan(entity);
                    }
                });
    }

    @Test
    public void anEditorDeletesThePlan() throws Exception {
        // The (Long) cast settles which from overload a bare null would select; the id and current
        // version match the stored plan.
        Response response = handler.entryDelete(EntityContext.<IPlan>from(plan.getId(), plan.getVersion(), (Long) null));

        assertEquals(200, response.getStatus());
        // A null from get shows the row is gone, not just hidden by the handler.
        assertEquals(null, planPersistence.get(plan.getId()));
    }

    @Test
    public void withoutALicenceTheCallIsRefused() throws Exception {
        // Swapped before the call, so the licence stub answers with the invalid licence and the
        // proxy refuses with 402.
        license = LicenseData.createInvalid("no licence", "license", null);

        assertEquals(402, get(plan.getId()).getStatus());
    }

    @Test
    public void aUserWithoutPlanPermissionIsRefused() throws Exception {
        // bob holds plugin rights but not plan rights, so the refusal comes from the plan check.
        activeUser = "bob";

        assertEquals(403, handler.entryDelete(EntityContext.<IPlan>from(plan.getId())).getStatus());
    }

    @Test
    public void aUserWithoutPluginPermissionIsRefused() throws Exception {
        // carol has no permission at all, so even a read is refused.
        activeUser = "carol";

        assertEquals(403, get(plan.getId()).getStatus());
    }

    @Test
    public void aStaleVersionAnswersConflict() throws Exception {
        // Sends the stored version plus one. Because it differs from the saved version, the delete
        // answers 409 and the plan stays.
        Response response = handler.entryDelete(EntityContext.<IPlan>from(plan.getId(), plan.getVersion() + 1, (Long) null));

        assertEquals(409, response.getStatus());
        assertEquals(plan.getId(), planPersistence.get(plan.getId()).getId());
    }

    @Test
    public void anUnknownIdAnswersBadRequest() throws Exception {
        // No saved plan has this id, and the handler answers 400, not 404.
        assertEquals(400, get("4711").getStatus());
    }
}
