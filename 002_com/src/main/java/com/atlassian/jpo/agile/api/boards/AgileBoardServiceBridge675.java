/*
 * Handles board operations for Agile 6.7.5 and later, where RapidViewService takes ApplicationUser
 * directly, so no user conversion is done. Create, lookup and search run through
 * BundleServiceServiceOutcomeHandler with ServiceOutcomeHandlerAction objects, as in the earlier
 * bridges. Delete returns a ServiceResult and therefore goes through a second handler,
 * BundleServiceServiceResultHandler, built with the same service name. Search uses a paged query
 * with a partial-name filter instead of a by-name lookup.
 */
package com.atlassian.jpo.agile.api.boards;

import com.atlassian.greenhopper.model.rapid.RapidView;
import com.atlassian.greenhopper.service.Page;
import com.atlassian.greenhopper.service.PageRequest;
import com.atlassian.greenhopper.service.PageRequests;
import com.atlassian.greenhopper.service.ServiceOutcome;
import com.atlassian.greenhopper.service.ServiceResult;
import com.atlassian.greenhopper.service.rapid.view.RapidViewQuery;
import com.atlassian.greenhopper.service.rapid.view.RapidViewService;
import com.atlassian.greenhopper.web.rapid.view.RapidViewPreset;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jpo.agile.api.AgileNotAvailableException;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;
import com.atlassian.jpo.agile.api.service.BundleServiceServiceOutcomeHandler;
import com.atlassian.jpo.agile.api.service.BundleServiceServiceResultHandler;
import com.atlassian.jpo.agile.api.service.ServiceOutcomeHandlerAction;
import com.atlassian.jpo.apis.SupportedVersions;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nullable;

import org.osgi.framework.BundleContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Only a lower bound is set, so every version from 6.7.5 upward is served here.
 */
@Component
@SupportedVersions (
        minInclusive = "6.7.5"
)
public class AgileBoardServiceBridge675 implements AgileBoardServiceBridge
{
    private static final String SERVICE_NAME = "com.atlassian.greenhopper.service.rapid.view.RapidViewService";
    private static final String RAPID_VIEW_NOT_FOUND_ERROR_KEY = "gh.rapid.view.error.noview";

    // Used by deleteAgileBoard alone, because that call reports back with a ServiceResult rather
    // than a ServiceOutcome.
    private final BundleServiceServiceResultHandler serviceResultHandler;
    private final BundleServiceServiceOutcomeHandler serviceOutcomeHandler;

    @Autowired
    public AgileBoardServiceBridge675(BundleContext bundleContext) {
        this.serviceOutcomeHandler = new BundleServiceServiceOutcomeHandler(bundleContext, SERVICE_NAME);
        // Both handlers are given the same interface name, so each resolves the same service.
        this.serviceResultHandler = new BundleServiceServiceResultHandler(bundleContext, SERVICE_NAME);
    }

    @Override
    public AgileBoard createAgileBoard(final ApplicationUser applicationUser, final String name, final Long filterId) throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        return serviceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, RapidView, AgileBoard>() {
            @Override
            public ServiceOutcome getServiceOutcome(RapidViewService rapidViewService) {
                // Every created board gets the SCRUM preset.
                return rapidViewService.create(applicationUser, name, filterId, RapidViewPreset.SCRUM);
            }

            @Override
            public AgileBoard getResult(RapidView rapidView) {
                return new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId());
            }
        });
    }

    @Override
    public void deleteAgileBoard(final ApplicationUser applicationUser, final long boardId) throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        // Delete needs a RapidView, so one is built that holds just the board id.
        final RapidView.RapidViewBuilder builder = new RapidView.RapidViewBuilder();
        final RapidView rapidView = builder.id(boardId).build();

        // The Action only supplies the ServiceResult. Unlike the outcome handler there is no
        // result-mapping step, and the method returns nothing.
        serviceResultHandler.perform(new BundleServiceServiceResultHandler.Action<RapidViewService, ServiceResult>()
        {
            @Override
            public ServiceResult getServiceResult(RapidViewService rapidViewService)
            {
                return rapidViewService.delete(applicationUser, rapidView);
            }
        });
    }

    @Override
    public Optional<AgileBoard> getAgileBoard(final ApplicationUser applicationUser, final long boardId) throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        return serviceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, RapidView, Optional<AgileBoard>>() {
            @Override
            public ServiceOutcome getServiceOutcome(RapidViewService rapidViewService) {
                return rapidViewService.getRapidView(applicationUser, boardId);
            }

            @Override
            public Optional<AgileBoard> getResult(RapidView rapidView) {
                AgileBoard board = new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId());
                return Optional.of(board);
            }

            @Override
            public Optional<AgileBoard> handleErrors(ServiceOutcome serviceOutcome) throws AgileServiceOutcomeException {
                // A not-found outcome becomes Optional.absent(); every other error is left to the
                // default handleErrors.
                if (hasSingleError(serviceOutcome, RAPID_VIEW_NOT_FOUND_ERROR_KEY)) {
                    return Optional.absent();
                } else {
                    return super.handleErrors(serviceOutcome);
                }
            }
        });
    }

    @Override
    public List<AgileBoard> findAgileBoards(final ApplicationUser applicationUser, final String query) throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        return serviceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, Page<RapidView>, List<AgileBoard>>() {
            @Override
            public ServiceOutcome getServiceOutcome(RapidViewService rapidViewService) {
                // Only one page, requested with 0 and 50, is ever fetched. Boards beyond that page
                // are not returned to the caller.
                final PageRequest request = PageRequests.request(0L, 50);
                // The search text goes into RapidViewQuery as a partial-name filter.
                final RapidViewQuery queryObject = new RapidViewQuery.Builder().partialName(query).build();
                return rapidViewService.getRapidViews(applicationUser, request, queryObject);
            }

            @Override
            public List<AgileBoard> getResult(Page<RapidView> rapidViews) {
                // Only the page's values are mapped; any paging data carried on the Page is
                // dropped.
                return Lists.newArrayList(Iterables.transform(rapidViews.getValues(), new Function<RapidView, AgileBoard>() {
                    @Override
                    public AgileBoard apply(@Nullable RapidView rapidView) {
                        return new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId());
                    }
                }));
            }
        });
    }
}
