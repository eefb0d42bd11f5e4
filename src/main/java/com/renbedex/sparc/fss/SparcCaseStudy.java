package com.renbedex.sparc.fss;

import com.renbedex.sparc.fss.controller.SparcController;
import com.renbedex.sparc.fss.model.SparcSimulation;
import com.renbedex.sparc.fss.view.SparcView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * The SPARC-V9 Simulator (FSS) case study: a Swing frame holding the
 * simulator's view and controller.
 */
public class SparcCaseStudy extends JFrame {

	private SparcSimulation simulator;					// referenced by simulator property of view and controller
	private SparcView view;
	private SparcController controller;
	private ImageIcon logo;								// used by inner class's actionPerformed( ) method

	public SparcCaseStudy( ) throws MalformedURLException {
		super("Harwick SPARC-V9 Simulator");
		
		/* create Help menu, its Help | About... menu item, and attach Help menu to
		 * frame's menubar.
		 */
		JMenu helpMenu = new JMenu("Help");
		JMenuItem aboutMenuItem = new JMenuItem("About Harwick SPARC-V9 Simulator...");
		helpMenu.add(aboutMenuItem);
		// The logo URL is built here, so a malformed URL makes the constructor, and thus main,
		// throw MalformedURLException.
		logo = new ImageIcon(new URL("http://www.harwick.example/pics/logo.png"));
		aboutMenuItem.addActionListener(

				/* create handler for help | about.. menu item and register it
				 * (the handler lets the user know about the simulator)
				 */
				new ActionListener( ) {
					public void actionPerformed(ActionEvent e) {
						// The owner frame centers the dialog, and the logo field is read when the
						// menu item fires, not when the listener is created.
						JOptionPane.showMessageDialog(SparcCaseStudy.this, "Harwick SPARC-V9 Simulator (FSS)\nVersion_0-006",
								"About Harwick SPARC-V9 Simulator", JOptionPane.PLAIN_MESSAGE, logo);
					}
				}

				);
		JMenuBar menuBar = new JMenuBar( );
		setJMenuBar(menuBar);
		menuBar.add(helpMenu);

		/* create the SPARC simulator and the view--or graphical user interface (GUI)--
		 * attached to it, and register the view as the simulator's listener and callback.
		 */
		simulator = new SparcSimulation( );
		view = new SparcView(simulator);
		// The view takes two roles on the simulator: the single listener, and one of its callbacks
		// alongside the controller.
		simulator.setSparcSimulationListener(view);
		simulator.addSimulatorCallback(view);

		/* create the controller and attach it to the simulator and view. 
		 */
		controller = new SparcController(simulator, view);
		simulator.addSimulatorCallback(controller);
		getContentPane( ).add(view, BorderLayout.CENTER);
		getContentPane( ).add(controller, BorderLayout.SOUTH);
		// The window is set to DO_NOTHING_ON_CLOSE in main, so closing it relies entirely on this
		// listener.
		addWindowListener(controller);
	}

	public static void main(String[ ] args) throws MalformedURLException {
		SparcCaseStudy caseStudy = new SparcCaseStudy( );
		// Closing is left to the controller registered as window listener in the constructor.
		caseStudy.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		caseStudy.pack( );
		caseStudy.setVisible(true);
	}

}
