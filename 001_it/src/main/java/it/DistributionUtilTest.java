/*
 * Runs inside the Atlassian plugin test runner, which supplies Jira's FeatureManager through the
 * constructor. The single test asserts that Distribution.isBTF is true and Distribution.isOnDemand
 * is false for that manager.
 */
package it;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.plugins.osgi.test.AtlassianPluginsTestRunner;
import com.alnono.roadmap.jira.common.components.utils.Distribution;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AtlassianPluginsTestRunner.class)
public class DistributionUtilTest {

    private final FeatureManager featureManager;

    public DistributionUtilTest(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    @Test
    public void testDistribution() {
        Assert.assertTrue(Distribution.isBTF(featureManager));
        Assert.assertFalse(Distribution.isOnDemand(featureManager));
    }
}
