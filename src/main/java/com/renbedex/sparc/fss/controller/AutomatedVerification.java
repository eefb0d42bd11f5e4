package com.renbedex.sparc.fss.controller;

import com.renbedex.sparc.fss.exception.AutomatedVerificationException;
import com.renbedex.sparc.fss.model.SparcSimulation;
import com.renbedex.sparc.fss.view.SparcView;

import java.io.IOException;
import java.util.Observable;

/**
 * Automated verification thread.
 */
public class AutomatedVerification extends Observable implements Runnable {

	private Loader loader;
	private boolean enabled;	// when disabled, no further programs from test case
								// database are loaded
	private boolean finished;	// flag indicating that automated verification has finished executing
	private SparcSimulation simulator;
	private SparcView view;

	public AutomatedVerification(Loader loader, SparcSimulation simulator, SparcView view) {
		this.loader = loader;
		enabled = true;
		finished = false;
		this.simulator = simulator;
		this.view = view;
	}
	
	/**
	 * Code for one test case:
	 * 
	 *     Loader loads test case
	 *     update memory view for test case
	 *     simulator runs test case
	 */
	@Override public void run( ) {
		
		long start = System.currentTimeMillis( );

		long programCounter = 0;
		
		try {			
			while (loader.existsProgramNotYetExecuted( )) {
				// Turning automated verification off in the view ends the loop with an exception,
				// sharing the cleanup used for I/O failures.
				if (!view.getEnabledAutomatedVerification( ))
					throw new AutomatedVerificationException( );
					
				// Loader loads test case
				view.setCurrentTestCaseID(loader.getCurrentTestCaseID( ));
				view.setAutomated(true);
				// Passing true loads from the current database row, which the loop condition has
				// just advanced to.
				loader.placeAbsoluteProgramIntoMemory(true);
				loader.placeEntryPointOfApplicationProgramIntoMemory( );

				// update memory view for test case
				simulator.getMemoryViewTableModel( ).updateFromAddressSpace( );
				
				// simulator runs test case
				simulator.run( );
				
				programCounter++;
			}
		
			// Observers see finished only after every program ran; on failure enabled becomes
			// false instead and finished stays false. Both paths leave automated mode.
			view.setAutomated(false);
			finished = true;
			setChanged( );
			notifyObservers( );
		} catch (AutomatedVerificationException | IOException e) {
			
			// model may have changed while the test case was being loaded or run
			simulator.getMemoryViewTableModel( ).updateFromAddressSpace( );

			enabled = false;
			setChanged( );
			notifyObservers( );
			view.setAutomated(false);
		}

		// Printed on both paths; the count includes only programs that completed simulator.run().
		System.out.printf("%d programs executed in %d ms\n", programCounter, System.currentTimeMillis( )
				- start);
	}
	
	public boolean isEnabled( ) {
		return enabled;
	}
	
	public boolean isFinished( ) {
		return finished;
	}

}
