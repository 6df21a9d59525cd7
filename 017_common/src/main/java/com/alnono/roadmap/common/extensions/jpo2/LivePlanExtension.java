/*
 * Reports whether live plans are available, and lists them; listing may throw.
 */
package com.alnono.roadmap.common.extensions.jpo2;

import java.util.List;

public interface LivePlanExtension {

    boolean isLivePlansAvailable();

    List<Portfolio2Plan> getPlans() throws Exception;
}
