/*
 * Stand-in for the host's API (com.atlassian.plugins.osgi.test.AtlassianPluginsTestRunner), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugins.osgi.test;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

// On the host this runner runs the tests inside the running issue tracker; here it runs them in place as plain JUnit 4 tests.
public class AtlassianPluginsTestRunner extends BlockJUnit4ClassRunner {

    public AtlassianPluginsTestRunner(final Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
