/*
 * JUnit test tagged as an on-demand acceptance test and run under the plugins test runner; it only
 * checks that a trivial test executes.
 */
package it.acceptance;

import com.atlassian.plugins.osgi.test.AtlassianPluginsTestRunner;
import com.atlassian.test.categories.OnDemandAcceptanceTest;

import org.junit.Assert;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;

@RunWith(AtlassianPluginsTestRunner.class)
@Category(OnDemandAcceptanceTest.class)
public class HelloAcceptanceWorldTest
{

    @Test
    public void testFooBar()
    {
        // Both arguments are the same literal, so this cannot fail.
        Assert.assertEquals("foo", "foo");
    }

}
