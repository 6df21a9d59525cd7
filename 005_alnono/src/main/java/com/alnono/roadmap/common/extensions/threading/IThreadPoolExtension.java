/*
 * Platform extensions hand out executors keyed by a type string and an expectedMass value.
 */
package com.alnono.roadmap.common.extensions.threading;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.ExecutorService;

/**
 * Provides platform-specific executor services.
 * 
 */
public interface IThreadPoolExtension {

	/**
	 * This is the Guava variant, whose returned futures accept listeners.
	 */
	ListeningExecutorService listeningExecutorService(String type, int expectedMass);

	ExecutorService executorService(String type, int expectedMass);

}
