/*
 * Exposes the inherited indexed thread pool manager as a Spring component, so it can be injected
 * into the calculation resource.
 */
package com.atlassian.jpo.calc.scheduling;

import com.alnono.roadmap.common.extensions.threading.IndexedThreadPoolManager;

import org.springframework.stereotype.Component;

@Component
public class ThreadPoolController extends IndexedThreadPoolManager
{
    // just for implementation
}
