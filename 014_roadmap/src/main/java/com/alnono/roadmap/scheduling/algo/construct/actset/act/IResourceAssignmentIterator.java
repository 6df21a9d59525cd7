/*
 * Iterator whose elements are candidate sets of mutable resources for an assignment.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;

import java.util.Iterator;
import java.util.Set;

interface IResourceAssignmentIterator extends Iterator<Set<IMutableResource>>
{

}
