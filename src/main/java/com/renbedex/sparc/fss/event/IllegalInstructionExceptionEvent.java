package com.renbedex.sparc.fss.event;

/**
 * <code>IllegalInstructionExceptionEvent</code> is the event that reports on illegal instruction exceptions
 * during a SPARC Simulation Run.
 */
@SuppressWarnings("serial")
public class IllegalInstructionExceptionEvent extends SparcSimulationEvent {

    /**
     * Adds no state; the type alone marks the event as an illegal instruction report.
     */
    public IllegalInstructionExceptionEvent(Object source, String location, int cycle, int phase) {
        super(source, location, cycle, phase);
    }

}
