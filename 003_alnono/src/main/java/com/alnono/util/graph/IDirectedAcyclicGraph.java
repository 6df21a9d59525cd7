/*
 * Declares an immutable directed graph whose vertices of type T are linked by edges of type V,
 * queried as a whole or per vertex.
 */
package com.alnono.util.graph;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * represents a directed graph.
 * 
 */
@Immutable
public interface IDirectedAcyclicGraph<T, V extends IDirectedEdge<T>> {
	
	Set<V> getEdges();

	V getEdge(T source, T depending);

	Set<T> getSuccessors(T vertex);

	Set<T> getPredecessors(T vertex);

	Set<T> getVertexSet();

	Set<V> getIncomingEdgesOf(T vertex);

	Set<V> getOutgoingEdgesOf(T vertex);

}
