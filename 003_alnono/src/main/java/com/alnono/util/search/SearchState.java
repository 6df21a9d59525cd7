/*
 * A search state pairing a candidate with a float cost.
 */
package com.alnono.util.search;

public interface SearchState<T> {
	
	T getCandidate();
	
	float getCost();
	
}
