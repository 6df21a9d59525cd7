/*
 * Part of the stand-in for the agile add-on's API, which no registry serves:
 * an implementation of that API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.greenhopper.model.rapid.RapidView;
import com.atlassian.greenhopper.service.ErrorCollection;
import com.atlassian.greenhopper.service.Page;
import com.atlassian.greenhopper.service.PageRequest;
import com.atlassian.greenhopper.service.ServiceOutcome;
import com.atlassian.greenhopper.service.ServiceResult;
import com.atlassian.greenhopper.service.rapid.view.RapidViewQuery;
import com.atlassian.greenhopper.service.rapid.view.RapidViewService;
import com.atlassian.greenhopper.web.rapid.view.RapidViewPreset;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The agile add-on's boards, kept in memory in the order they were made, with ids from 1. A board shows
 * a saved filter of the host, which must exist; a scrum board has sprints. Board names are searched for the
 * text given, ignoring case. An unknown board answers the add-on's "no view" error.
 */
public class MemoryRapidViewService implements RapidViewService {

    private static final String NO_VIEW = "gh.rapid.view.error.noview";
    private static final String NO_NAME = "gh.rapid.view.error.name.required";
    private static final String NO_FILTER = "gh.rapid.view.error.filter.nonexistent";

    private final MemorySearchRequestService searchRequestService;
    private final Map<Long, RapidView> boards = new LinkedHashMap<Long, RapidView>();
    private long lastId;

    public MemoryRapidViewService(final MemorySearchRequestService searchRequestService) {
        this.searchRequestService = searchRequestService;
    }

    @Override
    public ServiceOutcome<RapidView> create(final User user, final String name, final Long filterId, final RapidViewPreset preset) {
        return create(ApplicationUsers.from(user), name, filterId, preset);
    }

    @Override
    public synchronized ServiceOutcome<RapidView> create(final ApplicationUser user, final String name, final Long filterId,
            final RapidViewPreset preset) {
        if (name == null || name.trim().isEmpty()) {
            return Outcome.error(NO_NAME);
        }
        if (filterId == null || searchRequestService.getFilter(null, filterId) == null) {
            return Outcome.error(NO_FILTER, filterId);
        }
        final RapidView board = new RapidView.RapidViewBuilder().id(++lastId).name(name).savedFilterId(filterId)
                .sprintSupportEnabled(preset == RapidViewPreset.SCRUM).build();
        boards.put(board.getId(), board);
        return Outcome.of(board);
    }

    @Override
    public ServiceOutcome<RapidView> getRapidView(final User user, final Long id) {
        return getRapidView(ApplicationUsers.from(user), id);
    }

    @Override
    public synchronized ServiceOutcome<RapidView> getRapidView(final ApplicationUser user, final Long id) {
        // The user is ignored, so every board is answered to anyone, whereas GreenHopper answers
        // only a board the user may see.
        final RapidView board = boards.get(id);
        return board == null ? Outcome.<RapidView>error(NO_VIEW, id) : Outcome.of(board);
    }

    @Override
    public ServiceOutcome<List<RapidView>> findRapidViewsByName(final User user, final String name) {
        return Outcome.of(named(name));
    }

    @Override
    public ServiceOutcome<Page<RapidView>> getRapidViews(final ApplicationUser user, final PageRequest pageRequest, final RapidViewQuery query) {
        final List<RapidView> named = named(query.getPartialName());
        final int start = (int) Math.min(pageRequest.getStart(), named.size());
        final List<RapidView> values = new ArrayList<RapidView>(named.subList(start, (int) Math.min((long) start + pageRequest.getLimit(), named.size())));
        return Outcome.<Page<RapidView>>of(new Page<RapidView>() {
            @Override
            public List<RapidView> getValues() {
                return values;
            }
        });
    }

    @Override
    public ServiceOutcome<Void> delete(final User user, final Long id) {
        return remove(id);
    }

    @Override
    public ServiceOutcome<Void> delete(final User user, final RapidView rapidView) {
        return remove(rapidView.getId());
    }

    @Override
    public ServiceResult delete(final ApplicationUser user, final RapidView rapidView) {
        return remove(rapidView.getId());
    }

    private synchronized ServiceOutcome<Void> remove(final Long id) {
        return boards.remove(id) == null ? Outcome.<Void>error(NO_VIEW, id) : Outcome.<Void>of(null);
    }

    private synchronized List<RapidView> named(final String text) {
        final List<RapidView> named = new ArrayList<RapidView>();
        for (RapidView board : boards.values()) {
            if (text == null || board.getName().toLowerCase().contains(text.toLowerCase())) {
                named.add(board);
            }
        }
        return named;
    }

    private static final class Outcome<T> implements ServiceOutcome<T> {

        private final T value;
        private final ErrorCollection errors = new ErrorCollection();

        private Outcome(final T value) {
            this.value = value;
        }

        static <T> Outcome<T> of(final T value) {
            return new Outcome<T>(value);
        }

        static <T> Outcome<T> error(final String messageKey, final Object... params) {
            final Outcome<T> outcome = new Outcome<T>(null);
            outcome.errors.addError(messageKey, params);
            return outcome;
        }

        @Override
        public T getValue() {
            return value;
        }

        @Override
        public boolean isValid() {
            return !errors.hasErrors();
        }

        @Override
        public ErrorCollection getErrors() {
            return errors;
        }
    }
}
