/*
 * Progress of a link as a done percentage, a sum and a done flag.
 */
package com.alnono.roadmap.common.data.entities.extensions;

public interface IExtensionLinkProgress {

    double getDonePercentage();

    double getSum();

    boolean isDone();
}
