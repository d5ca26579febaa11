/*
 * Shows a MaterialColorDialog and checks its swatches. There is one 130 by 130 region per material
 * colour, in order, each filled with the colour's standard web code. A real mouse click on the
 * third swatch must report that colour and hide the dialog. Showing the dialog again must not add
 * swatches, widening it must grow the window, and its button must close it.
 */
package com.lanteria.material.utils;

import static com.lanteria.material.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.lanteria.material.constants.MaterialColor;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.robot.Robot;

import org.junit.jupiter.api.Test;

class MaterialColorDialogTest {

	@Test
	void swatchClickReportsItsColourAndCloseHides() throws Exception {
		List<MaterialColor> clicked = new ArrayList<>();
		MaterialColorDialog dialog = onFx(() -> new MaterialColorDialog("Elija un color") {
			@Override
			public void onColorClicked(MaterialColor color) {
				clicked.add(color);
			}
		});
		FlowPane pane = onFx(() -> {
			dialog.show();
			// CSS and layout are applied by hand, so the lookup and the sizes are ready without
			// waiting for a pulse.
			dialog.getScene().getRoot().applyCss();
			dialog.getScene().getRoot().layout();
			return (FlowPane) ((ScrollPane) dialog.getScene().getRoot().lookup(".scroll-pane")).getContent();
		});
		// The children are copied on the JavaFX thread, so the test thread reads a list that will
		// not change.
		List<Node> swatches = onFx(() -> List.copyOf(pane.getChildren()));
		MaterialColor[] colors = MaterialColor.material.COLORS;
		assertEquals(colors.length, swatches.size());
		for (int i = 0; i < colors.length; i++) {
			Region r = (Region) swatches.get(i);
			assertEquals(Color.web(colors[i].getStandardWebCode()), r.getBackground().getFills().get(0).getFill());
			assertEquals(130, r.getWidth());
			assertEquals(130, r.getHeight());
		}
		onFx(() -> {
			Robot robot = new Robot();
			// The point 65, 65 is the middle of a 130 pixel swatch.
			robot.mouseMove(swatches.get(2).localToScreen(new Point2D(65, 65)));
			robot.mouseClick(MouseButton.PRIMARY);
			return null;
		});
		// The click is handled later on the JavaFX thread, so the test polls up to 100 times at 50
		// ms, five seconds in all, for the dialog to hide.
		for (int i = 0; i < 100 && onFx(dialog::isShowing); i++) {
			Thread.sleep(50);
		}
		assertEquals(List.of(colors[2]), clicked);
		assertFalse(onFx(dialog::isShowing));

		onFx(() -> {
			dialog.show();
			// Showing the dialog again reuses the pane without adding the swatches a second time.
			assertEquals(MaterialColor.material.COLORS.length, pane.getChildren().size());
			double before = dialog.getWidth();
			dialog.setDialogWidth(1000);
			assertTrue(dialog.getWidth() > before, before + " -> " + dialog.getWidth());
			// The lookup returns the first node matching ".button", which the next line checks is
			// the close button.
			Button close = (Button) dialog.getScene().getRoot().lookup(".button");
			assertEquals("Cerrar", close.getText());
			close.fire();
			return null;
		});
		assertFalse(onFx(dialog::isShowing));
	}

}
