/*
 * Release-level work statistics that can carry an overbooked amount, which, when present, is taken
 * out of the workload before utilization is computed.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
class ReleaseStatistics extends WorkStatistics implements IReleaseStatistics {

    private final String releaseId;

    private final Double overbookedWork;

    ReleaseStatistics(String releaseId, String planningUnit, double avgResourceUtilization, double workLoad,
            double availableWork, Map<IResourceTypeDescription, Double> freeTypes, Double overbookedWork) {
        super(planningUnit, avgResourceUtilization, workLoad, availableWork, freeTypes);
        this.releaseId = releaseId;
        this.overbookedWork = overbookedWork;
    }

    @Override
    public String getId() {
        return releaseId;
    }

    @Override
    public Optional<Double> getOverBookedWork() {
        return Optional.fromNullable(overbookedWork);
    }

    /**
     * The utilization, e.g. scheduled work /available work
     */
    @Override
    public double getUtilization() {
        // Without an overbooked amount, the plain workLoad / availableWork rule of the base class
        // applies.
        if (overbookedWork == null) {
            return super.getUtilization();
        }

        if (this.getAvailableWork() <= 0) {
            return 1;
        }
        // Example: workload 120, overbooked 20 and available 100 give (120 - 20) / 100 = 1.0,
        // where the base rule would give 1.2; zero or negative available work gives 1, as in the
        // base class.
        return (this.getWorkLoad() - this.overbookedWork) / this.getAvailableWork();
    }

}
