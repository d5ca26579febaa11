package com.lanteria.material.components;

import javafx.scene.control.ProgressBar;

/**
 * An indeterminate progress bar, shown while a query loads.
 */
public class MaterialProgressBar extends ProgressBar {

	public MaterialProgressBar() {
		super(ProgressBar.INDETERMINATE_PROGRESS);
	}

}
