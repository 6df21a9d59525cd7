/*
 * Builds a JiraUserRoleServiceBridgeProxy over an in-memory property store whose jira.version
 * value is the version under test, and checks which UserRoleServiceBridge get returns. The cases
 * put 6.3 and 6.4.14-m1 on the 61 bridge and 7.0-SNAPSHOT and 7.2.1 on the 70 bridge. A version
 * that no given bridge matches throws NoBridgeAvailableException.
 */
package com.atlassian.jpo.jira.api.roles;

import com.atlassian.jira.memory.MemoryApplicationProperties;
import com.atlassian.jpo.apis.NoBridgeAvailableException;
import com.atlassian.jpo.jira.api.JiraVersionAccessor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * A bridge proxy hands out the bridge whose version range holds the running Jira version.
 */
public class JiraVersionBridgeSelectionTest {

    /**
     * Each call builds its own properties and accessor, so the tests share no state.
     */
    private static JiraUserRoleServiceBridgeProxy proxyFor(String jiraVersion, List<UserRoleServiceBridge> bridges) {
        MemoryApplicationProperties properties = new MemoryApplicationProperties();
        properties.setString("jira.version", jiraVersion);
        return new JiraUserRoleServiceBridgeProxy(new JiraVersionAccessor(properties), bridges);
    }

    private static List<UserRoleServiceBridge> bothBridges() {
        return Arrays.<UserRoleServiceBridge>asList(new UserRoleServiceBridge70(), new UserRoleServiceBridge61());
    }

    @Test
    public void picksTheBridgeOfTheRunningVersion() {
        assertTrue(proxyFor("6.3", bothBridges()).get() instanceof UserRoleServiceBridge61);
        assertTrue(proxyFor("7.2.1", bothBridges()).get() instanceof UserRoleServiceBridge70);
    }

    @Test
    public void lowerBoundIsInclusiveAndSuffixesAreDropped() {
        // 7.0-SNAPSHOT reads as 7.0, the lower edge of the 70 bridge's range.
        assertTrue(proxyFor("7.0-SNAPSHOT", bothBridges()).get() instanceof UserRoleServiceBridge70);
        // With the -m1 suffix dropped, 6.4.14 stays below 7.0.
        assertTrue(proxyFor("6.4.14-m1", bothBridges()).get() instanceof UserRoleServiceBridge61);
    }

    @Test(expected = NoBridgeAvailableException.class)
    public void failsWhenNoBridgeSupportsTheVersion() {
        // Only the 70 bridge is given, so 6.3 has no matching bridge.
        proxyFor("6.3", Collections.<UserRoleServiceBridge>singletonList(new UserRoleServiceBridge70())).get();
    }
}
