package com.alnono.roadmap.common.utils.estimate;

/**
 * How far replanning suggests new estimates: FULL suggests estimates from the progress of the linked
 * items; SIMPLE is used where such estimates can't or shouldn't be suggested.
 */
public enum SuggestionMode {
	FULL, SIMPLE
}
