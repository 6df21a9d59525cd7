/*
 * Abstract base for scrum team transformers that holds one WorkDayPresenceFunction for subclasses;
 * the time-transformer constructor anchors that function at the instant of time step 0.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.scrum;

import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;

public abstract class BaseScrumTeamTransformer {

    protected final WorkDayPresenceFunction workDayPresenceFunction;

    public BaseScrumTeamTransformer(ITimeTransformer timeTransformer) {
        this(new WorkDayPresenceFunction(timeTransformer.getInstant(0)));
    }

    public BaseScrumTeamTransformer(WorkDayPresenceFunction workDayPresenceFunction) {
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

}
