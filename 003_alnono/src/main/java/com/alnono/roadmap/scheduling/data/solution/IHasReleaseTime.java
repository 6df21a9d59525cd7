/*
 * Gives access to the integer release time of a schedule element.
 */
package com.alnono.roadmap.scheduling.data.solution;

public interface IHasReleaseTime {
    int getReleaseTime();
}
