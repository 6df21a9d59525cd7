package com.alnono.roadmap.common.data.persistence.ao.entities.doorstop;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;

/**
 * A row without data of its own. It is read, or created once, only to reach the entity manager behind the
 * active objects of the host.
 */
public interface AODoorStop extends AOIdentifiable {
}
