/*
 * Maps agile-board operations (create, delete, fetch by id, search by name) onto an external board
 * service and board manager, and converts the boards they return into DefaultAgileBoard values.
 * Each public method passes an anonymous action to one of two outcome handlers built in the
 * constructor: getServiceOutcome makes the external call, getResult converts a successful value,
 * and some actions override handleErrors to turn a not-found error into an empty Optional. A board
 * type becomes a preset when a board is created and is read back from the board's sprint-support
 * flag. The two final handlers are the only state, and all calls share them.
 */
package com.atlassian.jpo.agile.api.boards;

import com.atlassian.greenhopper.manager.rapidview.RapidViewManager;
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
import com.atlassian.jpo.agile.api.service.UnsafeBundleServiceServiceOutcomeHandler;
import com.atlassian.jpo.apis.SupportedVersions;
import com.atlassian.jpo.apis.plugins.access.BundleServiceAccessorProvider;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The bridge applies only from version 6.7.0 up to, but not including, 6.7.5.
 */
@SupportedVersions(minInclusive = "6.7.0", maxExclusive = "6.7.5")
@Component("com.atlassian.jpo.agile.api.boards.AgileBoardServiceBridge670")
public class AgileBoardServiceBridge670 implements AgileBoardServiceBridge
{
    /**
     * The service is looked up by this interface name through the service handler.
     */
    private static final String RAPID_VIEW_SERVICE_NAME =
            "com.atlassian.greenhopper.service.rapid.view.RapidViewService";
    private static final String RAPID_VIEW_MANAGER_COMPONENT_NAME = "rapidViewManagerImpl";
    /**
     * Error key that the fetch actions treat as "no such board" rather than as a failure.
     */
    private static final String RAPID_VIEW_NOT_FOUND_ERROR_KEY = "gh.rapid.view.error.noview";
    private final BundleServiceServiceOutcomeHandler rapidViewServiceServiceOutcomeHandler;
    /**
     * Unlike the service handler, this handler finds a named component inside a given bundle, and
     * getAgileBoardWithoutPermissionCheck is its only user.
     */
    private final UnsafeBundleServiceServiceOutcomeHandler rapidViewManagerServiceOutcomeHandler;

    @Autowired
    public AgileBoardServiceBridge670(final BundleServiceAccessorProvider bundleServiceAccessorProvider)
    {
        rapidViewServiceServiceOutcomeHandler = new BundleServiceServiceOutcomeHandler(bundleServiceAccessorProvider,
                RAPID_VIEW_SERVICE_NAME);
        // The bundle key and component name must both match the deployed plugin, or the manager
        // cannot be resolved.
        rapidViewManagerServiceOutcomeHandler = new UnsafeBundleServiceServiceOutcomeHandler(bundleServiceAccessorProvider,
                "com.pyxis.greenhopper.jira", RAPID_VIEW_MANAGER_COMPONENT_NAME);
    }

    /**
     * The new board's type is taken from the created view's sprint-support flag, not copied from
     * the type argument, so it reflects what the service actually created.
     */
    @Override
    public AgileBoard createAgileBoard(@Nonnull final ApplicationUser applicationUser, @Nonnull final String name, @Nonnull final Long filterId, @Nonnull final AgileBoard.Type type)
            throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        return rapidViewServiceServiceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, RapidView, AgileBoard>()
        {
            @Override
            public ServiceOutcome getServiceOutcome(@Nonnull final RapidViewService rapidViewService)
            {
                // The type is turned into a preset before the service is called, so an unsupported
                // type fails with IllegalArgumentException and nothing is created.
                return rapidViewService.create(
                        ApplicationUsers.toDirectoryUser(applicationUser),
                        name,
                        filterId,
                        (RapidViewPreset) getRapidViewPreset(type));
            }

            @Override
            public AgileBoard getResult(@Nonnull final RapidView rapidView)
            {
                // For example, a view with sprint support enabled comes back as SCRUM, and any
                // other view as KANBAN.
                return new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId(), getAgileBoardType(rapidView));
            }
        });
    }

    @Override
    public void deleteAgileBoard(@Nonnull final ApplicationUser applicationUser, final long boardId)
            throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        // Builds a view that carries only the board id, which is all that is passed to delete.
        final RapidView.RapidViewBuilder builder = new RapidView.RapidViewBuilder();
        final RapidView rapidView = builder.id(boardId).build();
        rapidViewServiceServiceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, Void, Void>() {
            @Override
            public ServiceOutcome getServiceOutcome(@Nonnull final RapidViewService rapidViewService)
            {
                return rapidViewService.delete(
                        ApplicationUsers.toDirectoryUser(applicationUser),
                        rapidView);
            }

            @Override
            public Void getResult(final Void nullz)
            {
                return null;
            }
        });

    }

    /**
     * Returns absent instead of throwing when the service reports the not-found key, so callers
     * can tell a missing board apart from other failures.
     */
    @Override
    public Optional<AgileBoard> getAgileBoard(@Nonnull final ApplicationUser applicationUser, final long boardId)
            throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        return rapidViewServiceServiceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, RapidView, Optional<AgileBoard>>()
        {
            @Override
            public ServiceOutcome getServiceOutcome(@Nonnull final RapidViewService rapidViewService)
            {
                return rapidViewService.getRapidView(
                        ApplicationUsers.toDirectoryUser(applicationUser),
                        boardId);
            }

            @Override
            public Optional<AgileBoard> getResult(@Nonnull final RapidView rapidView)
            {
                AgileBoard board = new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId(), getAgileBoardType(rapidView));
                return Optional.of(board);
            }

            @Override
            public Optional<AgileBoard> handleErrors(@Nonnull final ServiceOutcome serviceOutcome)
                    throws AgileServiceOutcomeException
            {
                // Only when hasSingleError matches the not-found key is the error swallowed; any
                // other outcome goes to the inherited error handling, which may throw
                // AgileServiceOutcomeException.
                if (hasSingleError(serviceOutcome, RAPID_VIEW_NOT_FOUND_ERROR_KEY))
                {
                    return Optional.absent();
                }
                return super.handleErrors(serviceOutcome);
            }
        });
    }

    /**
     * No user is passed, and the board is read through the manager instead of the user-facing
     * service, which is what makes this lookup skip the permission check.
     */
    @Override
    public Optional<AgileBoard> getAgileBoardWithoutPermissionCheck(final long boardId)
            throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        return rapidViewManagerServiceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewManager, ServiceOutcome, RapidView, Optional<AgileBoard>>()
        {
            @Override
            public ServiceOutcome getServiceOutcome(@Nonnull final RapidViewManager rapidViewManager)
            {
                return rapidViewManager.get(boardId);
            }

            @Override
            public Optional<AgileBoard> getResult(@Nonnull final RapidView rapidView)
            {
                AgileBoard board = new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId(), getAgileBoardType(rapidView));
                return Optional.of(board);
            }

            @Override
            public Optional<AgileBoard> handleErrors(@Nonnull final ServiceOutcome serviceOutcome)
                    throws AgileServiceOutcomeException
            {
                // Same not-found rule as getAgileBoard, so both lookups give absent for a missing
                // board.
                if (hasSingleError(serviceOutcome, RAPID_VIEW_NOT_FOUND_ERROR_KEY))
                {
                    return Optional.absent();
                }
                return super.handleErrors(serviceOutcome);
            }
        });
    }

    /**
     * The query goes unchanged to the service's search by name, and any matching is done there.
     */
    @Override
    public List<AgileBoard> findAgileBoards(@Nonnull final ApplicationUser applicationUser, @Nonnull final String query)
            throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        return rapidViewServiceServiceOutcomeHandler.forServiceAccessor(new ServiceOutcomeHandlerAction<RapidViewService, ServiceOutcome, List<RapidView>, List<AgileBoard>>()
        {
            @Override
            public ServiceOutcome getServiceOutcome(final @Nonnull RapidViewService rapidViewService)
            {
                return rapidViewService.findRapidViewsByName(
                        ApplicationUsers.toDirectoryUser(applicationUser),
                        query);
            }

            @Override
            public List<AgileBoard> getResult(@Nonnull final List<RapidView> input)
            {
                // Iterables.transform returns a lazy view, and Lists.newArrayList copies it, so
                // every board is converted once, here; an empty result gives an empty list.
                return Lists.newArrayList(Iterables.transform(input, new Function<RapidView, AgileBoard>()
                {
                    @Override
                    public AgileBoard apply(@Nullable final RapidView rapidView)
                    {
                        // Each match is converted the same way as in the single-board lookups.
                        return new DefaultAgileBoard(rapidView.getId(), rapidView.getName(), rapidView.getSavedFilterId(), getAgileBoardType(rapidView));
                    }
                }));
            }
        });
    }

    /**
     * Covers exactly two types; a null type throws NullPointerException at the switch, and any
     * other constant reaches the default branch.
     */
    private Object getRapidViewPreset(AgileBoard.Type type)
    {
        switch (type)
        {
            case SCRUM:
                return RapidViewPreset.SCRUM;
            case KANBAN:
                return RapidViewPreset.KANBAN;
            default:
                // Reached only by a type constant that has no preset above.
                throw new IllegalArgumentException("Unknown AgileBoard.Type " + type);
        }
    }

    /**
     * The inverse of getRapidViewPreset, except that it reads the sprint-support flag rather than
     * a preset: true gives SCRUM and false gives KANBAN.
     */
    private AgileBoard.Type getAgileBoardType(final Object rapidView)
    {
        // The argument must be a RapidView, or the cast throws ClassCastException.
        return ((RapidView)rapidView).isSprintSupportEnabled() ? AgileBoard.Type.SCRUM : AgileBoard.Type.KANBAN;
    }
}
