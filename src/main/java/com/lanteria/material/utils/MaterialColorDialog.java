/*
 * A confirmation dialog that shows one clickable swatch per entry in
 * MaterialColor.material.COLORS. Clicking a swatch passes its color to the subclass's
 * onColorClicked and then dismisses the dialog. The swatches are rebuilt each time the dialog is
 * shown.
 */
package com.lanteria.material.utils;

import com.lanteria.material.components.MaterialConfirmDialog;
import com.lanteria.material.constants.MaterialColor;

import javafx.event.EventHandler;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

public abstract class MaterialColorDialog extends MaterialConfirmDialog {

    public abstract void onColorClicked(MaterialColor color);

    public MaterialColorDialog(String message) {
        super("Selección de color", message, "Cerrar");
        setDialogWidth(830.0);
        // The empty requestFocus override makes the scroll pane ignore focus requests.
        scroll = new ScrollPane() {
            @Override
            public void requestFocus() {

            }
        };
        scroll.setMinHeight(330.0);
        scroll.setMaxHeight(330.0);
        scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        
        imagePane = new FlowPane();
        // Matches the dialog width. With 130-pixel swatches a row holds six, since 6 × 130 = 780
        // fits in 830 while 7 × 130 = 910 does not.
        imagePane.setPrefWidth(830.0);

        scroll.setContent(imagePane);
        setCustomContent(scroll);

    }
    private FlowPane imagePane;
    private ScrollPane scroll;

    private void colorsAction() {

        try {
            // Clearing first keeps a reopened dialog from showing each swatch twice.
            imagePane.getChildren().clear();
            for (int i = 0; i < MaterialColor.material.COLORS.length; i++) {
                VBox cajaColor = new VBox();
                cajaColor.setStyle(cajaColor.getStyle() + "-fx-background-color: " + MaterialColor.material.COLORS[i].getStandardWebCode() + ";");
                cajaColor.setBackground(Background.EMPTY);
                cajaColor.setMinWidth(130);
                cajaColor.setMinHeight(130);
                // A final copy per swatch gives each click handler its own color, because the loop
                // index cannot be captured.
                final MaterialColor colorCaja = MaterialColor.material.COLORS[i];
                cajaColor.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        onColorClicked(colorCaja);
                        // The callback runs before the dialog is dismissed.
                        dismiss();
                    }
                });
                imagePane.getChildren().add(cajaColor);
            }

        } catch (Exception ec) {
            ec.printStackTrace();

        }

    }

    @Override
    public void onPositiveButton() {
        System.out.println("Terminada selección");
        hide();
    }

    @Override
    public void onDialogShown() {
        colorsAction();
    }

    @Override
    public void onDialogHidden() {

    }

    @Override
    public void onDialogKeyPressed(KeyEvent event) {

    }

    @Override
    public void onDialogKeyReleased(KeyEvent event) {

    }

}
