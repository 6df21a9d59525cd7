/*
 * Holds one JUnit test whose assertion compares two equal constants, so it always passes.
 */
package com.alnono.plugins.jira;

import junit.framework.Assert;

import org.junit.Test;

public class ToBeRemovedTest {

    @Test
    public void imJustADummyTest() {
        Assert.assertEquals(4, 4);
    }

}
