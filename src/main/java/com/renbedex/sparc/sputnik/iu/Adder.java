/*
 * Combinational 64-bit adder: propagate reads both addends as longs and writes their 64-bit sum
 * plus the carry out of bit 63. Both results go into one 65-bit wire, with the sum in bits 63..0
 * and the carry in bit 64. The clock method is off and the behavioral model is the default, so the
 * simulator recomputes the outputs from propagate whenever an input changes.
 */
package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.Logic.Logic;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/** 
 * Adds inputA and inputB.
 */
public class Adder extends Logic {
	private Wire inputA;
	private Wire inputB;
	private Wire outputA;
	
	/**
	 * Construct a new Adder.
	 * 
	 * @param inputA   The addend one
	 * @param inputB   The addend two
	 * @param result   The sum of the addends
	 * @param overflow The carry out of the most significant bit of the addition
	 */
	public Adder( Node parent, Wire inputA, Wire inputB, Wire result, Wire overflow ) {
		super( parent );
		this.inputA = connect( "DATAPATH2ADDERaddend1", inputA );
		this.inputB = connect( "DATAPATH2ADDERaddend2", inputB );
		// concat puts its first argument on top, so the carry lands at bit 64 and the sum at bits
		// 63..0 of outputA.
		outputA = concat( this, connect( "ADDER2DATAPATHcarry", overflow ), connect( "ADDER2DATAPATHsum", result ) );
		// Purely combinational: clock is switched off and propagate on, so the outputs follow the
		// inputs without waiting for a clock edge.
		clockMethodIsDisabled( true );
		propagateMethodIsDisabled( false );
	}
	
	/**
	 * The default simulation model is behavioral.
	 */
	protected boolean defaultSimulationModelIsBehavioral () {
	    return true;
	}
	
	public final void propagate () {
	    // Implement 64-bit binary addition
	    long a = inputA.getL( this );
	    long b = inputB.getL( this );
	    // Java long addition wraps modulo 2^64, which gives exactly the 64-bit sum field; the
	    // carry lost in the wrap is rebuilt below.
	    long sum = a + b;

	    // Detect the carry out of bit 63 with a generate/propagate chain
	    boolean sign_a = (( a & 0x8000000000000000L ) != 0 );
        boolean sign_b = (( b & 0x8000000000000000L ) != 0 );
        boolean overflow;	    
	    // If both top bits are 1 the carry out is 1 whatever the lower bits are; for example,
	    // 0x8000000000000000 + 0x8000000000000000 gives sum 0 and carry 1.
	    if ( sign_a & sign_b ) {
	        overflow = true;
	    }
	    else {
	        boolean[] generate = new boolean[63];
            boolean[] propagate = new boolean[64];       
            // Bit 63 can pass a carry through only when exactly one top bit is 1; when both are 0
            // the carry out is 0.
            propagate[63] = sign_a ^ sign_b;    
            for ( int i = 62; i >= 0; i-- ) {
                generate[i] = inputA.getB( this, i ) & inputB.getB( this, i );
                propagate[i] = inputA.getB( this, i ) ^ inputB.getB( this, i );
            }        
            // Ripple form: the carry into bit i+1 is generate[i], or propagate[i] and the carry
            // into bit i, with no carry into bit 0. Example: for -1 + 1, propagate is set at bits
            // 63..1 and generate[0] is set, so the carry is 1 and the sum is 0.
            overflow = propagate[63] && ( generate[62] || propagate[62] && ( generate[61] || propagate[61] && ( generate[60] || propagate[60] && ( generate[59] || propagate[59] && ( generate[58] || propagate[58] && ( generate[57] || propagate[57] && ( generate[56] || propagate[56] && ( generate[55] || propagate[55] && ( generate[54] || propagate[54] && ( generate[53] || propagate[53]
                    && ( generate[52] || propagate[52] && ( generate[51] || propagate[51] && ( generate[50] || propagate[50] && ( generate[49] || propagate[49] && ( generate[48] || propagate[48] && ( generate[47] || propagate[47] && ( generate[46] || propagate[46] && ( generate[45] || propagate[45] && ( generate[44] || propagate[44] && ( generate[43] || propagate[43]
                    && ( generate[42] || propagate[42] && ( generate[41] || propagate[41] && ( generate[40] || propagate[40] && ( generate[39] || propagate[39] && ( generate[38] || propagate[38] && ( generate[37] || propagate[37] && ( generate[36] || propagate[36] && ( generate[35] || propagate[35] && ( generate[34] || propagate[34] && ( generate[33] || propagate[33]
                    && ( generate[32] || propagate[32] && ( generate[31] || propagate[31] && ( generate[30] || propagate[30] && ( generate[29] || propagate[29] && ( generate[28] || propagate[28] && ( generate[27] || propagate[27] && ( generate[26] || propagate[26] && ( generate[25] || propagate[25] && ( generate[24] || propagate[24] && ( generate[23] || propagate[23]
                    && ( generate[22] || propagate[22] && ( generate[21] || propagate[21] && ( generate[20] || propagate[20] && ( generate[19] || propagate[19] && ( generate[18] || propagate[18] && ( generate[17] || propagate[17] && ( generate[16] || propagate[16] && ( generate[15] || propagate[15] && ( generate[14] || propagate[14] && ( generate[13] || propagate[13]
                    && ( generate[12] || propagate[12] && ( generate[11] || propagate[11] && ( generate[10] || propagate[10] && ( generate[9] || propagate[9] && ( generate[8] || propagate[8] && ( generate[7] || propagate[7] && ( generate[6] || propagate[6] && ( generate[5] || propagate[5] && ( generate[4] || propagate[4] && ( generate[3] || propagate[3]
                    && ( generate[2] || propagate[2] && ( generate[1] || propagate[1] && generate[0]
                    )))))))))) )))))))))) )))))))))) )))))))))) )))))))))) )))))))))) ));
	    }
    
	    outputA.putL( this, sum, 63, 0 );
	    outputA.putB( this, overflow, 64 );
	}
	
    public static CellInterface [] cell_interface = {
            in("DATAPATH2ADDERaddend1", 64), 
            in("DATAPATH2ADDERaddend2", 64), 
            out("ADDER2DATAPATHsum", 64), 
            out("ADDER2DATAPATHcarry", 1) };
}
