/*
 * A describable, sortable time span whose start and end are boxed Long values.
 */
package com.alnono.roadmap.common.data.entities.people;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.ISortable;

public interface IInterval extends IDescribable, ISortable {

	Long getStartDate();

	void setStartDate(Long startDate);

	Long getEndDate();

	void setEndDate(Long endDate);

}
