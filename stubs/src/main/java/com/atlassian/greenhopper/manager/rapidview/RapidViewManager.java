/*
 * Stand-in for the host's API (com.atlassian.greenhopper.manager.rapidview.RapidViewManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.manager.rapidview;

import com.atlassian.greenhopper.model.rapid.RapidView;
import com.atlassian.greenhopper.service.ServiceOutcome;

public interface RapidViewManager {

    ServiceOutcome<RapidView> get(Long id);
}
