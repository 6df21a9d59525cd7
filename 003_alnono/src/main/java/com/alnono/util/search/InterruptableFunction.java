/*
 * Maps an input to a result and lets InterruptedException propagate to the caller.
 */
package com.alnono.util.search;

public interface InterruptableFunction<T, S> {

	S apply(T input) throws InterruptedException;

}
