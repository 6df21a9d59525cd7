/*
 * Maps board create, delete, lookup and name search onto the Agile RapidViewService for versions
 * below 6.7.0. Each method wraps one service call in a ServiceOutcomeHandlerAction:
 * getServiceOutcome makes the call, and getResult turns the returned RapidView data into
 * DefaultAgileBoard values. The shared serviceOutcomeHandler runs each action against the service
 * it resolves. Users are converted with ApplicationUsers.toDirectoryUser before every call,
 * because these service methods take that form of user.
 */
package com.atlassian.jpo.agile.api.boards;

import com.atlassian.greenhopper.model.rapid.RapidView;
import com.atlassian.greenhopper.service.ServiceOutcome;
import com.atlassian.greenhopper.service.rapid.view.RapidViewService;
import com.atlassian.greenhopper.web.rapid.view.RapidViewPreset;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jpo.agile.api.AgileNotAvailableException;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;
import com.atlassian.jpo.agile.api.service.ServiceOutcomeHandlerAction;
import com.atlassian.jpo.agile.api.service.UnsafeBundleServiceServiceOutcomeHandler;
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
 * Only an upper bound is set, so every version below 6.7.0 qualifies. Version 6.7.0 itself falls
 * in the range of the 670 bridge.
 */
@Component
@SupportedVersions(maxExclusive = "6.7.0")
public class AgileBoardServiceBridge640 implements AgileBoardServiceBridge
{
    /**
     * Error key that getAgileBoard treats as a board that does not exist rather than as a failure.
     */
    private static final String RAPID_VIEW_NOT_FOUND_ERROR_KEY = "gh.rapid.view.error.noview";

    private final UnsafeBundleServiceServiceOutcomeHandler serviceOutcomeHandler;

    @Autowired
    public AgileBoardServiceBridge640(BundleContext bundleContext) {
        // Unlike the later bridges, the service is found through the unsafe handler from two
        // literal identifying strings rather than from a service interface name.
        this.serviceOutcomeHandler = new UnsafeBundleServiceServiceOutcomeHandler(bundleContext, "com.pyxis.greenhopper.jira", "rapidViewServiceImpl");
    }

    @Override
    public void deleteAgileBoard(final ApplicationUser applicationUser, final long boardId) throws AgileServiceOutcomeException, AgileNotAvailableException {
        // The handler's return value is ignored, since a delete has no board to report.
        serviceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, Void, Void>() {
            @Override
            public ServiceOutcome getServiceOutcome(RapidViewService rapidViewService) {
                return rapidViewService.delete(ApplicationUsers.toDirectoryUser(applicationUser), boardId);
            }

            @Override
            public Void getResult(Void voidResult) {
                return voidResult;
            }
        });
    }

    @Override
    public AgileBoard createAgileBoard(final ApplicationUser applicationUser, final String name, final Long filterId) throws AgileServiceOutcomeException, AgileNotAvailableException {
        return serviceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, RapidView, AgileBoard>() {
            @Override
            public ServiceOutcome getServiceOutcome(RapidViewService rapidViewService) {
                // New boards are always created with the SCRUM preset; name and filterId are
                // passed through unchanged.
                return rapidViewService.create(ApplicationUsers.toDirectoryUser(applicationUser), name, filterId, RapidViewPreset.SCRUM);
            }

            @Override
            public AgileBoard getResult(RapidView rapidView) {
                // Only the id, name and saved filter id are copied from the RapidView into the
                // board.
                return new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId());
            }
        });
    }

    @Override
    public Optional<AgileBoard> getAgileBoard(final ApplicationUser applicationUser, final long boardID) throws AgileServiceOutcomeException, AgileNotAvailableException {
        return serviceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, RapidView, Optional<AgileBoard>>() {
            @Override
            public ServiceOutcome getServiceOutcome(RapidViewService rapidViewService) {
                return rapidViewService.getRapidView(ApplicationUsers.toDirectoryUser(applicationUser), boardID);
            }

            @Override
            public Optional<AgileBoard> getResult(RapidView rapidView) {
                AgileBoard board = new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId());
                return Optional.of(board);
            }

            @Override
            public Optional<AgileBoard> handleErrors(ServiceOutcome serviceOutcome) throws AgileServiceOutcomeException {
                // When hasSingleError matches the not-found key, a lookup for a missing board
                // yields Optional.absent() instead of an exception. Any other error outcome falls
                // back to the default handleErrors.
                if (hasSingleError(serviceOutcome, RAPID_VIEW_NOT_FOUND_ERROR_KEY)) {
                    return Optional.absent();
                } else {
                    return super.handleErrors(serviceOutcome);
                }
            }
        });
    }

    @Override
    public List<AgileBoard> findAgileBoards(final ApplicationUser applicationUser, final String query) throws AgileServiceOutcomeException, AgileNotAvailableException {
        return serviceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, List<RapidView>, List<AgileBoard>>() {
            @Override
            public ServiceOutcome getServiceOutcome(RapidViewService rapidViewService) {
                return rapidViewService.findRapidViewsByName(ApplicationUsers.toDirectoryUser(applicationUser), query);
            }

            @Override
            public List<AgileBoard> getResult(List<RapidView> rapidViews) {
                // Iterables.transform is a lazy view; Lists.newArrayList walks it once here. The
                // returned list is therefore a new ArrayList, apart from the service's list.
                return Lists.newArrayList(Iterables.transform(rapidViews, new Function<RapidView, AgileBoard>() {
                    @Override
                    public AgileBoard apply(@Nullable RapidView rapidView) {
                        return new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId());
                    }
                }));
            }
        });
    }
}
