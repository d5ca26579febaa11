package com.lanteria.material.components;

import javafx.animation.PauseTransition;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * A short message in a small window that hides itself after its length in milliseconds.
 */
public class MaterialToast extends Stage {

	public static final int LENGTH_LONG = 3500;

	/** The length. */
	private int length;

	public MaterialToast(String message, int length) {
		super(StageStyle.TRANSPARENT);
		this.length = length;
		Label text = new Label(message);
		text.setStyle("-fx-background-color: rgba(50,50,50,0.9); -fx-background-radius: 4; -fx-text-fill: white; -fx-padding: 12 18; -fx-font-size: 14;");
		Scene scene = new Scene(text);
		scene.setFill(Color.TRANSPARENT);
		setScene(scene);
		setAlwaysOnTop(true);
	}

	/**
	 * Shows the toast; it hides itself after its length.
	 */
	public void unhide() {
		show();
		PauseTransition delay = new PauseTransition(Duration.millis(length));
		delay.setOnFinished(e -> hide());
		delay.play();
	}

}
