package com.alnono.roadmap.common.handlers;

public enum VersionIncrementMode {
    /**
     * Increment version.
     */
    On,
    /**
     * Don't increment at all.
     */
    Off,
    /**
     * SecuredInvocationHandler compares only against Off, so there Implicit acts like On.
     */
    @Deprecated
    Implicit,
    /**
     * The handler decides per call, through EntityContext.setIncrementSchedulingVersion.
     */
    Dynamic
}
