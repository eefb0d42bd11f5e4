/*
 * One-bit clocked register for the adder carry: on each clock edge reset clears it, otherwise the
 * enable loads the adder's carry, and the held bit is driven back to the adder.
 */
package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.Logic.Logic;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

public final class CCR extends Logic {
    
    // Clock signal
    private Wire offchip2CCRClk;
    
    // Adder carry input signal
    private Wire adder2CCRCarry;
    
    // Load enable input signal
    private Wire control2CCRCE;
    
    // Reset input signal
    private Wire offchip2CCRR;
    
    // Output to the integer adder
    private Wire ccr2AdderCarry;

    
    /**
     * Simulation copy of the register bit; reset and clock both rewrite the output wire from it.
     */
    private boolean state;  // the carry bit 
    
    /**
     * Construct and map the carry condition register
     */
    public CCR( Node parent, Wire clk, Wire adder2CCRCarry, Wire control2CCRCE, Wire offchip2CCRR, Wire ccr2AdderCarry ) {
        super( parent );

        // Wire this bad boy up
        this.offchip2CCRClk = connect( "OFFCHIP2CCRclk", clk );
        this.adder2CCRCarry = connect( "ADDER2CCRcarry", adder2CCRCarry );
        this.control2CCRCE = connect( "CONTROL2CCRce", control2CCRCE );
        this.offchip2CCRR = connect( "OFFCHIP2CCRr", offchip2CCRR );
        this.ccr2AdderCarry = connect( "CCR2ADDERcarry", ccr2AdderCarry );
        
        // Sequential only: clock runs on clock edges and propagate is off.
        clockMethodIsDisabled( false );
        propagateMethodIsDisabled( true );
    }
    
    protected boolean defaultSimulationModelIsBehavioral () {
        return true;
    }
    
    public final void reset() {
        // floor(random*2) is 0 or 1, so reset leaves the bit at a random value rather than at 0.
        state = ( Math.round( Math.floor( Math.random() * 2 )) == 1 );        
        ccr2AdderCarry.putB( this, ( state ));
    }
    
    public final void clock() {
        // Reset is tested before enable, so with reset 1, enable 1 and carry 1 the bit becomes 0.
        if ( offchip2CCRR.getB( this )) {
            state = false;
        }
        else 
        if ( control2CCRCE.getB( this )) {
            state = adder2CCRCarry.getB( this );
        }
        // The output is driven even when neither reset nor enable is set, so it keeps showing the
        // held value.
        ccr2AdderCarry.putB( this, ( state ));
    }
    
    public static CellInterface [] cell_interface = {
        clk( "OFFCHIP2CCRclk" ),
        in( "ADDER2CCRcarry" , 1 ),
        in( "CONTROL2CCRce", 1 ),
        in( "OFFCHIP2CCRr", 1 ),
        out( "CCR2ADDERcarry", 1 )
    };
}
