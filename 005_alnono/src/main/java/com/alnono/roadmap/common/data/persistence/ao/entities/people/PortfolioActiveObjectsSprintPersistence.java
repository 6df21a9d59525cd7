/*
 * Stores and reads team sprints through the sortable persistence base and adds team-specific
 * lookups. transform copies version, rank, dates and team from an entity onto its row, and
 * resolves the team through the team persistence service. listForTeam loads each sprint id that
 * SprintSQL returns, one by one. getEntityInfo reaches the plan through the sprint's team, and
 * selectAllForPlan writes a query for the sprints of a plan's teams.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.ISprint;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.SprintSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSprintPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sprints of teams. They are ranked within their team (order range "team-" and the team id).
 */
@Component
public class PortfolioActiveObjectsSprintPersistence extends AOSortableEntityPersistence<ISprint, AOSprint> implements
        PortfolioSprintPersistence {

    private final PortfolioTeamPersistence teamPersistence;
    private final SprintSQL sprintSQL;
    private final EntityInfoSQL entityInfoSQL;

    @Autowired
    public PortfolioActiveObjectsSprintPersistence(ActiveObjectsUtilities utils, PortfolioTeamPersistence teamPersistence) {
        super(utils, ISprint.class, AOSprint.class);
        this.teamPersistence = teamPersistence;
        this.sprintSQL = new SprintSQL(utils);
        this.entityInfoSQL = new EntityInfoSQL(utils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return PortfolioSprintPersistence.class;
    }

    /**
     * A source without team leaves the sprint's team as it is.
     */
    @Override
    protected void transform(ISprint source, AOSprint target) throws Exception {
        TransformerUtils.transformVersionable(source, target);
        TransformerUtils.transformSortable(source, target);
        target.setStartDate(source.getStartDate());
        target.setEndDate(source.getEndDate());
        if (source.getTeam() != null) {
            // The team is read again by id from team persistence. AOSprintImpl.setTeam then also
            // resets the order range to that team's.
            target.setTeam(teamPersistence.get(source.getTeam().getId()));
        }
    }

    @Override
    public List<ISprint> listForTeam(String teamId) throws SQLException, PersistenceException {
        List<ISprint> retVal = Lists.newArrayList();
        for (String id : sprintSQL.getSprintIdsForTeam(teamId)) {
            // This makes one get per id, so a team with n sprints costs n reads after the id
            // query. The result keeps SprintSQL's order.
            retVal.add(get(id));
        }
        return retVal;
    }

    @Override
    public EntityInfo getEntityInfo(String sprintId) throws SQLException {
        // The sprint row has no plan column, so one parent step is given: the team, joined on the
        // sprint's aoTeam column, whose aoPlan gives the plan.
        return entityInfoSQL.getEntityInfo(sprintId, AOSprint.class, new EntityInfoSQL.ParentRelationship(AOTeam.class, "aoTeam"));
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        // The team is left-joined, but the condition on t.aoPlan still drops sprints without a
        // team, because their team columns are null.
        generator.withTable(AOSprint.class, "s").withTable(AOTeam.class, "t")
                .select().raw("s.*").from("s")
                .leftJoin().table("t").on().col("s", "aoTeam").eq().colId("t")
                .where().col("t", "aoPlan").eq().numeric(planId);
        if (inOrder) {
            // Sprints are sorted by team rank, then by sprint rank within the team, which matches
            // the per-team order range.
            generator.orderBy().col("t", "sortOrder").raw(",").col("s", "sortOrder");
        }
    }
}
