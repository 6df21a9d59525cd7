package com.alnono.roadmap.scheduling.algo.construct;

/**
 * describes current state of episode, i.e., whether there are items assigned to the episode already, and which kind of
 * items
 */
enum EpisodeState {
    /* nothing assigned yet */
    NotStarted,
    /* at least one item with strict phase assigned */
    Strictly,
    /* no item with strict phase assigned yet (but at least one loose or optional item) */
    Optionals,
    /* nothing could be assigned to episode (all items already scheduled) */
    Empty
}
