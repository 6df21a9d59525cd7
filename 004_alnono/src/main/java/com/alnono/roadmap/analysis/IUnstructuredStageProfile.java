/*
 * Optional eligible stage amount at a given time step.
 */
package com.alnono.roadmap.analysis;

import com.google.common.base.Optional;

interface IUnstructuredStageProfile {

    Optional<Float> getEligibleStageAmount(int time);
}
