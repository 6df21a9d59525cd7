/*
 * Collects the ids of the given identifiables into a new HashSet, so duplicate ids collapse to one
 * entry; a null collection fails the precondition and a null element fails on getId.
 */
package com.alnono.roadmap.common.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;

import java.util.Collection;
import java.util.Set;

public class IdentifiableUtils
{

	public static <T extends IIdentifiable> Set<String> createIdSet(Collection<T> identifiables)
	{
		Preconditions.checkNotNull(identifiables, "set of identifiables must not be null");
		final Set<String> ids = Sets.newHashSet();
		for (T identifiable : identifiables)
		{
			String id = identifiable.getId();
			ids.add(id);
		}
		return ids;
	}

}
