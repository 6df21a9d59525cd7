package com.alnono.roadmap.common.extensions;

/**
 * Callback pattern for extensions
 */
public interface IRoadmapExtensionCallback {

    /**
     * May throw any exception, so callers must handle Exception.
     */
    void execute(IRoadmapExtension extension) throws Exception;

}
