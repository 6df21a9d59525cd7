/*
 * Serves plan-scoped person operations: listing the people of a plan and adding a new person to
 * one. The interface declares both operations with access annotations, and the nested Impl does
 * the work. Listing reads the plan's persons by the context's entity id, converts each to a
 * RestPerson with ToRest.transferList, and returns them as an array through the context's
 * okForList. Adding hands the request to a SubCollectionUtils built in the constructor, together
 * with a callback that links the person to the plan, persists it, and loads persons by id.
 */
package com.alnono.roadmap.common.rest.services.persons;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallback;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;

import java.util.List;

import javax.ws.rs.core.Response;

public interface
        PlanPersonServiceHandler {
    /**
     * Needs only plan read access, and the result covers only persons of the plan whose id the
     * context carries.
     */
    @AuthorizedPlanReadAccess
    Response getAllPersons(EntityContext<IPlan> entityContext) throws Exception;

    /**
     * Needs plan user access with the entity loaded, and asks for no version increment on either
     * the entity or the plan.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.Off)
    Response addPersonToPlan(EntityContext<IPlan> planContext,
                             RestPerson restEntity) throws Exception;

    class Impl implements PlanPersonServiceHandler {
        private final PortfolioPersonPersistence personPersistene;

        private final SubCollectionUtils subCollectionUtils;

        public
        Impl(ActiveObjectsUtilities activeObjectsUtilities,
                PortfolioPersonPersistence personPersistene,
                PortfolioWorkItemPersistence workItemPersistence) {

            this.personPersistene = personPersistene;
            // Created here rather than injected, and the work-item persistence is passed only to
            // it; Impl keeps no field of its own for that persistence.
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        @Override
        public Response getAllPersons(EntityContext<IPlan> entityContext) throws Exception {
            List<IPerson> persons = personPersistene.listAllPersonsForPlan(entityContext.getEntityId(), true);
            // The converted list is turned into a RestPerson[] with Iterables.toArray, which is
            // the form okForList receives here.
            return entityContext
                    .okForList(Iterables.toArray(ToRest.transferList(RestPerson.class, IPerson.class, persons), RestPerson.class));
        }

        @Override
        public Response addPersonToPlan(EntityContext<IPlan> planContext, RestPerson newEntity) throws Exception {
            // The shared add logic gets the AOPerson class, the literal "plan" and this callback.
            // The adapter overrides only parent linking, persisting and lookup by id, so any other
            // callback steps keep the Adapter's defaults.
            return subCollectionUtils.handleAddEntityToCollection(planContext, AOPerson.class, "plan", newEntity, new SubCollectionUtilsCallback.Adapter<IPlan, IPerson, RestPerson>()
            {
                @Override
                public void setParent(IPlan parent, IPerson entity) {
                    // Sets the plan taken from the request context as the person's owning plan.
                    entity.setPlan(parent);
                }

                @Override
                public IPerson persist(IPerson entity) throws PersistenceException {
                    return personPersistene.persist(entity);
                }

                @Override
                public IPerson get(String id) throws Exception {
                    return personPersistene.get(id);
                }
            });
        }
    }
}
