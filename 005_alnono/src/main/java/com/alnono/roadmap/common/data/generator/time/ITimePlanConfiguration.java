package com.alnono.roadmap.common.data.generator.time;

import java.util.List;

/**
 * The streams and releases of a generated plan. Without streams, the releases go into the plan's default
 * stream.
 */
public interface ITimePlanConfiguration {

	List<IStreamConfiguration> getStreamConfigurations();

	List<IReleaseConfiguration> getDefaultStreamReleaseConfigurations();
}
