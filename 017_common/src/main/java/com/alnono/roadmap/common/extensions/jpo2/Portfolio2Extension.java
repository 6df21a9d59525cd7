package com.alnono.roadmap.common.extensions.jpo2;

import java.util.Set;

/**
 * Lists and deletes the plans of the other plan plug-in, when it is installed.
 */
public interface Portfolio2Extension {

    boolean isPortfolio2Available();

    Set<Portfolio2Plan> getPlans() throws Exception;

    void deletePlan(long planId) throws Exception;
}
