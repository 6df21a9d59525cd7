/*
 * Orders processing stages by ascending index, so index 0 comes before index 2; stages with equal
 * indices compare as 0 whatever their IDs.
 */
package com.alnono.roadmap.scheduling.data.processing;

import com.google.common.primitives.Ints;

import java.io.Serializable;
import java.util.Comparator;

public class ProcessingStageComparator
implements Comparator<IProcessingStage>, Serializable
{

	@Override
	public int compare(IProcessingStage s1, IProcessingStage s2) {

		return Ints.compare(s1.getIndex(), s2.getIndex());
	}

}
