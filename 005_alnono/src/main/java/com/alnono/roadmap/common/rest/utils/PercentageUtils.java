/*
 * Keeps the percentage shares of items under one parent adding up to 1 when an item's share is
 * set, added or removed. An entry point clamps the new value to 0..1 and stores it on the item.
 * adaptSiblings then totals the other items' shares, and if that total is off,
 * normalizeToAndPersist rescales them to fill what remains. The callback supplies the parent and
 * the group, and the persistence object stores each changed item, raising versions only through
 * the public setPercentage. A lone item under its parent ends with a null share.
 */
package com.alnono.roadmap.common.rest.utils;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.common.IPercentable;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestItemResult;

import java.util.List;

public final class PercentageUtils {

    /**
     * Runs on the group that is left after a removal, with nothing skipped and a starting sum of
     * 0. For example, shares of 0.3 and 0.2 total 0.5, get factor 1/0.5 = 2 and become 0.6 and
     * 0.4. An empty group reaches adaptSiblings and changes nothing.
     */
    public static <TPercentable extends IIdentifiable & IPercentable, TParent> void adaptToItemRemoval(TParent parent, IPercentableCallback<TPercentable, TParent> callback, IEntityPersistence<TPercentable> persistence) throws Exception {
        List<TPercentable> selfAndSiblings = callback.getSiblings(parent);
        if (selfAndSiblings.size() == 1) {
            TPercentable item = selfAndSiblings.get(0);
            item.setPercentage(null);
            persist(item, false, persistence);
        } else {
            adaptSiblings(parent, null, 0d, callback, persistence, false);
        }
    }

    /**
     * Applies the added item's own share again so its siblings shrink to make room, without
     * raising any versions.
     */
    public static <TPercentable extends IIdentifiable & IPercentable, TParent> ModificationResult adaptToItemAdd(TParent parent, TPercentable item, IPercentableCallback<TPercentable, TParent> callback, IEntityPersistence<TPercentable> persistence) throws Exception {
        return setPercentage(item, item.getPercentage(), callback, persistence, false);
    }

    public static <TPercentable extends IIdentifiable & IPercentable, TParent> ModificationResult setPercentage(TPercentable item, Double percentage, IPercentableCallback<TPercentable, TParent> callback, IEntityPersistence<TPercentable> persistence) throws Exception {
        return setPercentage(item, percentage, callback, persistence, true);
    }

    private static <TPercentable extends IIdentifiable & IPercentable, TParent> ModificationResult setPercentage(TPercentable item, Double percentage, IPercentableCallback<TPercentable, TParent> callback, IEntityPersistence<TPercentable> persistence, boolean incrementVersion) throws Exception {
        // A null share only clears this item, and its siblings keep their values.
        if (percentage == null) {
            item.setPercentage(null);
            persist(item, incrementVersion, persistence);
            return new ModificationResult(item);
        }

        // Clamps the value to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
        if (percentage > 1d) {
            percentage = 1d;
        }

        if (percentage < 0d) {
            percentage = 0d;
        }

        TParent parent = callback.getParent(item);
        List<TPercentable> selfAndSiblings = callback.getSiblings(parent);
        // An only child gets no share at all, whatever value was asked for.
        if (selfAndSiblings.size() == 1) {
            item.setPercentage(null);
            persist(item, incrementVersion, persistence);
            return new ModificationResult(item);
        }

        item.setPercentage(percentage);
        persist(item, incrementVersion, persistence);
        ModificationResult retVal = new ModificationResult(item);

        List<RestItemResult> itemResults = adaptSiblings(parent, item, percentage, callback, persistence, incrementVersion);

        // The siblings' changes go into the result's data, so the caller receives every item that
        // moved along with the item itself.
        RestBulkItemResult otherItemsResult = new RestBulkItemResult();
        otherItemsResult.addResults(itemResults);
        retVal.setData(otherItemsResult);
        return retVal;
    }

    private static <TPercentable extends IIdentifiable & IPercentable, TParent> List<RestItemResult> adaptSiblings(TParent parent, TPercentable item, double initialSum, IPercentableCallback<TPercentable, TParent> callback, IEntityPersistence<TPercentable> persistence, boolean incrementVersion) throws Exception {
        if (parent == null) {
            throw new Exception("No parent set. Unable to compute percentage.");
        }

        double sum = initialSum;
        boolean hasUndefinedValue = false;
        List<TPercentable> siblings = Lists.newArrayList();
        for (TPercentable sibling : callback.getSiblings(parent)) {
            // Skips the item being set, matched by id, because its share is already counted in
            // initialSum; removal passes a null item, so nothing is skipped then.
            if (item != null && sibling.getId().equals(item.getId())) {
                continue;
            }
            if (sibling.getPercentage() != null) {
                sum += sibling.getPercentage();
            } else {
                hasUndefinedValue = true;
            }
            siblings.add(sibling);
        }

        // rescale the siblings so that all percentages add up to 1
        if (((sum < 1d) && !hasUndefinedValue) || sum > 1d) {
            // Setting 0.5 with siblings at 0.5 and 0.3 gives a total of 1.3. The siblings must
            // then fill 0.5 out of their 0.8, a factor of 0.625, so they become 0.3125 and 0.1875.
            return normalizeToAndPersist(siblings, 1d - initialSum, callback, persistence, incrementVersion);
        }
        return Lists.newArrayList();
    }

    private static <TPercentable extends IIdentifiable & IPercentable, TParent> List<RestItemResult> normalizeToAndPersist(List<TPercentable> items, double value, IPercentableCallback<TPercentable, TParent> callback, IEntityPersistence<TPercentable> persistence, boolean incrementVersion) throws Exception {
        if (items.size() == 0) {
            return Lists.newArrayList();
        }

        List<RestItemResult> retVal = Lists.newArrayList();
        double oldSum = 0d;
        for (TPercentable percentable : items) {
            if (percentable.getPercentage() != null) {
                oldSum += percentable.getPercentage();
            }
        }

        // When no sibling has a share above zero, value is split evenly and null shares are
        // included: 0.6 over three items gives 0.2 each.
        if (oldSum == 0d) {
            double itemPackage = value / items.size();
            for (TPercentable item : items) {
                item.setPercentage(itemPackage);
                persist(item, incrementVersion, persistence);
                retVal.add(new RestItemResult(item.getId(), new ModificationResult(item)));
            }
        } else {
            // Otherwise shares are scaled in proportion, and items with a null share keep it and
            // are neither stored nor reported.
            double factor = value / oldSum;
            for (TPercentable item : items) {
                if (item.getPercentage() != null) {
                    item.setPercentage(item.getPercentage() * factor);
                    persist(item, incrementVersion, persistence);
                    retVal.add(new RestItemResult(item.getId(), new ModificationResult(item)));
                }
            }
        }
        return retVal;
    }

    /**
     * Stores the item; with incrementVersion its version is raised and set on the item.
     */
    private static <TPercentable extends IIdentifiable & IPercentable> void persist(TPercentable item, boolean incrementVersion, IEntityPersistence<TPercentable> persistence) throws Exception {
        persistence.persist(item, false);
        if (incrementVersion) {
            item.setVersion(persistence.incrementVersion(item.getId()));
        }
    }
}
