package com.renbedex.sparc.fss.event;

/**
 * <code>SparcSimulationEvent</code> is the base event of a SPARC Simulation Run, carrying its source, location, cycle and phase.
 */
@SuppressWarnings("serial")
public class SparcSimulationEvent {

    // Constructors
    public SparcSimulationEvent(Object source, String location, int cycle, int phase) {
        // The setters are private and called only here, so an event cannot change after
        // construction. No argument is checked, so source and location may be null.
        this.setSource(source);
        this.setLocation(location);
        this.setCycle(cycle);
        this.setPhase(phase);
    }

    // Public Methods
    public String getLocation() {
        return location;
    }

    public Object getSource() {
        return source;
    }

    public int getCycle() {
        return cycle;
    }

    public int getPhase() {
        return phase;
    }

    // Private Methods
    private void setLocation(String location) {
        this.location = location;
    }

    private void setSource(Object source) {
        this.source = source;
    }

    private void setCycle(int cycle) {
        this.cycle = cycle;
    }

    private void setPhase(int phase) {
        this.phase = phase;
    }

    // Attributes
    private Object  source;
    private int     cycle;
    private int     phase;
    private String  location;

}
