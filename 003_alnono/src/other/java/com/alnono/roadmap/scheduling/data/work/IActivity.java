package com.alnono.roadmap.scheduling.data.work;

import com.alnono.util.IIdentifiable;

import javax.annotation.concurrent.Immutable;

/**
 * An activity is an abstract description of a work package that
 * <ol>
 * <li>demands work from a single stage with exactly one work package and</li>
 * <li>can be assigned to time intervals by dividing its demands into different sub work packages.</li>
 * </ol>
 * 
 */
@Immutable
public interface IActivity extends IIdentifiable, IProcessingStageWorkPackage
{}
