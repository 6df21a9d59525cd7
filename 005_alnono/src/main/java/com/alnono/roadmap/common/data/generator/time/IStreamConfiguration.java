package com.alnono.roadmap.common.data.generator.time;

import java.util.List;

/**
 * A release stream of a generated plan with its releases.
 */
public interface IStreamConfiguration {

    String getTitle();

    List<IReleaseConfiguration> getReleaseConfigurations();
}
