/*
 * Gives the twelve control states their 4-bit codes, 0x0 to 0xb. Classes implementing this
 * interface compare state wires against these names.
 */
package com.renbedex.sparc.sputnik.iu;

/**
 * Control Unit finite state machine state assignments.
 */
public interface ControlStateAssignment {
  public static final int STATE0 = 0x0;
  public static final int STATE1 = 0x1;
  public static final int STATE2 = 0x2;
  public static final int STATE3 = 0x3;
  public static final int STATE4 = 0x4;
  public static final int STATE5 = 0x5;
  public static final int STATE6 = 0x6;
  public static final int STATE7 = 0x7;
  public static final int STATE8 = 0x8;
  public static final int STATE9 = 0x9;
  public static final int STATE10 = 0xa;
  /**
   * Codes 0xc to 0xf stay unassigned.
   */
  public static final int STATE11 = 0xb;
} // class
