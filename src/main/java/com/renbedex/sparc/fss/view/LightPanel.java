/*
 * Shows one of several image frames in a single label and lets a caller switch frames by index.
 * The constructor loads every frame from a resource path relative to this class, sizes the panel
 * to frame 0 and shows it; setCurrentFrame later swaps the label's icon.
 */
package com.renbedex.sparc.fss.view;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LightPanel extends JPanel {
	
	public LightPanel(String[] frameNames) {
		super();
		
		imageIcons = new ImageIcon[frameNames.length];
		for (int i = 0; i < imageIcons.length; i++) {
			// A frame whose resource is not found is stored as null.
			imageIcons[i] = createImageIcon(frameNames[i], "a light whose frame number is " + i);
			// Only frame 0 sizes the panel and creates the label, so frameNames needs at least one
			// entry and frame 0 must load.
			if (i == 0) {
				Image image = imageIcons[i].getImage();
				setSize(image.getWidth(this), image.getHeight(this));
				labelWithImage = new JLabel(imageIcons[i]);
				add(labelWithImage);
			}
		}
	}

	/**
	 * i must index a frame given to the constructor.
	 */
	public void setCurrentFrame(int i) {
		labelWithImage.setIcon(imageIcons[i]);
	}
	
	/** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path, String description) {
        URL imgURL = LightPanel.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }
	
	private JLabel labelWithImage;
	private ImageIcon[] imageIcons;

}
