/*
 * Stand-in for the host's API (com.atlassian.greenhopper.api.rank.JpoRankItemFactoryImpl), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.api.rank;

public class JpoRankItemFactoryImpl {
}
