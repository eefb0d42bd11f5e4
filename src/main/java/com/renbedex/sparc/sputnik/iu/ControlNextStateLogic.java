/*
 * Combinational next-state function for the control FSM: propagate reads the current state and the
 * 33-bit input, whose low 32 bits hold the instruction, and writes the next state onto excitation
 * for the state memory to latch. Only STATE0 looks at the input; it decodes instruction bit fields
 * into one of the other states, with STATE2 as the result for every pattern not matched. Every
 * other named state returns to STATE0. Assertions check reserved fields for zero, but only after
 * the test bench has seen reset and a later clock edge.
 */
package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.Logic.LogicStatic;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

import com.renbedex.sparc.fss.model.assertion.TestBenchView;
import com.renbedex.sparc.sputnik.fsm.NextStateLogic;

/**
 * Implements combinational next state logic for Integer Unit - Control 
 */
public final class ControlNextStateLogic extends NextStateLogic implements ControlStateAssignment {
    /**
     * Port widths: a 33-bit input made by concatenating product_valid and the instruction, plus
     * 4-bit state and excitation wires matching those built by Control.
     */
    public static CellInterface [] cell_interface = {
            in("INSTRUCTIONDATAPATH2NEXTSTATELOGICinputs", 33),
            in("STATEMEMORY2NEXTSTATELOGICcurrentState", 4),
            out("NEXTSTATELOGIC2STATEMEMORYexcitation", 4) };

    /**
     * Construct next state logic for the control FSM 
     */
    public ControlNextStateLogic( Node parent, Wire[] inputWires, Wire currentState, Wire excitation ) {
        super(parent);  
        // The wire array is concatenated with its first element on top into one bus, so later code
        // can slice instruction fields by bit index.
        this.inputs = connect( "INSTRUCTIONDATAPATH2NEXTSTATELOGICinputs", LogicStatic.concat( this, inputWires ) );
        this.currentState = connect( "STATEMEMORY2NEXTSTATELOGICcurrentState", currentState );
        this.excitation = connect( "NEXTSTATELOGIC2STATEMEMORYexcitation", excitation );
    }

    /**
     * Calculate the next state value based on selected inputs and current machine state 
     */
    public final void propagate() {
        // The STATE constants come from ControlStateAssignment and must be distinct int constants
        // for this switch to compile.
        switch( currentState.get( this )) {
            case STATE0:
                // Bits 31..30 choose among three decode groups; the value 1 falls to the final
                // else and gives STATE2.
                if( inputs.getL( this, 31, 30 ) == 0L ) {
                    if( inputs.getL( this, 24, 22 ) == 4L ) {
                        // With bits 31..30 zero and bits 24..22 equal to 4, every remaining bit
                        // must be zero to reach STATE7; any one set bit selects STATE8.
                        if( inputs.getL( this, 29, 25) == 0L && inputs.getL( this, 21, 0 ) == 0L ) {
                            excitation.put( this, STATE7 );
                        }
                        else {
                            excitation.put( this, STATE8 );
                        }
                    }
                    else {
                        excitation.put( this, STATE2 );
                    }
                }
                else if( inputs.getL( this, 31, 30 ) == 2L ) {
                    // Within this group bits 24..19 select the state; values other than 0, 2, 37,
                    // 40 and 56 fall through to STATE2.
                    if( inputs.getL( this, 24, 19 ) == 0L ) {
                        if( inputs.getB( this, 13 ) ) {
                            excitation.put( this, STATE2 );      
                        }
                        else {
                            // This assertion passes automatically until reset has been seen
                            // followed by a positive clock edge; after that, bits 12..5 must be
                            // zero here. It runs only when Java assertions are enabled.
                            assert !TestBenchView.hasBeenAssertedResetWire() || !TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() || ( TestBenchView.hasBeenAssertedResetWire() && TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() && inputs.getL( this, 12, 5) == 0L ) : "reserved instruction field nonzero, behavior undefined";
                            excitation.put( this, STATE1 );
                        }
                    }
                    else if( inputs.getL( this, 24, 19 ) == 2L ) {
                        // The check here is looser: it passes if bits 12..5 are zero or if bit 13
                        // is set.
                        assert !TestBenchView.hasBeenAssertedResetWire() || !TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() || inputs.getL( this, 12, 5) == 0L || inputs.getB( this, 13 ) : "reserved instruction field nonzero, behavior undefined";
                        excitation.put( this, STATE9 );
                    }
                    else if( inputs.getL( this, 24, 19 ) == 37L ) {
                        // Bit 13 and then bit 12 decide the state, and STATE10 is reached only
                        // when both are set; each branch checks its own reserved range, 11..6 or
                        // 11..5.
                        if( inputs.getB( this, 13 ) ) {
                            if( inputs.getB( this, 12 ) ) {
                                assert !TestBenchView.hasBeenAssertedResetWire() || !TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() || ( TestBenchView.hasBeenAssertedResetWire() && TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() && inputs.getL( this, 11, 6) == 0L ) : "reserved instruction field nonzero, behavior undefined";
                                excitation.put( this, STATE10 );
                            }
                            else {
                                assert !TestBenchView.hasBeenAssertedResetWire() || !TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() || ( TestBenchView.hasBeenAssertedResetWire() && TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() && inputs.getL( this, 11, 5) == 0L ) : "reserved instruction field nonzero, behavior undefined";
                                excitation.put( this, STATE2 );
                            } 
                        }
                        else {
                            assert !TestBenchView.hasBeenAssertedResetWire() || !TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() || ( TestBenchView.hasBeenAssertedResetWire() && TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() && inputs.getL( this, 11, 5) == 0L ) : "reserved instruction field nonzero, behavior undefined";
                            excitation.put( this, STATE2 );
                        }      
                    }
                    else if( inputs.getL( this, 24, 19 ) == 40L ) {
                        // This check comes before the bit 13 test, so bits 12..0 must be zero in
                        // both branches.
                        assert !TestBenchView.hasBeenAssertedResetWire() || !TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() || ( TestBenchView.hasBeenAssertedResetWire() && TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() && inputs.getL( this, 12, 0) == 0L ) : "reserved instruction field nonzero, behavior undefined";
                        if( inputs.getB( this, 13 ) ) {
                            excitation.put( this, STATE2 );      
                        }
                        else {
                            excitation.put( this, STATE4 );
                        }
                    }
                    else if( inputs.getL( this, 24, 19 ) == 56L ) {
                        if( inputs.getB( this, 13 ) ) {
                            excitation.put( this, STATE2 );      
                        }
                        else {
                            assert !TestBenchView.hasBeenAssertedResetWire() || !TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() || ( TestBenchView.hasBeenAssertedResetWire() && TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() && inputs.getL( this, 12, 5) == 0L ) : "reserved instruction field nonzero, behavior undefined";
                            // Example: bits 31..30 = 2, bits 24..19 = 56, bit 13 clear and bits
                            // 29..25 zero give STATE6; any nonzero value in 29..25 gives STATE2.
                            if( inputs.getL( this, 29, 25) == 0L ) {
                                excitation.put( this, STATE6 );
                            }
                            else {
                                excitation.put( this, STATE2 );
                            }
                        }   
                    }
                    else {
                        excitation.put( this, STATE2 );
                    }
                }
                else if( inputs.getL( this, 31, 30 ) == 3L ) {
                    // When bits 31..30 equal 3, only the values 11 and 14 in bits 24..19 avoid the
                    // STATE2 fallback.
                    if( inputs.getL( this, 24, 19 ) == 11L ) {
                        assert !TestBenchView.hasBeenAssertedResetWire() || !TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() || inputs.getL( this, 12, 5) == 0L || inputs.getB( this, 13 ) : "reserved instruction field nonzero, behavior undefined";
                        excitation.put( this, STATE5 );
                    }
                    else if( inputs.getL( this, 24, 19 ) == 14L ) {
                        assert !TestBenchView.hasBeenAssertedResetWire() || !TestBenchView.hasSeenPositiveEdgeAfterResetPhi2() || inputs.getL( this, 12, 5) == 0L || inputs.getB( this, 13 ) : "reserved instruction field nonzero, behavior undefined";
                        // The value 14 reaches STATE11 only with bit 13 clear; with bit 13 set the
                        // result is STATE2.
                        if( inputs.getB( this, 13 ) ) {
                            excitation.put( this, STATE2 );      
                        }
                        else {
                            excitation.put( this, STATE11 );
                        }
                    }
                    else {
                        excitation.put( this, STATE2 );
                    }
                }
                else {
                    excitation.put( this, STATE2 );
                }
                break;
            // Each non-decode state sets STATE0 as its successor unconditionally.
            case STATE1:
                excitation.put( this, STATE0 );
                break;
            case STATE2:
                excitation.put( this, STATE0 );
                break;
            case STATE3:
                excitation.put( this, STATE0 );
                break;
            case STATE4:
                excitation.put( this, STATE0 );
                break;
            case STATE5:
                excitation.put( this, STATE0 );
                break;
            case STATE6:
                excitation.put( this, STATE0 );
                break;
            case STATE7:
                excitation.put( this, STATE0 );
                break;
            case STATE8:
                excitation.put( this, STATE0 );
                break;
            case STATE9:
                excitation.put( this, STATE0 );
                break;
            case STATE10:
                excitation.put( this, STATE0 );
                break;
            case STATE11:
                excitation.put( this, STATE0 );
                break;
            // Reached for any state code that matches none of the twelve cases; the assertion
            // fails only once the reset wire has been asserted.
            default:
                assert( !TestBenchView.hasBeenAssertedResetWire() ) : "impossible state reached in ControlNextStateLogic";
                // floor(random*4) yields 0..3, so an unmatched state steps to a random code in
                // that range.
                excitation.put( this, ( int ) Math.round( Math.floor( Math.random() * 4 )));
                break;
        }
    }
}
