/*
 * Split pane with wire names on the left and traces on the right, fed by a map from each traced
 * wire to its recorded bit values keyed by cycle. setWiresBeingTraced creates one Waveform per
 * atomic wire, keyed by canonical name, places each 15 pixels below the last and registers the
 * names with the left pane. On each phase-1 update it takes each wire's latest recorded cycle and
 * either extends every bit's trace or draws a transition from the recorded bits, then repaints. A
 * reset clears all traces.
 */
package com.renbedex.sparc.fss.view;

import byucc.jhdl.base.SimulatorCallback;
import byucc.jhdl.base.Wire;
import byucc.jhdl.base.WireList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.swing.JSplitPane;

public class WaveformPanel extends JSplitPane implements SimulatorCallback {
    
    public WaveformPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT, new WaveformPanelWireNames(), new WaveformPanelWaveforms());
        // values() is a live view of the map, so waveforms added later by setWiresBeingTraced are
        // drawn without calling setWaveforms again.
        assert getRightComponent() instanceof WaveformPanelWaveforms : "Right Component is not an instance of WaveformPanelWaveforms.";
        ((WaveformPanelWaveforms) getRightComponent()).setWaveforms(waveforms.values());
    }
    
    public void simulatorRefresh(int cycle, int phase) { }
    
    public void simulatorReset() {
        for (Waveform w : waveforms.values())
            w.clearHistory();
    }
    
    public void simulatorUpdate(int cycle, int phase) {
        // Only phase 1 is handled, so each cycle adds one step to each trace.
        if (phase == 1) {
            for (Wire w : wireKeys) {
                final SortedMap<Long, ? extends List<Boolean>> map = dataSource.get(w);
                assert map != null : "no mapping for this wire";
                // The latest cycle with recorded values; the map must not be empty, since an empty
                // SortedMap throws NoSuchElementException here.
                final long lastCycle = map.lastKey();
                assert lastCycle <= cycle : "Last cycle recorded is in the future.";
                final List<Boolean> bits = map.get(lastCycle);
                final long bitsCount = bits.size();
                assert bitsCount > 0 : "zero or negative number of atomic wires in this wire";
                // Keyed as setWiresBeingTraced keys it: an atomic wire by its own name, any other
                // wire, even one bit wide, by the names of its atomic wires.
                if (w.isAtomic()) {
                    Waveform wf = waveforms.get(w.getCanonicalName());
                    // An older last cycle means no new values arrived, so the level is extended;
                    // values recorded this cycle are drawn as a transition even if unchanged.
                    if (lastCycle < cycle)
                        wf.noTransition(cycle);
                    else
                        wf.transition(cycle, bits.get(0));
                } else {
                    WireList wl = w.getAtomicWires();
                    // i pairs the i-th atomic wire in getAtomicWires order with the i-th recorded
                    // bit.
                    int i = 0;
                    while (!wl.atEnd()) {
                        Wire wi = wl.getWire();
                        Waveform wf = waveforms.get(wi.getCanonicalName());
                        if (lastCycle < cycle)
                            wf.noTransition(cycle);
                        else
                            wf.transition(cycle, bits.get(i));
                        wl.next();
                        i++;
                    }
                }
            }
            // One repaint after all wires are updated.
            repaint();
        }
    }
    
    public void setWiresBeingTraced(Map<Wire, ? extends SortedMap<Long, ? extends List<Boolean>>> data) {
        dataSource = data;
        wireKeys = dataSource.keySet();
        // The left pane's names are not cleared; addName overwrites a name at the same row
        // position.
        waveforms.clear();
        // Example: two atomic wires sit at 10 and 25, and a following 3-bit wire takes 40, 55 and
        // 70.
        double yPos = 10.0;
        for (Wire w : wireKeys) {
            if (w.isAtomic()) {
                // The trace width is the right pane's width now, so the panel must already be laid
                // out.
                waveforms.put(w.getCanonicalName(), new Waveform(yPos, getRightComponent().getWidth()));
                yPos += 15.0;
            } else {
                WireList wl = w.getAtomicWires();
                while (!wl.atEnd()) {
                    Wire wi = wl.getWire();
                    waveforms.put(wi.getCanonicalName(), new Waveform(yPos, getRightComponent().getWidth()));
                    yPos += 15.0;
                    wl.next();
                }
            }
        }
        assert getLeftComponent() instanceof WaveformPanelWireNames : "Left Component is not an instance of WaveformPanelWireNames.";
        final WaveformPanelWireNames leftComponent = (WaveformPanelWireNames) getLeftComponent();
        // HashMap order does not matter here, because each name is placed by its waveform's row
        // position.
        for (String s : waveforms.keySet())
            leftComponent.addName(s, waveforms.get(s).getYPos());
    }
    
    public void setCyclesPerSimulationRun(long cyclesCount) {
        // Only waveforms that exist now receive the count, so this must follow
        // setWiresBeingTraced.
        cyclesPerSimulationRun = cyclesCount;
        for (String s : waveforms.keySet())
            waveforms.get(s).setXMaximumCycles(cyclesPerSimulationRun);
    }
    
    private Map<Wire, ? extends SortedMap<Long, ? extends List<Boolean>>> dataSource;
    private Set<Wire> wireKeys;
    private long cyclesPerSimulationRun;    
    private Map<String, Waveform> waveforms = new HashMap<String, Waveform>();

}
