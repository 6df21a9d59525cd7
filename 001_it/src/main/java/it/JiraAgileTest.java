/*
 * Calls JiraAgile's two static checks inside the plugin test runner and ignores their results, so
 * each test fails only if its call throws.
 */
package it;

import com.atlassian.plugins.osgi.test.AtlassianPluginsTestRunner;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Calls the JIRA Agile availability and licence checks.
 */
@RunWith(AtlassianPluginsTestRunner.class)
public class JiraAgileTest {

  @Test
  public void testAvailable() {
    JiraAgile.isAvailable();
  }

  @Test
  public void testAvailableAndLicensed() {
    JiraAgile.isAvailableAndLicensed();
  }
}
