package com.renbedex.sparc.fss.event;

/**
 * Implemented by all objects interested in the status of a SPARC processor.
 */
public interface SparcSimulationListener extends IllegalInstructionExceptionListener {

}
