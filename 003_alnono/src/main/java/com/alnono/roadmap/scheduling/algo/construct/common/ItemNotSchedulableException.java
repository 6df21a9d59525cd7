/*
 * Concrete not-schedulable exception; its only constructor passes the item id and a schedule to
 * the base class.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

public class ItemNotSchedulableException extends BaseItemNotSchedulableException {

    public ItemNotSchedulableException(String id, IUnstructuredItemSchedule schedule) {
	super(id, schedule);
    }

}
