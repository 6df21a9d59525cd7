/*
 * Builds a RangeChecker from the min and max version system properties and checks which versions
 * check accepts and which it rejects with VersionRangeException. The properties are cleared after
 * each test, so a range set here does not leak into later tests. Bounds are inclusive, versions
 * compare by their numeric parts, a -SNAPSHOT suffix does not push a version past the bound, and
 * null is rejected. Bounds that do not parse give a range containing only the service's own
 * version.
 */
package com.atlassian.jpo.calc.versioning;

import com.alnono.roadmap.common.utils.JPOVersion;
import com.atlassian.jpo.calc.utils.LocalMetadataUtil;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The supported client version range of the calculation service.
 */
public class RangeCheckerTest
{
    @After
    public void clearRange()
    {
        System.clearProperty(RangeChecker.PROPERTY_MIN_VERSION);
        System.clearProperty(RangeChecker.PROPERTY_MAX_VERSION);
    }

    private static RangeChecker checker(final String min, final String max) throws Exception
    {
        System.setProperty(RangeChecker.PROPERTY_MIN_VERSION, min);
        System.setProperty(RangeChecker.PROPERTY_MAX_VERSION, max);
        return new RangeChecker(new LocalMetadataUtil());
    }

    /**
     * Passes only when check throws VersionRangeException; any other exception also fails the
     * test.
     */
    private static void assertRejected(final RangeChecker checker, final JPOVersion version)
    {
        try
        {
            checker.check(version);
            fail(version + " accepted");
        }
        catch (VersionRangeException expected)
        {
            // rejected
        }
    }

    @Test
    public void boundsAreInclusiveAndCompareByNumber() throws Exception
    {
        final RangeChecker checker = checker("1.8.5", "1.10.4");
        checker.check(new JPOVersion("1.8.5"));
        // 1.9.12 lies inside the range because 9 < 10 numerically, whereas string order would put
        // 1.9 after 1.10.
        checker.check(new JPOVersion("1.9.12"));
        // A -SNAPSHOT of the upper bound still counts as 1.10.4.
        checker.check(new JPOVersion("1.10.4-SNAPSHOT"));
        assertRejected(checker, new JPOVersion("1.8.4"));
        assertRejected(checker, new JPOVersion("1.10.5"));
        assertRejected(checker, new JPOVersion("2.0.0"));
        assertRejected(checker, null);
    }

    @Test
    public void unreadableBoundsFallBackToTheServiceVersion() throws Exception
    {
        // Neither bound parses, so both fall back to the service version, which is 1.10.4 here.
        final RangeChecker checker = checker("not-a-version", "");
        assertEquals("1.10.4 <= x <= 1.10.4", checker.getReadableSupportedRange());
        checker.check(new JPOVersion(1, 10, 4));
        assertRejected(checker, new JPOVersion(1, 10, 3));
    }
}
