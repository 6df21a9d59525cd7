package com.alnono.util;

import com.google.common.base.Optional;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * An unmodifiable map whose values are all positive, with at least one entry. Values below 0.01
 * count as no value, as in the positive float maps.
 */
@Immutable
public final class ImmutableNonEmptyPosDoublesHashMap<K> extends ForwardingMap<K, Double>
		implements IImmutableNonEmptyPosDoubleMap<K> {

	private static final double MIN_VALUE = RmConstants.MIN_VALUE;

	private final ImmutableMap<K, Double> map;

	private ImmutableNonEmptyPosDoublesHashMap(ImmutableMap<K, Double> map) {
		this.map = map;
	}

	@Override
	protected Map<K, Double> delegate() {
		return map;
	}

	/**
	 * Sums the values key by key; the result holds the keys of both maps.
	 */
	@Override
	public IImmutableNonEmptyPosDoubleMap<K> add(IImmutableNonEmptyPosDoubleMap<K> other) {
		Map<K, Double> sum = Maps.newHashMap(map);
		for (Map.Entry<K, Double> entry : other.entrySet()) {
			Double before = sum.get(entry.getKey());
			sum.put(entry.getKey(), before == null ? entry.getValue() : before + entry.getValue());
		}
		return tryCreate(sum).get();
	}

	/**
	 * Keeps the entries with a positive value.
	 *
	 * @return absent when no such entry is left
	 */
	public static <K> Optional<IImmutableNonEmptyPosDoubleMap<K>> tryCreate(Map<K, Double> inputMap) {
		ImmutableMap.Builder<K, Double> builder = ImmutableMap.builder();
		boolean empty = true;
		for (Map.Entry<K, Double> entry : inputMap.entrySet()) {
			if (entry.getValue() != null && entry.getValue() >= MIN_VALUE) {
				builder.put(entry.getKey(), entry.getValue());
				empty = false;
			}
		}
		if (empty) {
			return Optional.absent();
		}
		return Optional.<IImmutableNonEmptyPosDoubleMap<K>> of(new ImmutableNonEmptyPosDoublesHashMap<K>(builder.build()));
	}
}
