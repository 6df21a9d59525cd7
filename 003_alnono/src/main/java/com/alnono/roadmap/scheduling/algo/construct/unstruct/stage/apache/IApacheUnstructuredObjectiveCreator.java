package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.apache;

import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.BalancedStageLpProblem;

import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;

/**
 * Builds the objective of a balanced stage LP.
 */
interface IApacheUnstructuredObjectiveCreator {

	LinearObjectiveFunction createObjectiveFunction(BalancedStageLpProblem problem);

}
