/*
 * Holds a version as three ints and an optional qualifier, built from numbers or from text matched
 * by a regular expression. isBetween orders versions by major, then minor, then micro. toString
 * always writes all three numbers.
 */
package com.alnono.roadmap.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version of the application: major.minor.micro with an optional qualifier, as written in
 * build.properties ("1.10.4", "1.10.4-SNAPSHOT"). Versions compare by their numbers; the qualifier
 * is only shown.
 */
public class JPOVersion
{

	/**
	 * The groups are major, optional minor, optional micro, and a qualifier after '-' or '.'.
	 * "1.10.4-SNAPSHOT" gives 1, 10, 4 and "SNAPSHOT", while "1.2.3.beta" prints back as
	 * "1.2.3-beta".
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:[-.](.+))?");

	private final int major;
	private final int minor;
	private final int micro;
	private final String qualifier;

	public JPOVersion(final int major, final int minor, final int micro)
	{
		this(major, minor, micro, null);
	}

	public JPOVersion(final int major, final int minor, final int micro, final String qualifier)
	{
		this.major = major;
		this.minor = minor;
		this.micro = micro;
		this.qualifier = qualifier;
	}

	/**
	 * Reads "major[.minor[.micro]][-qualifier]"; missing numbers are 0.
	 */
	public JPOVersion(final String version) throws JPOVersionException
	{
		if (version == null)
		{
			throw new JPOVersionException("No version given.");
		}
		final Matcher matcher = VERSION_PATTERN.matcher(version.trim());
		if (!matcher.matches())
		{
			throw new JPOVersionException(String.format("'%s' is not a valid version.", version));
		}
		// A digit run too long for an int makes parseInt throw NumberFormatException, which is not
		// turned into JPOVersionException.
		this.major = Integer.parseInt(matcher.group(1));
		this.minor = matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2));
		this.micro = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
		this.qualifier = matcher.group(4);
	}

	/**
	 * @return true if min <= this <= max
	 */
	public boolean isBetween(final JPOVersion min, final JPOVersion max)
	{
		// Both ends are inclusive and qualifiers are ignored, so 1.10.4-SNAPSHOT counts as between
		// 1.10.4 and 1.10.4. A min above max always gives false.
		return compare(min, this) <= 0 && compare(this, max) <= 0;
	}

	private static int compare(final JPOVersion a, final JPOVersion b)
	{
		if (a.major != b.major)
		{
			return a.major < b.major ? -1 : 1;
		}
		if (a.minor != b.minor)
		{
			return a.minor < b.minor ? -1 : 1;
		}
		if (a.micro != b.micro)
		{
			return a.micro < b.micro ? -1 : 1;
		}
		return 0;
	}

	@Override
	public String toString()
	{
		final String version = String.format("%d.%d.%d", major, minor, micro);
		return qualifier == null ? version : version + "-" + qualifier;
	}
}
