package com.alnono.roadmap.common.context;

import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.IRoadmapExtensionCallback;
import com.alnono.roadmap.common.extensions.threading.IThreadPoolExtension;

import java.util.List;

/**
 * Encapsulates the manageable context of the roadmap application
 */
public final class Context {

	/**
	 * Holds the reference for the data access layer.
	 */
	private static IPersistenceLayer persistenceLayer;

	/**
	 * Holds the reference to all implemented extensions.
	 */
	private static List<IRoadmapExtension> extensions;

	/**
	 * ThreadLocalStore that can be used as a storage for thread-local objects.
	 */
	private static ThreadLocal<ThreadLocalStore> threadLocalStore = new ThreadLocal<ThreadLocalStore>();

	/**
	 * @return The central data access layer.
	 */
	public static IPersistenceLayer getPersistenceLayer() {
		// Null until setPersistenceLayer has been called; callers such as the plan dropdown use it
		// without a null check.
		return persistenceLayer;
	}

	/**
	 * Initializes the persistence layer.
	 * 
	 * @param service
	 *            The persistence layer service.
	 */
	public static void setPersistenceLayer(IPersistenceLayer service) {
		persistenceLayer = service;
	}

	/**
	 * Null until setExtensions is called; forAllExtensions and getThreadPoolManager then throw
	 * NullPointerException.
	 */
	public static List<IRoadmapExtension> getExtensions() {
		return extensions;
	}

	/**
	 * Initializes the extensions.
	 * 
	 * @param roadmapExtensions
	 *            The list of extension handles.
	 */
	public static void setExtensions(List<IRoadmapExtension> roadmapExtensions) {
		extensions = roadmapExtensions;
	}

	/**
	 * Provides the ability to execute different code for all of the registered
	 * extensions.
	 * 
	 * @param roadmapExtensionCallback
	 *            callback code to be used.
	 * @throws Exception
	 *             for any kind of exception that is thrown during the execution
	 *             of the callback code.
	 */
	public static void forAllExtensions(
			IRoadmapExtensionCallback roadmapExtensionCallback) throws Exception {
		// Extensions run in list order; the first callback that throws stops the loop, and later
		// extensions are not visited.
		for (IRoadmapExtension extension : extensions) {
			roadmapExtensionCallback.execute(extension);
		}
	}

	/**
	 * @return the registered threadmanager, if none was registered null will be
	 *         returned.
	 */
	public static IThreadPoolExtension getThreadPoolManager() {
		// The first extension in list order that has a thread pool wins; later ones are ignored.
		for (IRoadmapExtension extension : extensions) {
			if (extension.getThreadPoolExtension() != null) {
				return extension.getThreadPoolExtension();
			}
		}
		return null;
	}

	/**
	 * Sets the thread-local store for the current thread.
	 * 
	 * @param store
	 *            the store to use.
	 */
	public static void initThreadLocalStore(ThreadLocalStore store) {
		// The store is held per thread: other threads still see null, and the value stays on this
		// thread until it is set again.
		Context.threadLocalStore.set(store);
	}

	/**
	 * @return the thread's local store.
	 */
	public static ThreadLocalStore getThreadLocalStore() {
		return Context.threadLocalStore.get();
	}

}
