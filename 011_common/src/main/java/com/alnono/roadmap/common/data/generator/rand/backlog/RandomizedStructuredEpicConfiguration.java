/*
 * Draws an epic that holds stories. The number of stories comes from an inclusive range. Each
 * story is drawn by the story configuration under a title derived from the epic's. The epic itself
 * carries no estimate, so its size is given only by its stories.
 */
package com.alnono.roadmap.common.data.generator.rand.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.generator.backlog.BacklogConfiguration;
import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.RandomRange;

import java.util.List;

/**
 * An epic with a random number of random stories; the epic itself has no estimate.
 */
public class RandomizedStructuredEpicConfiguration implements IRandomizedStructuredEpicConfiguration {

    /**
     * Inclusive bounds on the story count; if maxStories is not above minStories the count is
     * exactly minStories.
     */
    private final int minStories;
    private final int maxStories;
    private final IRandomizedStoryConfiguration storyConfiguration;

    public static class Builder {

        private int minStories;
        private int maxStories;
        private IRandomizedStoryConfiguration storyConfiguration;

        public Builder withStoryCountBetween(int minStories, int maxStories) {
            this.minStories = minStories;
            this.maxStories = maxStories;
            return this;
        }

        public Builder withStoryConfiguration(IRandomizedStoryConfiguration storyConfiguration) {
            this.storyConfiguration = storyConfiguration;
            return this;
        }

        public RandomizedStructuredEpicConfiguration build() {
            return new RandomizedStructuredEpicConfiguration(minStories, maxStories, storyConfiguration);
        }
    }

    private RandomizedStructuredEpicConfiguration(int minStories, int maxStories, IRandomizedStoryConfiguration storyConfiguration) {
        this.minStories = minStories;
        this.maxStories = maxStories;
        this.storyConfiguration = storyConfiguration;
    }

    @Override
    public IBacklogConfiguration.IItemConfiguration toEpicConfiguration(String title) {
        List<IBacklogConfiguration.IItemConfiguration> stories = Lists.newArrayList();
        // Drawn anew per epic, e.g. bounds 2 and 4 give 2, 3 or 4 stories, each equally likely; a
        // count of 0 gives an epic with an empty story list.
        int storyCount = RandomRange.between(minStories, maxStories);
        for (int story = 1; story <= storyCount; story++) {
            // Story titles nest under the epic, e.g. Epic 3 story 1, so they stay distinct across
            // the epics of one backlog.
            stories.add(storyConfiguration.toStoryConfiguration(title + " story " + story));
        }
        // Estimate absent, unlike the unstructured epic, which is the only other kind the backlog
        // draws.
        return new BacklogConfiguration.ItemConfiguration(title, Optional.<Double> absent(), stories);
    }
}
