/*
 * Search state holding a candidate and its cost, and producing interruptible successor states.
 */
package com.alnono.util.search;

public interface SearchState<T> {

	T getCandidate();

	float getCost();
	
	SearchState<T> createAddTime() throws InterruptedException;

	SearchState<T> createNextTime() throws InterruptedException;
}
