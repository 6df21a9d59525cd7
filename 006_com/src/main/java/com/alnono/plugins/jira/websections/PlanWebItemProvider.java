/*
 * Builds Jira web items that link to plans, all placed in one fixed web section under a shared
 * base URL. Each instance keeps a running counter that both create methods read and increment, so
 * items get rising values in the order they are created, whichever plan type they come from.
 */
package com.alnono.plugins.jira.websections;

import static com.google.common.base.Objects.firstNonNull;
import static java.lang.String.format;

import com.atlassian.plugin.web.api.WebItem;
import com.atlassian.plugin.web.api.model.WebFragmentBuilder;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.jpo2.api.plans.Plan;

class PlanWebItemProvider {

    private static final String WEB_SECTION = "plugins-jira-webitem/plugins-jira-websection-plans";
    private static final String DEFAULT_PLAN_TITLE = "Untitled plan";

    private final String baseUrl;

    /**
     * Starts at zero and is passed to the builder before being incremented, so the first item gets
     * 0, the next 1, and so on.
     */
    private int index;

    public PlanWebItemProvider(String baseUrl) {
        this.baseUrl = baseUrl;
        this.index = 0;
    }

    public WebItem createPortfolio2WebItem(Plan plan, Optional<Long> scenarioId) {
        String url;
        String id;
        // For plan 5 with scenario 7, the id becomes plugins-jira-webitem-plan-5-7; without a
        // scenario it is plugins-jira-webitem-plan-5.
        if (scenarioId.isPresent()) {
            url = format("%s/secure/PortfolioPlanView.jspa?id=%d&sid=%d", baseUrl, plan.getId(), scenarioId.get());
            id = format("plugins-jira-webitem-plan-%d-%d", plan.getId(), scenarioId.get());
        } else {
            url = format("%s/secure/PortfolioPlanView.jspa?id=%d", baseUrl, plan.getId());
            id = format("plugins-jira-webitem-plan-%d", plan.getId());
        }

        // An absent title is shown as the default label.
        return new WebFragmentBuilder(index++)
                .id(id)
                .label(plan.getTitle().or(DEFAULT_PLAN_TITLE))
                .webItem(WEB_SECTION)
                .url(url)
                .build();
    }

    public WebItem createPortfolio1WebItem(IPlan plan) {
        // The id is printed with %s, so its string form appears in both the URL and the item id.
        String url = format("%s/secure/PortfolioPlan.jspa?id=%s#backlog", baseUrl, plan.getId());
        String id = format("plugins-jira-webitem-plan-%s", plan.getId());

        // firstNonNull swaps a null title for the default label.
        return new WebFragmentBuilder(index++)
                .id(id)
                .label(firstNonNull(plan.getTitle(), DEFAULT_PLAN_TITLE))
                .webItem(WEB_SECTION)
                .url(url)
                .build();
    }
}
