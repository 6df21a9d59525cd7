/*
 * Provides the same board operations as the pre-6.7.0 bridge, for versions 6.7.0 up to 6.7.5. Here
 * the RapidViewService is found by its interface name through BundleServiceServiceOutcomeHandler.
 * Every method builds a ServiceOutcomeHandlerAction: its getServiceOutcome makes one service call
 * and its getResult maps the payload to DefaultAgileBoard values, while the handler resolves the
 * service and runs the action. Users still go through ApplicationUsers.toDirectoryUser. Delete now
 * takes a RapidView instead of an id.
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
import com.atlassian.jpo.agile.api.service.BundleServiceServiceOutcomeHandler;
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
 * The lower bound is inclusive and the upper bound exclusive. For example, 6.7.4 is served here,
 * 6.7.5 by the 675 bridge, and 6.6.x by the 640 bridge.
 */
@Component
@SupportedVersions(minInclusive = "6.7.0", maxExclusive = "6.7.5")
public class AgileBoardServiceBridge670 implements AgileBoardServiceBridge
{
    /**
     * Interface name the handler uses to find the service, in place of the literal strings used by
     * the older bridge.
     */
    private static final String SERVICE_NAME = "com.atlassian.greenhopper.service.rapid.view.RapidViewService";
    /**
     * Error key that getAgileBoard maps to an empty result instead of an error.
     */
    private static final String RAPID_VIEW_NOT_FOUND_ERROR_KEY = "gh.rapid.view.error.noview";

    private final BundleServiceServiceOutcomeHandler serviceOutcomeHandler;

    @Autowired
    public AgileBoardServiceBridge670(BundleContext bundleContext) {
        this.serviceOutcomeHandler = new BundleServiceServiceOutcomeHandler(bundleContext, SERVICE_NAME);
    }

    @Override
    public AgileBoard createAgileBoard(final ApplicationUser applicationUser, final String name, final Long filterId) throws AgileServiceOutcomeException, AgileNotAvailableException {
        return serviceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, RapidView, AgileBoard>() {
            @Override
            public ServiceOutcome getServiceOutcome(RapidViewService rapidViewService) {
                // Boards are always created with the SCRUM preset.
                return rapidViewService.create(ApplicationUsers.toDirectoryUser(applicationUser), name, filterId, RapidViewPreset.SCRUM);
            }

            @Override
            public AgileBoard getResult(RapidView rapidView) {
                return new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId());
            }
        });
    }

    @Override
    public void deleteAgileBoard(final ApplicationUser applicationUser, final long boardId) throws AgileServiceOutcomeException, AgileNotAvailableException {
        // This service's delete takes a RapidView, so one is built carrying only the board id; no
        // other field is set before the call.
        final RapidView.RapidViewBuilder builder = new RapidView.RapidViewBuilder();
        final RapidView rapidView = builder.id(boardId).build();

        serviceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, Void, Void>() {
            @Override
            public ServiceOutcome getServiceOutcome(RapidViewService rapidViewService) {
                return rapidViewService.delete(ApplicationUsers.toDirectoryUser(applicationUser), rapidView);
            }

            @Override
            public Void getResult(Void voidResult) {
                // A delete has nothing to return, so null is handed back whatever the Void
                // argument holds.
                return null;
            }
        });
    }

    @Override
    public Optional<AgileBoard> getAgileBoard(final ApplicationUser applicationUser, final long boardId) throws AgileServiceOutcomeException, AgileNotAvailableException {
        return serviceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, RapidView, Optional<AgileBoard>>() {
            @Override
            public ServiceOutcome getServiceOutcome(RapidViewService rapidViewService) {
                return rapidViewService.getRapidView(ApplicationUsers.toDirectoryUser(applicationUser), boardId);
            }

            @Override
            public Optional<AgileBoard> getResult(RapidView rapidView) {
                AgileBoard board = new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId());
                return Optional.of(board);
            }

            @Override
            public Optional<AgileBoard> handleErrors(ServiceOutcome serviceOutcome) throws AgileServiceOutcomeException {
                // Only the not-found key becomes Optional.absent(); every other error goes to the
                // default handleErrors. Callers can therefore tell a missing board from a failed
                // lookup.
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
                // Each returned RapidView is copied into a DefaultAgileBoard with its id, name and
                // saved filter id. newArrayList turns the lazily mapped view into a concrete list.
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
