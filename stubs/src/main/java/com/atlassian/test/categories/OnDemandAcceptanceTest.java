/*
 * Stand-in for the host's API (com.atlassian.test.categories.OnDemandAcceptanceTest), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.test.categories;

/** JUnit category of the acceptance tests that run against the hosted product. */
public interface OnDemandAcceptanceTest {
}
