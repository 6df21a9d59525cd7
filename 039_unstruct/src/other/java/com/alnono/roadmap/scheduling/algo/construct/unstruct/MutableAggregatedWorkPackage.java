/*
 * Tracks an item's remaining work as an ordered map from each processing stage to a mutable
 * per-stage work package. An instance is built either from one aggregated package, keeping its
 * stage order, or from many, grouping their stage packages per stage and ordering the stages by
 * index. decrease subtracts demand stage by stage and drops a stage once its package is empty, so
 * getSpecifiedStages lists only stages that still have work. toImmutable returns a read-only
 * wrapper over the same map, so the wrapper reflects later decreases. The class is marked not
 * thread-safe, so an instance must stay on one thread or be locked around.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.LogUtil;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class MutableAggregatedWorkPackage implements IMutableAggregatedWorkPackage {

	private final static Log LOGGER = Log.with(MutableAggregatedWorkPackage.class);

	/**
	 * The insertion order is the stage order, and the wrapper's previous-stage and next-stage
	 * lookups depend on it.
	 */
	private final LinkedHashMap<IProcessingStage, MutableStageWorkPackage> stageToPositiveResourceDemandsMap;

	/**
	 * Keeps the given map itself and does not copy it.
	 */
	MutableAggregatedWorkPackage(LinkedHashMap<IProcessingStage, MutableStageWorkPackage> stageToPositiveResourceDemandsMap) {

		this.stageToPositiveResourceDemandsMap = stageToPositiveResourceDemandsMap;
	}

	@Override
	public void decrease(IAggregatedWorkPackage minuend) {
		// Every stage the minuend specifies must return a package from getWorkPackageForStage,
		// because get is called on it, and that stage must also be tracked here, as the per-stage
		// decrease requires.
		Preconditions.checkNotNull(minuend, "work package must not be null");

		LogUtil.debug(LOGGER, "decrease with work package: %s", minuend);
		List<IProcessingStage> stages = minuend.getSpecifiedStages();

		for (IProcessingStage stage : stages) {
			IProcessingStageWorkPackage workPackageForStage = minuend.getWorkPackageForStage(stage).get();
			this.decrease(workPackageForStage);
		}
	}

	@Override
	public void decrease(IProcessingStageWorkPackage stageWorkPackage) {
		Preconditions.checkNotNull(stageWorkPackage, "stage work package must not be null");
		LogUtil.debug(LOGGER, "decrease with stage work package: %s", stageWorkPackage);

		IProcessingStage processingStage = stageWorkPackage.getProcessingStage();
		PositivePrimitivesMap<IResourceType> minusAmounts = stageWorkPackage.getPositiveTypeAmounts();

		// The stage must already be tracked: an unknown stage gives null here and the decrease
		// call below then throws NullPointerException.
		MutableStageWorkPackage stageDemands = this.stageToPositiveResourceDemandsMap.get(processingStage);
		stageDemands.decrease(minusAmounts);

		// Removing stages that are used up keeps isEmpty and getSpecifiedStages limited to stages
		// that still have work.
		if (stageDemands.isEmpty()) {
			this.stageToPositiveResourceDemandsMap.remove(processingStage);
		}
		LogUtil.debug(LOGGER, "new stage demands: %s", stageDemands);
	}

	@Override
	public float getWorkAmountForStage(IProcessingStage stage) {
		Preconditions.checkNotNull(stage, "processing stage must not be null");
		LogUtil.debug(LOGGER, "get work amount for stage: %s", stage);

		MutableStageWorkPackage stagePackage = this.stageToPositiveResourceDemandsMap.get(stage);
		// A stage with no entry, whether never added or already used up, counts as zero work.
		if (stagePackage == null) {
			LogUtil.debug(LOGGER, "no demand for stage: %s - return 0", stage);
			return 0.0f;
		}

		float stageAmount = stagePackage.getAmount();
		LogUtil.debug(LOGGER, "return stage amount: %s", stageAmount);
		return stageAmount;
	}

	@Override
	public boolean isEmpty() {
		return this.stageToPositiveResourceDemandsMap.isEmpty();
	}

	@Override
	public List<IProcessingStage> getSpecifiedStages() {
		// Returns a copy of the keys in map order, so a caller can change the list without
		// touching this package.
		return Lists.newArrayList(this.stageToPositiveResourceDemandsMap.keySet());
	}

	@Override
	public Optional<MutableStageWorkPackage> getWorkPackageForStage(IProcessingStage stage) {
		return Optional.fromNullable(this.stageToPositiveResourceDemandsMap.get(stage));
	}

	@Override
	public IAggregatedWorkPackage toImmutable() {
		return new ImmutableWrapper(this);
	}

	public static MutableAggregatedWorkPackage createInstance(IAggregatedWorkPackage aggregatedWork) {
		Preconditions.checkNotNull(aggregatedWork, "aggregated work package must not be null");
		LogUtil.debug(LOGGER, "create new mutable work package for: %s", aggregatedWork);

		// The LinkedHashMap keeps the source package's stage order.
		LinkedHashMap<IProcessingStage, MutableStageWorkPackage> positiveResourceDemandsMap = Maps.newLinkedHashMap();

		List<IProcessingStage> specifiedStages = aggregatedWork.getSpecifiedStages();
		for (IProcessingStage processingStage : specifiedStages) {
			IProcessingStageWorkPackage workPackageForStage = aggregatedWork.getWorkPackageForStage(processingStage).get();
			MutableStageWorkPackage mutableAggregatedWorkPackage = MutableStageWorkPackageMapImpl
					.createInstance(workPackageForStage);

			positiveResourceDemandsMap.put(processingStage, mutableAggregatedWorkPackage);
		}
		MutableAggregatedWorkPackage instance = new MutableAggregatedWorkPackage(positiveResourceDemandsMap);
		LogUtil.debug(LOGGER, "created new instance: %s", instance);
		return instance;
	}

	public static IMutableAggregatedWorkPackage createInstance(Collection<IAggregatedWorkPackage> workPackages) {

		// stages ordered by their index
		Map<IProcessingStage, Set<IProcessingStageWorkPackage>> stageToWorkPackageMap = Maps.newTreeMap(new Comparator<IProcessingStage>() {

			@Override
			public int compare(IProcessingStage o1, IProcessingStage o2) {
				return this.compare(o1.getIndex(), o2.getIndex());
			}

			private int compare(int x, int y) {
				// A three-way comparison that returns -1, 0 or 1.
				return x < y ? -1 : x == y ? 0 : 1;
			}
		});

		for (IAggregatedWorkPackage workPackage : workPackages) {
			List<IProcessingStage> stages = workPackage.getSpecifiedStages();
			for (IProcessingStage stage : stages) {
				// Collects each package's part for this stage into one set per stage; calling get
				// assumes every specified stage has a package.
				RmUtils.addToKeyedSets(stageToWorkPackageMap, stage, workPackage.getWorkPackageForStage(stage).get());
			}
		}

		// Copying into a LinkedHashMap keeps the index order that the TreeMap produced.
		LinkedHashMap<IProcessingStage, MutableStageWorkPackage> map = create(stageToWorkPackageMap);
		MutableAggregatedWorkPackage mutableAggregatedWorkPackage = new MutableAggregatedWorkPackage(map);
		return mutableAggregatedWorkPackage;
	}

	private static LinkedHashMap<IProcessingStage, MutableStageWorkPackage> create(
			Map<IProcessingStage, Set<IProcessingStageWorkPackage>> m) {
		LinkedHashMap<IProcessingStage, MutableStageWorkPackage> linkedMap = Maps.newLinkedHashMap();
		for (Map.Entry<IProcessingStage, Set<IProcessingStageWorkPackage>> entry : m.entrySet()) {
			linkedMap.put(entry.getKey(), MutableStageWorkPackageMapImpl.createInstance(entry.getValue()));
		}
		return linkedMap;

	}

	/**
	 * A read-only view that holds no copy, so its stage lookups and totals always read the wrapped
	 * package's current map.
	 */
	class ImmutableWrapper implements IAggregatedWorkPackage {

		private final MutableAggregatedWorkPackage wrapped;

		ImmutableWrapper(MutableAggregatedWorkPackage wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public List<IProcessingStage> getSpecifiedStages() {
			return this.wrapped.getSpecifiedStages();
		}

		@Override
		public Optional<IProcessingStageWorkPackage> getWorkPackageForStage(IProcessingStage stage) {
			return Optional.fromNullable((IProcessingStageWorkPackage) this.wrapped.stageToPositiveResourceDemandsMap.get(stage));
		}

		@Override
		public Optional<IProcessingStage> getPreviousStage(IProcessingStage stage) {
			List<IProcessingStage> stages = Lists.newArrayList(MutableAggregatedWorkPackage.this.stageToPositiveResourceDemandsMap.keySet());
			// Example: with stages [A, B, C], B gives A, while A (index 0) or a stage not in the
			// map (index -1) gives absent.
			int stageIndex = stages.indexOf(stage);
			if (stageIndex <= 0) {
				return Optional.absent();
			}
			return Optional.of(stages.get(stageIndex - 1));
		}

		@Override
		public Optional<IProcessingStage> getNextStage(IProcessingStage stage) {
			List<IProcessingStage> stages = Lists.newArrayList(MutableAggregatedWorkPackage.this.stageToPositiveResourceDemandsMap.keySet());
			int stageIndex = stages.indexOf(stage);
			// Example: with stages [A, B, C], B gives C, while C or a stage not in the map gives
			// absent.
			if (stageIndex == -1 || stageIndex >= (stages.size() - 1)) {
				return Optional.absent();
			}
			return Optional.of(stages.get(stageIndex + 1));
		}

		@Override
		public PositivePrimitivesMap<IResourceType> getPositiveTypeAmounts() {
			// Builds a fresh map and adds each remaining stage's type amounts into it, so the
			// result spans all stages.
			MutablePositivePrimitivesMap<IResourceType> map = RmCollectionUtils.newMutablePositiveMap();
			for (IProcessingStage stage : MutableAggregatedWorkPackage.this.stageToPositiveResourceDemandsMap.keySet()) {
				MutableStageWorkPackage stageWorkPackage = MutableAggregatedWorkPackage.this.stageToPositiveResourceDemandsMap.get(stage);
				map.add(stageWorkPackage.getPositiveTypeAmounts());
			}
			return map;
		}

		@Override
		public Set<IResourceType> getResourceTypes() {
			// Collects the resource types of every remaining stage into one hash set, so a type
			// used by several stages appears once.
			Set<IResourceType> types = Sets.newHashSet();
			for (MutableStageWorkPackage stage : MutableAggregatedWorkPackage.this.stageToPositiveResourceDemandsMap.values()) {
				types.addAll(stage.getResourceTypes());
			}
			return types;
		}
	}
}
