/*
 * Declares a directed edge running from a source vertex to a depending vertex.
 */
package com.alnono.util.graph;

public interface IDirectedEdge<T> {

	T getSource();

	T getDepending();

}
