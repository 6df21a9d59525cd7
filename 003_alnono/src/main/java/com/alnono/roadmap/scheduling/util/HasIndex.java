package com.alnono.roadmap.scheduling.util;

/**
 * Has a position, such as a variable's column in coefficient and solution arrays.
 */
public interface HasIndex {

	int getIndex();

}
