package com.atlassian.jpo.agile.api.rank;

/**
 * Ranking operations of the agile plugin.
 * <p>
 * Implementations are discovered and selected through {@link AgileRankServiceBridgeProxy}
 */
public interface AgileRankServiceBridge {
    /**
     * Below 7.0.0 the selected implementation throws UnsupportedOperationException.
     */
    void someRankingOperation();

}
