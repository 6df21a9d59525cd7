/*
 * Immutable map over a Trove object-to-float hash map that caches the sum of its values. The
 * tryCreate factories copy the input through MutablePositiveTroveMap.create. They return absent if
 * the input or the copy is empty, so each instance built through them has at least one entry.
 */
package com.alnono.util.collection;

import com.google.common.base.Optional;
import com.alnono.util.RmUtils;

import gnu.trove.map.hash.TObjectFloatHashMap;

import java.util.Map;

public class ImmutableNonEmptyPositiveTroveMap<K> extends BaseTroveMap<K> implements ImmutableNonEmptyPositivePrimitivesMap<K> {

	private final float valueSum;

	ImmutableNonEmptyPositiveTroveMap(TObjectFloatHashMap<K> map) {
		super(map);
		// The sum is computed once and stays correct only while the wrapped map is unchanged.
		this.valueSum = RmUtils.sum(map.values());
	}

	@Override
	public float getValueSum() {
		return valueSum;
	}

	public static <K> Optional<ImmutableNonEmptyPositivePrimitivesMap<K>> tryCreate(PositivePrimitivesMap<K> inputMap) {
		if (inputMap.isEmpty()) {
			return Optional.absent();
		}
		MutablePositiveTroveMap<K> mutableMap = MutablePositiveTroveMap.create(inputMap);
		// The input check alone does not prove the copy is non-empty, so the copy is checked
		// again.
		if (mutableMap.isEmpty()) {
			return Optional.absent();
		} else {
			ImmutableNonEmptyPositivePrimitivesMap<K> instance = new ImmutableNonEmptyPositiveTroveMap<K>(
					mutableMap.getTroveMap());
			return Optional.of(instance);
		}
	}

	public static <K> Optional<ImmutableNonEmptyPositivePrimitivesMap<K>> tryCreate(Map<K, Float> inputMap) {
		if (inputMap.isEmpty()) {
			return Optional.absent();
		}
		MutablePositiveTroveMap<K> mutableMap = MutablePositiveTroveMap.create(inputMap);
		if (mutableMap.isEmpty()) {
			return Optional.absent();
		} else {
			ImmutableNonEmptyPositivePrimitivesMap<K> instance = new ImmutableNonEmptyPositiveTroveMap<K>(
					mutableMap.getTroveMap());
			return Optional.of(instance);
		}
	}
}
