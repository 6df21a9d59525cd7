/*
 * Declares the board calls the program makes on the Agile plug-in on behalf of a given user. Each
 * call can fail in two ways: AgileServiceOutcomeException when the service answers with errors,
 * and AgileNotAvailableException when the service cannot be reached.
 */
package com.atlassian.jpo.agile.api.boards;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jpo.agile.api.AgileNotAvailableException;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;
import com.google.common.base.Optional;

import java.util.List;

/**
 * Board operations of the Agile plug-in; one implementation per Agile version range.
 */
public interface AgileBoardServiceBridge {

    AgileBoard createAgileBoard(ApplicationUser applicationUser, String name, Long filterId)
            throws AgileServiceOutcomeException, AgileNotAvailableException;

    void deleteAgileBoard(ApplicationUser applicationUser, long boardId)
            throws AgileServiceOutcomeException, AgileNotAvailableException;

    Optional<AgileBoard> getAgileBoard(ApplicationUser applicationUser, long boardId)
            throws AgileServiceOutcomeException, AgileNotAvailableException;

    List<AgileBoard> findAgileBoards(ApplicationUser applicationUser, String query)
            throws AgileServiceOutcomeException, AgileNotAvailableException;
}
