package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.Logic.Logic;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * Multiplies the two operands that Control has it load; the product is the low 64 bits.
 */
public final class Multiplier extends Logic {

    // Operand input signals
    private Wire multiplicand;
    private Wire multiplier;

    // Reset input signal
    private Wire offchip2MultiplierR;

    // Control input signals
    private Wire loadMultiplier;
    private Wire mulNIU;
    private Wire startSignal;

    // Output signals
    private Wire product;
    private Wire productValid;

    /**
     * The operands held between clocks.
     */
    private long latchedMultiplicand;
    private long latchedMultiplier;

    /**
     * Construct and map the multiplier
     */
    public Multiplier( Node parent, String name, Wire multiplicand, Wire multiplier, Wire clk, Wire reset,
                       Wire loadMultiplier, Wire mulNIU, Wire startSignal, Wire product, Wire productValid ) {
        super( parent, name );

        this.multiplicand = connect( "DATAPATH2MULTIPLIERmultiplicand", multiplicand );
        this.multiplier = connect( "DATAPATH2MULTIPLIERmultiplier", multiplier );
        connect( "OFFCHIP2MULTIPLIERclk", clk );
        this.offchip2MultiplierR = connect( "OFFCHIP2MULTIPLIERr", reset );
        this.loadMultiplier = connect( "load_multiplier", loadMultiplier );
        this.mulNIU = connect( "MULnIU", mulNIU );
        this.startSignal = connect( "CONTROL2MULTIPLIERCONTROLstartsignal", startSignal );
        this.product = connect( "MULTIPLIER2DATAPATHproduct", product );
        this.productValid = connect( "product_valid", productValid );

        // Sequential only: the outputs change only in reset() and clock().
        clockMethodIsDisabled( false );
        propagateMethodIsDisabled( true );
    }

    public final void reset() {
        productValid.putB( this, false );
    }

    public final void clock() {
        if ( offchip2MultiplierR.getB( this )) {
            productValid.putB( this, false );
            return;
        }
        if ( loadMultiplier.getB( this )) {
            latchedMultiplicand = multiplicand.getL( this );
            latchedMultiplier = multiplier.getL( this );
        }
        if ( startSignal.getB( this ) && mulNIU.getB( this )) {
            // Java long multiplication keeps exactly the low 64 bits of the product.
            product.putL( this, latchedMultiplicand * latchedMultiplier );
            productValid.putB( this, true );
        }
    }

    public static CellInterface [] cell_interface = {
        in( "DATAPATH2MULTIPLIERmultiplicand", 64 ),
        in( "DATAPATH2MULTIPLIERmultiplier", 64 ),
        clk( "OFFCHIP2MULTIPLIERclk" ),
        in( "OFFCHIP2MULTIPLIERr", 1 ),
        in( "load_multiplier", 1 ),
        in( "MULnIU", 1 ),
        in( "CONTROL2MULTIPLIERCONTROLstartsignal", 1 ),
        out( "MULTIPLIER2DATAPATHproduct", 64 ),
        out( "product_valid", 1 )
    };
}
