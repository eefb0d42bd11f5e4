/*
 * Keeps two flags in static fields, so every instance shares them: whether the reset wire has been
 * asserted, and whether phi2 has seen a positive edge after reset. Static getters read the flags
 * and instance setters write them.
 */
package com.renbedex.sparc.fss.model.assertion;

public class TestBenchView {

	public static final boolean hasBeenAssertedResetWire() {
		return resetWireHasBeenAsserted;
	}
	
	public static final boolean hasSeenPositiveEdgeAfterResetPhi2() {
		return phi2HasSeenPositiveEdgeAfterReset;
	}
	
	public final void hasBeenAssertedResetWire(boolean assertion) {
		TestBenchView.resetWireHasBeenAsserted = assertion;
	}
	
	public final void hasSeenPositiveEdgeAfterResetPhi2(boolean assertion) {
		// With assertions enabled, setting true fails unless the reset flag is already true; false
		// is always accepted.
		assert assertion == false || (assertion == true && hasBeenAssertedResetWire()) : "hasSeenPositiveEdgeAfterResetPhi2 called with true argument, but we are not after reset";
		TestBenchView.phi2HasSeenPositiveEdgeAfterReset = assertion;
	}
	
	private static boolean resetWireHasBeenAsserted = false;
	private static boolean phi2HasSeenPositiveEdgeAfterReset = false;
	
}
