/*
 * Process-wide static holder for the persistence layer and the list of roadmap extensions, plus a
 * per-thread store. The setters install the shared values and the getters return whatever was last
 * set, so setup must run before any lookup. The extension helpers treat several extensions
 * differently: the sub-extension getters read only the first, getExtension demands exactly one,
 * getThreadPoolManager scans for the first one with a pool, and forAllExtensions visits each in
 * order.
 */
package com.alnono.roadmap.common.context;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.IRoadmapExtensionCallback;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.extensions.threading.IThreadPoolExtension;
import com.alnono.roadmap.common.extensions.users.UserExtension;

import java.util.List;

import javax.annotation.Nullable;

public final class Context {

    /**
     * Null until setPersistenceLayer is called; shared by all threads, unlike the thread-local
     * store.
     */
    private static IPersistenceLayer persistenceLayer;

    /**
     * Null until setExtensions runs; every extension helper below dereferences it, so
     * setExtensions must be called before any of them.
     */
    private static List<IRoadmapExtension> extensions;

    /**
     * Each thread sees only the store it set through initThreadLocalStore; on a thread that never
     * set one, getThreadLocalStore returns null.
     */
    private static ThreadLocal<ThreadLocalStore> threadLocalStore = new ThreadLocal<ThreadLocalStore>();

    public static void initThreadLocalStore(ThreadLocalStore store) {
        threadLocalStore.set(store);
    }

    public static ThreadLocalStore getThreadLocalStore() {
        return threadLocalStore.get();
    }

    public static IPersistenceLayer getPersistenceLayer() {
        return persistenceLayer;
    }

    public static void setPersistenceLayer(IPersistenceLayer persistenceLayer) {
        Context.persistenceLayer = persistenceLayer;
    }

    public static List<IRoadmapExtension> getExtensions() {
        return extensions;
    }

    public static void setExtensions(List<IRoadmapExtension> roadmapExtensions) {
        Context.extensions = roadmapExtensions;
    }

    public static UserExtension getUserExtension() {
        return getSubExtension(new Function<IRoadmapExtension, UserExtension>() {
            @Override
            public UserExtension apply(@Nullable IRoadmapExtension extension) {
                return extension.getUserExtension();
            }
        });
    }

    public static LicenseExtension getLicenseExtension() {
        return getSubExtension(new Function<IRoadmapExtension, LicenseExtension>() {
            @Override
            public LicenseExtension apply(@Nullable IRoadmapExtension extension) {
                return extension.getLicenseExtension();
            }
        });
    }

    public static AnalyticsExtension getAnalyticsExtension() {
        return getSubExtension(new Function<IRoadmapExtension, AnalyticsExtension>() {
            @Override
            public AnalyticsExtension apply(@Nullable IRoadmapExtension extension) {
                return extension.getAnalyticsExtension();
            }
        });
    }

    /**
     * Reads only the first extension. An empty list gives null, and with two extensions the second
     * is ignored, so getUserExtension returns the first one's user extension even if that is null.
     */
    private static <T> T getSubExtension(Function<IRoadmapExtension, T> func) {
        IRoadmapExtension extension = Iterables.getFirst(extensions, null);
        if (extension != null) {
            return func.apply(extension);
        }
        return null;
    }

    /**
     * Visits extensions in list order; the first exception from the callback stops the loop and
     * propagates, so later extensions are skipped.
     */
    public static void forAllExtensions(IRoadmapExtensionCallback callback) throws Exception {
        for (IRoadmapExtension extension : extensions) {
            callback.execute(extension);
        }
    }

    /**
     * Exactly one extension is accepted; an empty list or two or more both throw.
     */
    public static IRoadmapExtension getExtension() throws Exception {
        if (extensions.size() == 1) {
            return extensions.get(0);
        } else {
            throw new Exception("Unsupported number of extensions.");
        }
    }

    /**
     * Scans every extension and returns the first non-null thread pool extension, calling
     * getThreadPoolExtension twice on that one; returns null if none has one.
     */
    public static IThreadPoolExtension getThreadPoolManager() {
        for (IRoadmapExtension extension : extensions) {
            if (extension.getThreadPoolExtension() != null) {
                return extension.getThreadPoolExtension();
            }
        }
        return null;
    }
}
