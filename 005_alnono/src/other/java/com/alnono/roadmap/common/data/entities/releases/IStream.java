package com.alnono.roadmap.common.data.entities.releases;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.plans.IPlan;

import java.util.List;

/**
 * A stream belongs to one plan and groups its releases, one of which is returned as the later
 * release.
 */
public interface IStream extends ISortable, IDescribable {

	/**
	 * Default name, short name and color; the color has the same #RRGGBB form that setColor
	 * expects.
	 */
	public static final String DEFAULT_STREAM_NAME = "Default Stream";

	public static final String DEFAULT_STREAM_SHORT = "D";

	public static final String DEFAULT_STREAM_COLOR = "#3b7fc4";

	public abstract String getColor();

	/**
	 * Assigns the new color to the stream.
	 * 
	 * @param color
	 *            a website-style color (e.g. #FFFFFF)
	 */
	public abstract void setColor(String color);

	public abstract String getShortName();

	/**
	 * Assigns the shortname for the stream.
	 * 
	 * @param shortName
	 *            the short name.
	 */
	public abstract void setShortName(String shortName);

	/**
	 * @return the Later Release of the stream.
	 */
	IRelease getLaterRelease();

	List<IRelease> getReleases();

	IPlan getPlan();

	void setPlan(IPlan plan);

	/**
	 * @return true if the stream has a dynamic start.
	 */
	boolean isDynamicStartStream();

}
