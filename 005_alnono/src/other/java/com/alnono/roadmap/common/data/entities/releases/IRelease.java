/*
 * Release within a stream of a plan, with a primary version, its work items and a flag marking the
 * stream's later release. Its dates are held as Long values, and the fixed start and end and the
 * delta start are returned as Optional because each may be unset.
 */
package com.alnono.roadmap.common.data.entities.releases;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.List;

public interface IRelease extends ISortable, IDescribable {

	String getPrimaryVersion();

	void setPrimaryVersion(String primaryVersion);

	Optional<Long> getFixedEndDate();

	void setFixedEndDate(Long fixedEndDate);

	Optional<Long> getFixedStartDate();

	void setFixedStartDate(Long fixedStartDate);

	Optional<Long> getDeltaStartDate();

	void setDeltaStartDate(Long deltaStartDate);

	List<IWorkItem> getWorkItems();

	IStream getStream();

	void setStream(IStream stream);

	/**
	 * Reveals whether this release represents the "later release" of its
	 * stream.
	 */
	Boolean getIsLaterRelease();

	void setIsLaterRelease(Boolean isLaterRelease);

	/**
	 * Answered by the implementation; no setter exists for it, unlike the flags and dates above.
	 */
	boolean isFixedDurationRelease();

}
