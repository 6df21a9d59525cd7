package com.alnono.roadmap.common.utils.estimate;

/**
 * How far replanning suggests new estimates. SIMPLE only suggests done for an item whose linked items
 * are all done by their progress; it is used where the plan's unit doesn't match the progress of
 * the linked items. FULL does that too and suggests, for an item that isn't done, estimates less
 * the work its links' progress reports as done.
 */
public enum SuggestionMode {
	FULL, SIMPLE
}
