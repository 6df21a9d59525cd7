package com.alnono.roadmap.common.data.generator;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IDescribable;

import java.util.List;

/**
 * Helpers of the plan generator.
 */
public final class GeneratorUtils {

    private GeneratorUtils() {
    }

    /**
     * The first item with the title, or absent.
     */
    public static <T extends IDescribable> Optional<T> tryFindWithTitle(String title, List<T> items) {
        for (T item : items) {
            if (title.equals(item.getTitle())) {
                return Optional.of(item);
            }
        }
        return Optional.absent();
    }
}
