/*
 * Checks StepFunctionTroveListImpl, built with a base value and raised or lowered by adding an
 * amount over an integer interval. getAt reads the value at one step; getXWhereYGeq(y, from) gives
 * the first step, starting at from, where the value reaches y, or absent.
 */
package com.alnono.util.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.common.base.Optional;

import org.junit.Test;

/**
 * The step functions tell from which time step enough work of a stage is eligible.
 */
public class StepFunctionTroveListImplTest {

	@Test
	public void workBlockedUntilALowerBoundBecomesEligibleRightAfterIt() {
		StepFunctionTroveListImpl eligible = new StepFunctionTroveListImpl(10f);
		// 10 - 10 = 0 over steps 0 to 3 inclusive, so the first step with at least 5 is 4.
		eligible.add(new IntegerInterval(0, 3), -10f);

		assertEquals(Optional.of(4), eligible.getXWhereYGeq(5f, 0));
		assertEquals(0f, eligible.getAt(3), 0f);
		assertEquals(10f, eligible.getAt(50), 0f);
	}

	@Test
	public void freedWorkCountsFromItsStepAndNeverMoreThanWasFreed() {
		StepFunctionTroveListImpl eligible = new StepFunctionTroveListImpl(0f);
		eligible.add(new IntegerInterval(6, 100), 4f);

		assertEquals(Optional.of(6), eligible.getXWhereYGeq(4f, 0));
		// Searching from step 8, already inside the raised interval, gives 8 itself.
		assertEquals(Optional.of(8), eligible.getXWhereYGeq(1f, 8));
		// The value never exceeds 4, so 4.5 is not reached at any step.
		assertFalse(eligible.getXWhereYGeq(4.5f, 0).isPresent());
	}
}
