/*
 * Stand-in for the host's API (com.atlassian.greenhopper.service.rapid.view.RapidViewService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.service.rapid.view;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.greenhopper.model.rapid.RapidView;
import com.atlassian.greenhopper.service.Page;
import com.atlassian.greenhopper.service.PageRequest;
import com.atlassian.greenhopper.service.ServiceOutcome;
import com.atlassian.greenhopper.service.ServiceResult;
import com.atlassian.greenhopper.web.rapid.view.RapidViewPreset;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

// The agile add-on's board service in the forms its versions took: directory user before 7, application user after.
public interface RapidViewService {

    ServiceOutcome<RapidView> create(User user, String name, Long filterId, RapidViewPreset preset);

    ServiceOutcome<RapidView> create(ApplicationUser user, String name, Long filterId, RapidViewPreset preset);

    ServiceOutcome<RapidView> getRapidView(User user, Long id);

    ServiceOutcome<RapidView> getRapidView(ApplicationUser user, Long id);

    ServiceOutcome<List<RapidView>> findRapidViewsByName(User user, String name);

    ServiceOutcome<Page<RapidView>> getRapidViews(ApplicationUser user, PageRequest pageRequest, RapidViewQuery query);

    ServiceOutcome<Void> delete(User user, Long id);

    ServiceOutcome<Void> delete(User user, RapidView rapidView);

    ServiceResult delete(ApplicationUser user, RapidView rapidView);
}
