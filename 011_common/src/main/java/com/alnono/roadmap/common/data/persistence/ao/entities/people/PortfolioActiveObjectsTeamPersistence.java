/*
 * Persists teams as AOTeam rows through Active Objects, building on the sortable entity base class
 * and serving callers under the PortfolioTeamPersistence type. transform copies a domain ITeam
 * onto an AOTeam, resolving the plan through PortfolioPlanPersistence. Reads and bulk updates are
 * handed to SQL helper objects that the constructor builds from the shared ActiveObjectsUtilities.
 * delete first clears rows that point at the team from outside its own cascades, then hands off to
 * the base class. selectAllForPlan writes the per-plan query onto a caller's generator.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.StreamToTeamSql;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.TeamSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.usermanagement.UserManagementExtension;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PortfolioActiveObjectsTeamPersistence extends AOSortableEntityPersistence<ITeam, AOTeam> implements PortfolioTeamPersistence {

    private final WorkItemRelationSQL workItemRelationSQL;
    private final TeamSQL teamSQL;
    private final PersonSQL personSQL;
    private final EntityInfoSQL entityInfoSQL;
    private final StreamToTeamSql streamToTeamSql;
    private final PortfolioPlanPersistence planPersistence;

    @Autowired
    public PortfolioActiveObjectsTeamPersistence(PersistenceIndex persistenceIndex,
                                     ActiveObjectsUtilities utils,
                                     PortfolioPlanPersistence planPersistence,
                                     UserManagementExtension userManagementExtension) {
        // The base class is told the domain type ITeam and the stored type AOTeam, so its generic
        // save and load work in terms of these two.
        super(utils, ITeam.class, AOTeam.class);

        this.planPersistence = planPersistence;

        // Each SQL helper is built here from the same utils rather than injected; only PersonSQL
        // also needs the user management extension, and only StreamToTeamSql needs the persistence
        // index.
        this.workItemRelationSQL = new WorkItemRelationSQL(utils);
        this.teamSQL = new TeamSQL(utils);
        this.personSQL = new PersonSQL(utils, userManagementExtension);
        this.entityInfoSQL = new EntityInfoSQL(utils);
        this.streamToTeamSql = new StreamToTeamSql(persistenceIndex, utils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        // Reports the interface type, not this class, so lookups by persistence type find this
        // bean under PortfolioTeamPersistence.
        return PortfolioTeamPersistence.class;
    }

    @Override
    protected void transform(ITeam source, AOTeam target) throws Exception {
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);

        if (source.getPlan() != null) {
            // The plan is fetched again from plan persistence by id, so the target gets the stored
            // plan rather than the source's plan object.
            target.setPlan(this.planPersistence.get(source.getPlan().getId()));
        }
        if (source.getPlanningMode() != null) {
            target.setPlanningMode(source.getPlanningMode());
        }
        if (source.getIterationStartType() != null) {
            target.setIterationStartType(source.getIterationStartType());
        }
        if (source.getWeeksPerSprint() != null) {
            target.setWeeksPerSprint(source.getWeeksPerSprint());
        }
        if (source.getVelocity() != null) {
            target.setVelocity(source.getVelocity());
        }
        if (source.getIncrementalAdjustment() != null) {
            target.setIncrementalAdjustment(source.getIncrementalAdjustment());
        }
        if (source.getAutoAdjustToAbsences() != null) {
            target.setAutoAdjustToAbsences(source.getAutoAdjustToAbsences());
        }
    }

    @Override
    public EntityInfo getEntityInfo(String teamId) throws SQLException {
        // Entity info is looked up by id in the AOTeam table through the shared EntityInfoSQL
        // helper.
        return this.entityInfoSQL.getEntityInfo(teamId, AOTeam.class);
    }

    @Override
    public List<ITeam> listCustom(String planId) throws SQLException {
        // Teams for the plan are read by plain SQL through TeamSQL rather than loaded entity by
        // entity.
        return this.teamSQL.getTeams(planId);
    }

    @Override
    public List<ITeam> listCustomWithPersons(String planId, boolean enrich) throws SQLException {
        // Persons for the whole plan are loaded once into a map, which getTeams then uses to fill
        // in each team's people; enrich is passed through to PersonSQL unchanged.
        Map<String, IPerson> persons = this.personSQL.getPersons(planId, enrich);
        return this.teamSQL.getTeams(planId, persons);
    }

    @Override
    public void updateVelocitySettings(String teamId, Double velocity, Double incrementalAdjustment, Boolean autoAdjustToAbsences)
        throws SQLException {
        // Velocity settings are written straight through TeamSQL, bypassing transform and its null
        // checks, so how nulls are handled here is up to TeamSQL.
        this.teamSQL.updateVelocitySettings(teamId, velocity, incrementalAdjustment, autoAdjustToAbsences);
    }

    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        try {
            this.workItemRelationSQL.deleteReplanningRelationsForTarget(id, "team");
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete replannings for team '" + id + "'", ex);
        }
        try {
            this.streamToTeamSql.clearStreamAssignmentsForTeam(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to delete stream assignments for team '" + id + "'", ex);
        }
        return super.delete(id, inCascade);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        generator
                .withTable(AOTeam.class, "t")
                .select().raw("*")
                .from("t")
                .where().col("t", "aoplan").eq().numeric(planId);
        if (inOrder) {
            generator.orderBy().col("t", "sortOrder");
        }
    }
}
