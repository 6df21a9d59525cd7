/*
 * Source of search states that FirstSolutionTreeSearch takes through getNext until isEmpty returns
 * true.
 */
package com.alnono.util.search;

public interface Fringe<T> {

	boolean isEmpty();

	SearchState<T> getNext() throws InterruptedException;

}
