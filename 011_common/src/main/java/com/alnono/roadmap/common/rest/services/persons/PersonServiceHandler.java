/*
 * Serves a person's abilities and the person's presence and absence intervals. Abilities are
 * written straight through the ability persistence, tagged as stage or skill. Intervals are listed
 * by converting the stored entities to REST objects. They are added through SubCollectionUtils
 * with a callback that links the new interval to the person, persists it and loads it by id, and
 * reordered through SubCollectionUtils.rankEntity. The add and rank methods are annotated to raise
 * the plan's version but not the person's.
 */
package com.alnono.roadmap.common.rest.services.persons;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAbsence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOPresence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbilityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPresenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallback;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * A person's abilities in stages and skills, and the ordered presence and absence intervals of a
 * person.
 */
public interface PersonServiceHandler {

    @AuthorizedPlanUserAccess
    Response setStageAbility(EntityContext<IPerson> entityContext, String stageId, Double abilityValue) throws Exception;

    @AuthorizedPlanUserAccess
    Response setSkillAbility(EntityContext<IPerson> entityContext, String skillId, Double abilityValue) throws Exception;

    @AuthorizedPlanReadAccess
    Response getAllPresences(EntityContext<IPerson> entityContext) throws Exception;

    /**
     * The add methods are the only ones here that set entityNeeded; their callbacks receive the
     * person as the parent of the new interval.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addPresenceToPerson(EntityContext<IPerson> entityContext, RestPresence newInterval) throws Exception;

    /**
     * Ranking also raises the plan version, so reordering intervals counts as a plan change.
     */
    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankPresence(EntityContext<IPerson> entityContext, RestRank rank) throws Exception;

    @AuthorizedPlanReadAccess
    Response getAllAbsences(EntityContext<IPerson> entityContext) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addAbsenceToPerson(EntityContext<IPerson> entityContext, RestAbsence newInterval) throws Exception;

    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankAbsences(EntityContext<IPerson> entityContext, RestRank rank) throws Exception;

    public static class Impl implements PersonServiceHandler {
        private final PortfolioAbilityPersistence abilityPersistence;
        private final PortfolioAbsenceIntervalPersistence absenceIntervalPersistence;
        private final PortfolioPresenceIntervalPersistence presenceIntervalPersistence;
        /**
         * Shared by presences and absences; it is built here, not injected, from the Active
         * Objects helper and the work item persistence.
         */
        private final SubCollectionUtils subCollectionUtils;

        /**
         * workItemPersistence is used only to build SubCollectionUtils and is not kept as a field.
         */
        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioAbilityPersistence abilityPersistence, PortfolioAbsenceIntervalPersistence absenceIntervalPersistence, PortfolioPresenceIntervalPersistence presenceIntervalPersistence, PortfolioWorkItemPersistence workItemPersistence) {
            this.abilityPersistence = abilityPersistence;
            this.absenceIntervalPersistence = absenceIntervalPersistence;
            this.presenceIntervalPersistence = presenceIntervalPersistence;
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        @Override
        public Response setStageAbility(EntityContext<IPerson> entityContext, String stageId, Double abilityValue) throws Exception {
            // The stage id and value go to the persistence unchanged, with IAbility.STAGE
            // selecting the kind of ability; a null value is passed on as is.
            abilityPersistence.setAbility(entityContext.getEntityId(), IAbility.STAGE, stageId, abilityValue);
            // Answers with the context's entity update response, not with the stored ability.
            return entityContext.okForEntityUpdate();
        }

        @Override
        public Response setSkillAbility(EntityContext<IPerson> entityContext, String skillId, Double abilityValue) throws Exception {
            // Same as setStageAbility except for IAbility.SKILL.
            abilityPersistence.setAbility(entityContext.getEntityId(), IAbility.SKILL, skillId, abilityValue);
            return entityContext.okForEntityUpdate();
        }

        @Override
        public Response getAllPresences(EntityContext<IPerson> entityContext) throws Exception {
            // The order is whatever listForPerson returns; nothing is sorted here.
            List<IPresence> intervals = presenceIntervalPersistence.listForPerson(entityContext.getEntityId());
            // ToRest.transferList turns each IPresence into a RestPresence and Iterables.toArray
            // builds the array that okForList takes; a person without intervals gives an empty
            // array.
            return entityContext.okForList(Iterables.toArray(ToRest.transferList(RestPresence.class, IPresence.class, intervals), RestPresence.class));
        }

        @Override
        public Response addPresenceToPerson(EntityContext<IPerson> entityContext, RestPresence newInterval) throws Exception {
            // The entity class AOPresence, the "person" parent key and the callback tell the
            // shared helper how to create, attach and store the interval; rankPresence passes the
            // same class and key.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOPresence.class, "person", newInterval, new SubCollectionUtilsCallback.Adapter<IPerson, IPresence, RestPresence>() {
                @Override
                public void setParent(IPerson parent, IPresence entity) {
                    // Links the new interval to its person before it is persisted.
                    entity.setPerson(parent);
                }

                @Override
                public IPresence persist(IPresence entity) throws Exception {
                    // Returns what the persistence returns, so the helper goes on with the stored
                    // entity.
                    return presenceIntervalPersistence.persist(entity);
                }

                @Override
                public IPresence get(String id) throws Exception {
                    // Loads an interval by id for the helper.
                    return presenceIntervalPersistence.get(id);
                }
            });
        }

        @Override
        public Response rankPresence(EntityContext<IPerson> entityContext, RestRank rank) throws Exception {
            // Passes the same entity class and parent key as addPresenceToPerson, together with
            // the presence persistence, so ranking works on the collection that adding fills.
            return subCollectionUtils.rankEntity(entityContext, AOPresence.class, presenceIntervalPersistence, "person", rank);
        }

        @Override
        public Response getAllAbsences(EntityContext<IPerson> entityContext) throws Exception {
            // Same as getAllPresences, with absences and RestAbsence.
            List<IAbsence> intervals = absenceIntervalPersistence.listForPerson(entityContext.getEntityId());
            return entityContext.okForList(Iterables.toArray(ToRest.transferList(RestAbsence.class, IAbsence.class, intervals), RestAbsence.class));
        }

        @Override
        public Response addAbsenceToPerson(EntityContext<IPerson> entityContext, RestAbsence newInterval) throws Exception {
            // Mirrors addPresenceToPerson; only the entity types and the absence persistence
            // differ.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOAbsence.class, "person", newInterval, new SubCollectionUtilsCallback.Adapter<IPerson, IAbsence, RestAbsence>() {
                @Override
                public void setParent(IPerson parent, IAbsence entity) {
                    // Links the new absence to its person before it is persisted.
                    entity.setPerson(parent);
                }

                @Override
                public IAbsence persist(IAbsence entity) throws Exception {
                    return absenceIntervalPersistence.persist(entity);
                }

                @Override
                public IAbsence get(String id) throws Exception {
                    return absenceIntervalPersistence.get(id);
                }
            });
        }

        @Override
        public Response rankAbsences(EntityContext<IPerson> entityContext, RestRank rank) throws Exception {
            // Mirrors rankPresence with AOAbsence and the absence persistence.
            return subCollectionUtils.rankEntity(entityContext, AOAbsence.class, absenceIntervalPersistence, "person", rank);
        }
    }
}
