/*
 * Stand-in for the host's API (com.atlassian.greenhopper.api.rank.JpoRankServiceImpl), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.api.rank;

public class JpoRankServiceImpl {
}
