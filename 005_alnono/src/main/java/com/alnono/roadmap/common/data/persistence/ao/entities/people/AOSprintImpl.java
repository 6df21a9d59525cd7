/*
 * Backs the team getter and setter of a sprint row with its AOTeam key and keeps the order range
 * in line with the team.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOSprintImpl extends AOIdentifiableImpl {

    private final AOSprint aoSprint;

    public AOSprintImpl(AOSprint aoSprint) {
        super(aoSprint);
        this.aoSprint = aoSprint;
    }

    public ITeam getTeam() {
        return aoSprint.getAOTeam();
    }

    /**
     * Sprints are ranked per team, so the team also gives the order range, e.g. team 5 gives "team-5".
     */
    public void setTeam(ITeam team) {
        // Clearing the team leaves the order range as it was.
        if (team == null) {
            aoSprint.setAOTeam(null);
            return;
        }
        // A team that is not already a row is looked up as a stored row by its id.
        AOTeam dbTeam = team instanceof AOTeam ? (AOTeam) team : (AOTeam) stored(AOTeam.class, team.getId());
        // The order range is set before the team link, from the stored row's id.
        aoSprint.setOrderRangeIdentifier("team-" + dbTeam.getId());
        aoSprint.setAOTeam(dbTeam);
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }
}
