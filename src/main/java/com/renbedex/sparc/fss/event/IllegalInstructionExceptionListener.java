package com.renbedex.sparc.fss.event;

/**
 * Implemented by all objects interested in the status of a SPARC processor concerning illegal instruction exceptions.
 */
public interface IllegalInstructionExceptionListener {

    /**
     * Both outcomes are reported, so a listener hears either way.
     */
    public void illegalInstructionExceptionDetected(IllegalInstructionExceptionEvent e);

    public void illegalInstructionExceptionNotDetected(IllegalInstructionExceptionEvent e);
}
