/*
 * A Stage that lays out a bold title, a wrapping message, a replaceable content pane and a
 * right-aligned positive button. The button, key presses and releases on the scene, and the window
 * being shown or hidden are forwarded to abstract hooks, so a subclass supplies all behaviour. The
 * content and the preferred width can be changed after construction, and dismiss closes the
 * window, which also reaches onDialogHidden.
 */
package com.lanteria.material.components;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * A dialog with a title, a message, custom content and a positive button.
 */
public abstract class MaterialConfirmDialog extends Stage {

	public abstract void onPositiveButton();

	public abstract void onDialogShown();

	public abstract void onDialogHidden();

	public abstract void onDialogKeyPressed(KeyEvent event);

	public abstract void onDialogKeyReleased(KeyEvent event);

	/** The root. */
	private VBox root;

	/** The custom content. */
	private StackPane customContent = new StackPane();

	/**
	 * The abstract hooks are only called from lambdas, so they run on later events and not while
	 * the subclass is still being constructed.
	 */
	public MaterialConfirmDialog(String title, String message, String positiveButtonText) {
		setTitle(title);
		Label titleLabel = new Label(title);
		titleLabel.setStyle("-fx-font-size: 20; -fx-font-weight: bold;");
		Label messageLabel = new Label(message);
		messageLabel.setWrapText(true);
		Button positive = new Button(positiveButtonText);
		positive.setOnAction(e -> onPositiveButton());
		HBox buttons = new HBox(positive);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		root = new VBox(12, titleLabel, messageLabel, customContent, buttons);
		root.setPadding(new Insets(20));
		Scene scene = new Scene(root);
		scene.setOnKeyPressed(e -> onDialogKeyPressed(e));
		scene.setOnKeyReleased(e -> onDialogKeyReleased(e));
		setScene(scene);
		setOnShown(e -> onDialogShown());
		setOnHidden(e -> onDialogHidden());
	}

	public void setCustomContent(Node content) {
		// setAll replaces whatever was there, so the pane holds one node at a time.
		customContent.getChildren().setAll(content);
	}

	public void setDialogWidth(double width) {
		root.setPrefWidth(width);
		// Without sizeToScene the window would keep its old size after the new preferred width is
		// set.
		sizeToScene();
	}

	public void dismiss() {
		// Hiding triggers the setOnHidden handler, so onDialogHidden runs on dismiss too.
		hide();
	}

}
