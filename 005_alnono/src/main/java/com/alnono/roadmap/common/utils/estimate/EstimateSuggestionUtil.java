package com.alnono.roadmap.common.utils.estimate;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IStatusInfo;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EstimateSuggestionUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(EstimateSuggestionUtil.class);

	private static final EstimateDistribution.Precision PRECISION = EstimateDistribution.Precision.o5;

	/**
	 * The time a link's status info says was logged between replannings, in seconds; null without
	 * status info.
	 */
	private static final Function<IExtensionLink, Double> TIME_LOGGED = link -> link.getStatusInfo() == null ? null
			: Double.valueOf(link.getStatusInfo().getTimeSpentBetweenReplannings());

	public static Map<String, EstimateReplanningSuggestion> computeSuggestions(IPlan plan) {
		// Computed once per plan and shared by every work item.
		Map<String, Double> stagePercentages = computeStagePercentages(plan);
		Map<String, EstimateReplanningSuggestion> suggestions = Maps.newHashMap();

		for (IWorkItem workItem : plan.getWorkItems()) {
			try {
				// Items the checker rejects, or for which it throws, get no entry. A thrown
				// exception is logged and the remaining items are still processed.
				if (!WorkItemConstraintChecker.isAssignable(workItem)) {
					continue;
				}
			} catch (Exception ex) {
				LOGGER.warn("Unable to compute suggestions for workitem '" + workItem.getId() + "'.", ex);
				continue;
			}

			EstimateReplanningSuggestion suggestion = computeEstimateSuggestions(plan, workItem, stagePercentages);

			if (suggestion != null) {
				suggestions.put(workItem.getId(), suggestion);
			}
		}

		return suggestions;
	}

	/**
	 * Suggests done when every linked item of the work item is done by its progress. Else SIMPLE
	 * suggests nothing, and FULL suggests what the time-logged suggestion below computes from the
	 * work the links' progress reports as done (sum times done percentage) instead of the logged
	 * time of their status info: seconds converted to the plan's hours or days, or, in a
	 * story-point plan, points as they are.
	 */
	public static EstimateReplanningSuggestion computeEstimateSuggestions(IPlan plan, IWorkItem workItem,
			Map<String, ProgressData> linkProgressMap, Map<String, Double> stagePercentages, SuggestionMode suggestionMode) {
		if (detectCompletionBasedOnLinkProgresses(workItem, linkProgressMap)) {
			return EstimateReplanningSuggestion.createDoneSuggestion();
		}
		if (suggestionMode != SuggestionMode.FULL) {
			return null;
		}
		Function<IExtensionLink, Double> workDone = link -> {
			ProgressData progress = linkProgressMap.get(link.getExtensionLink());
			return progress == null ? null : progress.getSum() * progress.getDonePercentage();
		};
		boolean inSeconds = PlanningUnit.from(plan.getPlanConfiguration().getPlanningUnit()) != PlanningUnit.STORY_POINTS;
		return computeEstimateSuggestionsBasedOnTimeLogged(plan, workItem, stagePercentages, getTotalTimeSpent(workItem, workDone),
				getTimeSpentPerStage(workItem, workDone), inSeconds);
	}

	/**
	 * True only if there is at least one link and the progress of every link says done.
	 */
	private static boolean detectCompletionBasedOnLinkProgresses(IWorkItem workItem, Map<String, ProgressData> linkProgressMap) {
		if (workItem.getExtensionLinks() == null || workItem.getExtensionLinks().isEmpty()) {
			return false;
		}
		for (IExtensionLink extensionLink : workItem.getExtensionLinks()) {
			ProgressData progress = linkProgressMap.get(extensionLink.getExtensionLink());
			if (progress == null || !progress.isDone()) {
				return false;
			}
		}
		return true;
	}

	private static EstimateReplanningSuggestion computeEstimateSuggestions(IPlan plan, IWorkItem workItem,
			Map<String, Double> stagePercentages) {
		// When all links report done, the item is suggested as done and the time-based suggestion
		// is skipped.
		if (detectCompletionBasedOnIssueLinkStatuses(workItem)) {
			return EstimateReplanningSuggestion.createDoneSuggestion();
		}
		return computeEstimateSuggestionsBasedOnTimeLogged(plan, workItem, stagePercentages, getTotalTimeSpent(workItem, TIME_LOGGED),
				getTimeSpentPerStage(workItem, TIME_LOGGED), true);
	}

	/**
	 * True only if there is at least one link and every link has status info marked done. Any link
	 * without status info yields false.
	 */
	private static boolean detectCompletionBasedOnIssueLinkStatuses(IWorkItem workItem) {
		if (workItem.getExtensionLinks() != null && workItem.getExtensionLinks().size() > 0) {
			boolean allClosed = true;
			for (IExtensionLink extensionLink : workItem.getExtensionLinks()) {
				IStatusInfo statusInfo = extensionLink.getStatusInfo();
				if (statusInfo == null) {
					return false;
				}
				if (!statusInfo.isDone()) {
					allClosed = false;
					break;
				}
			}
			return allClosed;
		}
		return false;
	}

	/**
	 * totalTimeSpent and timeSpentPerStage are the work done on all links and on the stage links:
	 * seconds when inSeconds, else already in the plan's unit.
	 */
	private static EstimateReplanningSuggestion computeEstimateSuggestionsBasedOnTimeLogged(IPlan plan, IWorkItem workItem,
			Map<String, Double> stagePercentages, double totalTimeSpent, Map<String, Double> timeSpentPerStage, boolean inSeconds) {
		// do nothing if no time was spent
		if (totalTimeSpent == 0) {
			return null;
		}

		Map<String, IEstimate> stageEstimates = Maps.newHashMap();
		Map<String, IEstimate> skillEstimates = Maps.newHashMap();
		for (IEstimate estimate : workItem.getCurrentEstimates().getStages()) {
			// Target ids become strings so they match the String ids of plan stages and skills
			// used as keys below.
			stageEstimates.put(String.valueOf(estimate.getTargetId()), estimate);
		}

		for (IEstimate estimate : workItem.getCurrentEstimates().getSkills()) {
			skillEstimates.put(String.valueOf(estimate.getTargetId()), estimate);
		}

		// step 1: compute for each stage and skill, what the sum of its
		// corresponding skill estimates is, so that our distribution
		// algorithm can be executed properly

		Map<String, Double> skillEstimateSumPerStage = computeSkillEstimatesPerStage(plan, skillEstimates);
		// add all percentage points of the estimation per stage for each skill
		Map<String, Map<String, Double>> skillEstimateAllocationsPerStage = computeSkillEstimateAllocationsPerStage(plan, skillEstimates,
				skillEstimateSumPerStage);

		// step 2: begin the calculated spillover
		Double suggestedTotalEstimate = null;
		Map<String, IEstimate> suggestedStageEstimates = Maps.newHashMap();
		Map<String, IEstimate> suggestedSkillEstimates = Maps.newHashMap();

		// if the workitem has a total estimate set, we have to
		// distribute it on the overall percentage (if no stages are
		// defined)
		if (workItem.getCurrentEstimates().getTotal().isPresent() && plan.getStages().size() == 0) {
			double originalEstimate = workItem.getCurrentEstimates().getTotal().get().getEstimate();
			double remainingTimeAllocation = timeSpentToEstimate(plan, totalTimeSpent, inSeconds);
			EstimateDistribution distribution = new EstimateDistribution(PRECISION, remainingTimeAllocation);

			suggestedTotalEstimate = Math.max(0, originalEstimate - distribution.distributePercentage(1));
		}

		// time was spent generally, but not for stages
		if (timeSpentPerStage.size() == 0) {

			double remainingTimeAllocation = timeSpentToEstimate(plan, totalTimeSpent, inSeconds);

			EstimateDistribution distribution = new EstimateDistribution(PRECISION, remainingTimeAllocation);

			if (workItem.getCurrentEstimates().getTotal().isPresent()) {
				double actualDistribution = 0;
				String firstStageNotZero = null;
				double originalEstimate = workItem.getCurrentEstimates().getTotal().get().getEstimate();
				for (IStage stage : plan.getStages()) {
					double stageEstimate = originalEstimate * stagePercentages.get(stage.getId());
					double block = distribution.distributeValue(stageEstimate);
					block = stageEstimate - block;
					// A negative remainder means more was handed out than this stage's estimate.
					// The excess goes back through reAddRoundingError before rounding.
					if (block < 0) { // suddenly, we might need some
										// additional time for that stage
						distribution.reAddRoundingError(block);
					}

					block = EstimateDistribution.round(block, PRECISION);
					actualDistribution += block;
					if (firstStageNotZero == null && block > 0) {
						firstStageNotZero = stage.getId();
					}
					// Stage ids must parse as integers, otherwise Integer.valueOf throws
					// NumberFormatException. The same holds for every RestEstimate built from a
					// stage or skill id below.
					suggestedStageEstimates.put(stage.getId(), new RestEstimate(Integer.valueOf(stage.getId()), block));
				}

				// we might have assigned more time than we actually
				// planned. I guess the best we can do here is just
				// subtract the overshot from the first stage that's not
				// zero (if we can find it). If all estimates are zero
				// here... well... we have no idea where to attach that
				// difference
				if (actualDistribution > originalEstimate) {
					double difference = actualDistribution - originalEstimate;
					if (firstStageNotZero != null) { // a viable location
														// is found
						suggestedStageEstimates.get(firstStageNotZero).setEstimate(suggestedStageEstimates.get(firstStageNotZero)
								.getEstimate() - difference);
					}
				}

			} else { // there's no total estimate. thus, there MUST be
						// stage estimates set
				// we have to distribute the total distribution over all
				// stages for which no estimate is set and for all skills
				for (IStage stage : plan.getStages()) {
					IEstimate estimateOnStage = stageEstimates.get(stage.getId());
					if (estimateOnStage != null) { // if a stage estimate
													// is set, we just
													// need to apply all
													// toll to that
													// stage
						double stageEstimate = estimateOnStage.getEstimate();
						double block = distribution.distributeValue(stageEstimate);
						block = stageEstimate - block;
						block = EstimateDistribution.round(block, PRECISION);

						suggestedStageEstimates.put(stage.getId(), new RestEstimate(Integer.valueOf(stage.getId()), block));
					} else { // if not, collect the relevant skill
								// estimates for that stage and apply toll
						if (stage.getSkills().size() > 0) {
							// The sum map has an entry for every plan stage (0 when no skill is
							// estimated), so unboxing cannot fail. The block taken for this stage
							// is then split among its skills in proportion to their estimates.
							double totalForStage = skillEstimateSumPerStage.get(stage.getId());
							double stageBlock = distribution.distributeValue(totalForStage);

							suggestedSkillEstimates.putAll(distributeToSkillEstimates(stage, skillEstimateAllocationsPerStage,
									stageBlock, skillEstimates));
						} else { // no skill estimates, no total
									// estimates: the user probably forgot
									// to add estimates. should give the
									// user the possibility of reducing
									// to 0
							suggestedStageEstimates.put(stage.getId(), new RestEstimate(Double.valueOf(0)));
						}
					}
				}
			}
		} else { // time was spent on stages, so we best distribute them
					// according to their percentage value
			if (workItem.getCurrentEstimates().getTotal().isPresent()) { // should
																			// be
																			// a
																			// good
																			// estimate
																			// of
																			// the
																			// generaly
																			// allocation
																			// of
																			// time
				double originalEstimate = workItem.getCurrentEstimates().getTotal().get().getEstimate();
				// Only stages with logged time get a suggestion here. Remaining = max(0, total *
				// stage share - hours logged on the stage). E.g. total 20, share 0.25 and 18000 s
				// logged, planned in hours, gives max(0, 5 - 5) = 0.
				for (IStage stage : plan.getStages()) {
					if (timeSpentPerStage.containsKey(stage.getId())) {
						double timeSpentForStage = timeSpentToEstimate(plan, timeSpentPerStage.get(stage.getId()), inSeconds);
						double stageEstimate = originalEstimate * stagePercentages.get(stage.getId());
						double block = Math.max(0, stageEstimate - timeSpentForStage);
						block = EstimateDistribution.round(block, PRECISION);

						suggestedStageEstimates.put(stage.getId(), new RestEstimate(Integer.valueOf(stage.getId()), block));
					}
				}
			} else { // user should have set some stage or skill
						// estimates, otherwise how did time go into
						// different stages?
				for (IStage stage : plan.getStages()) {
					IEstimate estimateOnStage = stageEstimates.get(stage.getId());

					if (timeSpentPerStage.get(stage.getId()) != null) {
						double timeSpentForStage = timeSpentToEstimate(plan, timeSpentPerStage.get(stage.getId()), inSeconds);

						if (estimateOnStage != null) { // if a stage
														// estimate is set,
														// we just need to
														// apply all toll
														// to that stage
							double stageEstimate = estimateOnStage.getEstimate();
							double block = Math.max(0, stageEstimate - timeSpentForStage);
							block = EstimateDistribution.round(block, PRECISION);

							suggestedStageEstimates.put(stage.getId(), new RestEstimate(Integer.valueOf(stage.getId()), block));
						} else { // if not, collect the relevant skill
									// estimates for that stage and apply
									// toll
							if (stage.getSkills().size() > 0) {
								// Here the stage's own logged hours, not a distribution block, are
								// split across its skills.
								suggestedSkillEstimates.putAll(distributeToSkillEstimates(stage, skillEstimateAllocationsPerStage,
										timeSpentForStage, skillEstimates));
							}
						}
					}
				}
			}
		}

		return buildEstimateReplanningSuggestion(workItem.getCurrentEstimates().getTotal(), stageEstimates, skillEstimates,
				suggestedTotalEstimate, suggestedStageEstimates, suggestedSkillEstimates, plan, timeSpentToEstimate(plan, totalTimeSpent, inSeconds));
	}

	private static EstimateReplanningSuggestion buildEstimateReplanningSuggestion(Optional<IEstimate> totalEstimate,
			Map<String, IEstimate> stageEstimates, Map<String, IEstimate> skillEstimates, Double suggestedTotalEstimate,
			Map<String, IEstimate> suggestedStageEstimates, Map<String, IEstimate> suggestedSkillEstimates, IPlan plan, double totalInEstimate) {
		// do postprocessing

		Map<String, Boolean> skillHasNeighborEstimates = Maps.newHashMap();
		// Every skill of a stage records whether any skill of that stage has an estimate, and
		// records the stage as its parent. A skill listed under several stages keeps the values of
		// the last one.
		Map<String, String> skillToParentStage = Maps.newHashMap();

		// for each stage, figure out if skills have estimates set and if so,
		// make them known to their siblings
		for (IStage stage : plan.getStages()) {
			boolean hasEstimates = false;

			for (ISkill skill : stage.getSkills()) {
				if (skillEstimates.containsKey(skill.getId())) {
					hasEstimates = true;
					break;
				}
			}

			for (ISkill skill : stage.getSkills()) {
				skillToParentStage.put(skill.getId(), stage.getId());
				skillHasNeighborEstimates.put(skill.getId(), hasEstimates);
			}
		}

		// total estimate idential to original estimate means: no suggestion.
		if (totalEstimate.isPresent() && suggestedTotalEstimate != null
				&& suggestedTotalEstimate.equals(totalEstimate.get().getEstimate())) {
			suggestedTotalEstimate = null;
		}

		// stage estimate identical to original estimate, or 0 while other
		// stages have estimates, means: no suggestion.
		Set<String> irrelevantStageSuggestions = Sets.newHashSet();
		// A stage suggestion is dropped when it equals the original exactly (Double.equals). It is
		// also dropped when it is 0 for a stage without an estimate while other stages do have
		// estimates. That second rule hides the 0 from the branch for stages with neither stage
		// nor skill estimates.
		for (String stageId : suggestedStageEstimates.keySet()) {
			Double val = suggestedStageEstimates.get(stageId).getEstimate();
			if (stageEstimates.containsKey(stageId)) {
				Double origVal = stageEstimates.get(stageId).getEstimate();

				if (val.equals(origVal)) {
					irrelevantStageSuggestions.add(stageId);
				}
			} else if (stageEstimates.size() > 0) {
				if (val.doubleValue() == 0) {
					irrelevantStageSuggestions.add(stageId);
				}
			}
		}

		for (String irrelevantStageSuggestion : irrelevantStageSuggestions) {
			suggestedStageEstimates.remove(irrelevantStageSuggestion);
		}

		Set<String> irrelevantSkillSuggestions = Sets.newHashSet();

		// skill estimate identical to original estimate
		// means: no suggestion.
		for (String skillId : suggestedSkillEstimates.keySet()) {
			Double val = suggestedSkillEstimates.get(skillId).getEstimate();
			if (skillEstimates.containsKey(skillId)) {
				Double origVal = skillEstimates.get(skillId).getEstimate();

				if (val.equals(origVal)) {
					irrelevantSkillSuggestions.add(skillId);
				}
			} else {
				if (val.doubleValue() == 0) { // we only suggest removing the
												// skill if there is any
												// estimate to remove.
					// we also check if the skill's parent stage has estimate
					// set, or any of its siblings
					boolean hasNeighbours = skillHasNeighborEstimates.get(skillId) != null
							&& skillHasNeighborEstimates.get(skillId).booleanValue();

					// we also keep suggestions for just zeroing out
					boolean hasParentSuggestion = suggestedStageEstimates.containsKey(skillToParentStage.get(skillId));
					boolean hasParentEstimate = stageEstimates.containsKey(skillToParentStage.get(skillId));

					// A zero skill suggestion with no original estimate survives only when no
					// sibling skill has an estimate, the parent stage kept no suggestion, and the
					// parent stage has an estimate. This reads suggestedStageEstimates after the
					// stage filter above, so the stage pass must run first.
					if ((hasNeighbours || hasParentSuggestion || !hasParentEstimate)) { // remove
																						// suggestion
						irrelevantSkillSuggestions.add(skillId);
					}
				}
			}
		}

		for (String irrelevantSkillSuggestion : irrelevantSkillSuggestions) {
			suggestedSkillEstimates.remove(irrelevantSkillSuggestion);
		}

		Integer suggestedStatus = null;

		// if the status is missing, we simply had not enough time to move the
		// issue
		Double totalEstimateD = null;
		if (totalEstimate.isPresent()) {
			totalEstimateD = Double.valueOf(totalEstimate.get().getEstimate());
		}
		// With a total estimate only the total counts; otherwise stage and skill estimates are
		// added. Logged time at or above that sum suggests COMPLETED, otherwise the status stays
		// null. With no estimates at all the sum is 0, so any positive logged time suggests
		// COMPLETED.
		double estimateSum = sumEstimates(totalEstimateD, stageEstimates.values(), skillEstimates.values());
		if (totalInEstimate >= estimateSum) { // we can move it to done
			suggestedStatus = WorkItemStatus.COMPLETED;
		}

		return new EstimateReplanningSuggestion(suggestedStatus, suggestedTotalEstimate, suggestedStageEstimates, suggestedSkillEstimates);
	}

	private static double sumEstimates(Double total, Collection<IEstimate> skills, Collection<IEstimate> stages) {
		if (total != null) {
			return total.doubleValue();
		}

		double sum = 0;

		for (IEstimate e : skills) {
			sum += e.getEstimate();
		}

		for (IEstimate e : stages) {
			sum += e.getEstimate();
		}

		return sum;
	}

	private static Map<String, RestEstimate> distributeToSkillEstimates(IStage stage,
			Map<String, Map<String, Double>> skillEstimateAllocationsPerStage, double distributionAmount, Map<String, IEstimate> skillEstimates) {
		Map<String, RestEstimate> retVal = Maps.newHashMap();
		// Present whenever the stage has skills, because every plan stage has a sum and so gets an
		// allocation map.
		Map<String, Double> skillEstimateAllocations = skillEstimateAllocationsPerStage.get(stage.getId());
		EstimateDistribution skillDistribution = new EstimateDistribution(PRECISION, distributionAmount);
		for (ISkill skill : stage.getSkills()) {
			if (skillEstimateAllocations.containsKey(skill.getId())) { // the skill has an allocation in this stage
				IEstimate skillEstimate = skillEstimates.get(skill.getId());
				double onSkill = 0;
				if (skillEstimate != null) {
					onSkill = skillEstimate.getEstimate();
				}
				// Each skill takes its share of the amount. Its suggestion is max(0, its estimate
				// - share), rounded. A skill without an estimate counts as 0 and so always gets 0.
				double block = skillDistribution.distributePercentage(skillEstimateAllocations.get(skill.getId()));
				block = Math.max(0, onSkill - block);
				block = EstimateDistribution.round(block, PRECISION);
				retVal.put(skill.getId(), new RestEstimate(Integer.valueOf(skill.getId()), block));
			}
		}
		return retVal;
	}

	/**
	 * Counts every link that workDone gives an amount for, stage links included. The result is in
	 * the same unit that timeSpentToEstimate converts.
	 */
	private static double getTotalTimeSpent(IWorkItem workItem, Function<IExtensionLink, Double> workDone) {
		double totalTimeSpent = 0;
		if (workItem.getExtensionLinks() == null) {
			return totalTimeSpent;
		}
		for (IExtensionLink link : workItem.getExtensionLinks()) {
			Double done = workDone.apply(link);
			if (done != null) {
				totalTimeSpent += done;
			}
		}

		return totalTimeSpent;
	}

	private static Map<String, Double> getTimeSpentPerStage(IWorkItem workItem, Function<IExtensionLink, Double> workDone) {
		Map<String, Double> timeSpentPerStage = Maps.newHashMap();
		if (workItem.getExtensionLinks() == null) {
			return timeSpentPerStage;
		}
		for (IExtensionLink link : workItem.getExtensionLinks()) {
			// The text after the prefix, trimmed, must equal a stage id. Links that workDone gives
			// no amount for are skipped. If several links name the same stage, the last one wins and
			// their times are not added.
			if (link.getExtensionKey().startsWith("jira-issue-stage-")) {
				String stageId = link.getExtensionKey().replace("jira-issue-stage-", "").trim();
				Double done = workDone.apply(link);
				if (done != null) {
					timeSpentPerStage.put(stageId, done);
				}
			}
		}

		return timeSpentPerStage;
	}

	/**
	 * Each skill's share is its estimate divided by the stage's skill sum, and skills without an
	 * estimate get 0. E.g. skills at 3 and 1 get 0.75 and 0.25.
	 */
	private static Map<String, Map<String, Double>> computeSkillEstimateAllocationsPerStage(IPlan plan,
			Map<String, IEstimate> skillEstimates, Map<String, Double> skillEstimateSums) {
		Map<String, Map<String, Double>> retVal = Maps.newHashMap();

		for (IStage stage : plan.getStages()) {
			Double totalForStage = skillEstimateSums.get(stage.getId());
			if (totalForStage == null) { // set no skill estimates on the stage:
											// no need for a skill distribution
				continue;
			}
			for (ISkill skill : stage.getSkills()) {
				if (!retVal.containsKey(stage.getId())) {
					retVal.put(stage.getId(), Maps.<String, Double> newHashMap());
				}

				if (skillEstimates.containsKey(skill.getId())) {
					double percentage = skillEstimates.get(skill.getId()).getEstimate() / totalForStage;
					retVal.get(stage.getId()).put(skill.getId(), percentage);
				} else {
					retVal.get(stage.getId()).put(skill.getId(), 0D);
				}
			}
		}

		return retVal;
	}

	private static Map<String, Double> computeSkillEstimatesPerStage(IPlan plan, Map<String, IEstimate> skillEstimates) {
		Map<String, Double> skillEstimatesPerStage = Maps.newHashMap();

		for (IStage stage : plan.getStages()) {
			double total = 0;
			for (ISkill skill : stage.getSkills()) {
				if (skillEstimates.containsKey(skill.getId())) {
					total += skillEstimates.get(skill.getId()).getEstimate();
				}
			}
			skillEstimatesPerStage.put(stage.getId(), Double.valueOf(total));
		}

		return skillEstimatesPerStage;
	}

	/**
	 * Percentages are fractions of 1. Stages without one share what is left of 1 equally: one
	 * stage at 0.5 and two without gives 0.25 each. If the explicit values reach 1 or more, the
	 * others get 0.
	 */
	private static Map<String, Double> computeStagePercentages(IPlan plan) {
		Map<String, Double> stagePercentages = Maps.newHashMap();

		double stagesWithoutPercentages = 0;

		double stagePercentageSums = 0;
		for (IStage stage : plan.getStages()) {
			if (stage.getPercentage() != null) {
				stagePercentages.put(stage.getId(), stage.getPercentage());
				stagePercentageSums += stage.getPercentage();
			} else {
				stagesWithoutPercentages++;
			}
		}

		double remainingPercentages = Math.max(0, 1 - stagePercentageSums);
		double computedStagePercentage = 0;
		// When every stage has a percentage this divides by 0. The result is never stored, because
		// no stage lacks an entry.
		if (remainingPercentages > 0) {
			computedStagePercentage = remainingPercentages / stagesWithoutPercentages;
		}

		for (IStage stage : plan.getStages()) {
			if (!stagePercentages.containsKey(stage.getId())) {
				stagePercentages.put(stage.getId(), computedStagePercentage);
			}
		}

		return stagePercentages;
	}

	/**
	 * Treats logged time as seconds: 36000 becomes 10 hours, or 1.25 with the "days" unit (8-hour
	 * days). Any unit other than "days" is treated as hours. Amounts not in seconds are taken as
	 * they are.
	 */
	private static double timeSpentToEstimate(IPlan plan, double timeSpent, boolean inSeconds) {
		if (!inSeconds) {
			return timeSpent;
		}
		double factor;
		if ("days".equals(plan.getPlanConfiguration().getPlanningUnit())) {
			factor = 8 * 3600;
		} else { // in case of hours
			factor = 3600;
		}

		return timeSpent / factor;
	}
}
