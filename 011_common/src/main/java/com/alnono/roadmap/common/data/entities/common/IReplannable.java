/*
 * Contract for entities whose replanning can be applied or cleared with ActiveObjectsUtilities;
 * @Ignore keeps ActiveObjects from mapping these methods.
 */
package com.alnono.roadmap.common.data.entities.common;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import net.java.ao.schema.Ignore;

public interface IReplannable {

    @Ignore
    void clearReplanning(ActiveObjectsUtilities activeObjectsUtilities);

    @Ignore
    void applyReplanning(ActiveObjectsUtilities activeObjectsUtilities);

}
