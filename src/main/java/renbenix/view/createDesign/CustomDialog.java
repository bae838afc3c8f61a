/*
 * Builds a borderless, application-modal confirmation window with a localized cancel button and an
 * OK button, whose action depends on notType: either swapping content inside the caller's layout,
 * or clearing stored user preferences and resetting header widgets found by id lookups in
 * anchorPane. openDialog adds the caller's backdrop pane to anchorPane and shows the stage. Each
 * button handler closes through closeDialog, which empties the card and plays the grow animation
 * backwards before closing. The caller's panes are shared state, and the handlers expect specific
 * ids and children to exist in them.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class CustomDialog extends Stage {

    /**
     * Grows the card's height from 0.01 to full size; only fromX is set here, so X stays at its
     * starting 0.01 during this step.
     */
    private final ScaleTransition scale1 = new ScaleTransition();
    /**
     * Grows width from 0.01 to 1 and leaves Y alone, so it runs after scale1 has already raised
     * the height.
     */
    private final ScaleTransition scale2 = new ScaleTransition();

    /**
     * Runs scale1 then scale2, 0.22 s each, 0.44 s in total; only closeDialog plays it.
     */
    private final SequentialTransition anim = new SequentialTransition(scale1, scale2);

    public CustomDialog(Text contentText, FlowPane flowPane, Pane pane, AnchorPane anchorPane, FlowPane rootBackground, boolean notType, Preferences userPreferences, StackPane mainStack) {

        final LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        final FlowPane root = new FlowPane();
        root.setStyle("-fx-background-color: white; -fx-border-color: #0079DC; -fx-effect:  dropshadow(three-pass-box, rgba(0,121,220,0.2), 20, 0, 0, 0); -fx-border-radius: 3px; -fx-background-radius: 3px");
        root.setPrefHeight(150);
        root.setPrefWidth(500);

        scale1.setFromX(0.01);
        scale1.setFromY(0.01);
        scale1.setToY(1);
        scale1.setDuration(Duration.seconds(0.22d));
        scale1.setNode(root);

        scale2.setFromX(0.01);
        scale2.setToX(1);
        scale2.setDuration(Duration.seconds(0.22d));
        scale2.setNode(root);

        // The transparent style together with the null scene fill at the end lets only the
        // rounded, shadowed card show, with no window frame; application modality blocks input to
        // the other windows while it is open.
        initStyle(StageStyle.TRANSPARENT);
        initModality(Modality.APPLICATION_MODAL);
        contentText.setFont(Font.font(16));
        Button btn = new Button();
        btn.textProperty().bind(localizedBinding.createStringBinding("cancel_btn"));
        btn.setStyle("-fx-background-color: white; -fx-text-fill: #0079BC; -fx-cursor: hand;/*-fx-font-family: Segoe UI;*/ -fx-font-size: 14px; -fx-font-weight: bold; -fx-border-color: #0079BC; -fx-border-radius: 2px");
        btn.setPrefSize(80, 20);

        // Cancel removes only the backdrop passed as rootBackground; the rest of the caller's
        // layout is left as it was.
        btn.setOnAction(event -> {
            anchorPane.getChildren().remove(rootBackground);
            closeDialog(root);
        });

        Button btnOk = new Button("OK");
        btnOk.setStyle("-fx-background-color: #0079BC; -fx-text-fill: white; -fx-cursor: hand;/*-fx-font-family: Segoe UI;*/ -fx-font-size: 14px; -fx-font-weight: bold");
        btnOk.setPrefSize(80, 20);

        // notType selects the content-swap action; otherwise OK acts only when an access token is
        // stored, and without one it stays disabled with no handler.
        if (notType) {
            btnOk.setOnAction(event -> {
                // The pane with id commonFlowPane is taken out of anchorPane; if the lookup finds
                // nothing, removing null leaves the child list unchanged.
                FlowPane commonFlowPane = (FlowPane) anchorPane.lookup("#commonFlowPane");
                anchorPane.getChildren().remove(commonFlowPane);
                anchorPane.getChildren().remove(rootBackground);
                // removeElement replaces the first child of flowPane, so flowPane must hold at
                // least one child.
                removeElement(flowPane, pane, anchorPane);
                closeDialog(root);
            });
        } else {
            String accessTokenValue = userPreferences.get("accessToken", "");

            if (accessTokenValue.equals("")) {
                btnOk.setDisable(true);
            } else {
                btnOk.setDisable(false);
                btnOk.setOnAction(event -> {
                    try {
                        MyAsanImza myAsanImza = new MyAsanImza();
                        // clear() drops every key of this preference node before startFxml is
                        // written, so the later reads of phoneNumber, userId, accessToken and
                        // password return their empty defaults. A failing store throws
                        // BackingStoreException, caught below, after which the dialog still
                        // closes.
                        userPreferences.clear();
                        userPreferences.put("startFxml", "signature_drag_file");

                        FlowPane asanImzaBodyFlowPane = (FlowPane) anchorPane.lookup("#asanImzaBodyFlowPane");
                        // Removes the body pane's first child before detaching the pane itself
                        // from anchorPane; the null check covers a missing id.
                        if (asanImzaBodyFlowPane != null && asanImzaBodyFlowPane.getChildren() != null)
                            asanImzaBodyFlowPane.getChildren().remove(0);
                        anchorPane.getChildren().remove(asanImzaBodyFlowPane);

                        FlowPane asanImzaBody = null;
                        try {
                            // A fresh body is built with a throwaway button and the values read
                            // from preferences; any exception from here to the colour check, such
                            // as a lookup returning null, is printed and skips the remaining steps
                            // of this block.
                            asanImzaBody = myAsanImza.createAsanImzaBody(anchorPane, asanImzaBodyFlowPane, new Button(),
                                    userPreferences.get("phoneNumber", ""),
                                    userPreferences.get("userId", ""),
                                    userPreferences.get("accessToken", ""),
                                    userPreferences.get("password", ""));
                            HBox headerHBox = (HBox) anchorPane.lookup("#headerBox");
                            VBox mainMenuVBox = (VBox) anchorPane.lookup("#mainMenuVBox");
                            headerHBox.toFront();
                            mainMenuVBox.toFront();

                            // Nested lookups walk from the header box down to the user data labels
                            // and logo, which are blanked so no user details stay shown.
                            VBox headerVBox = (VBox) anchorPane.lookup("#headerBox").lookup("#userDataVBox");
                            Label fullNameLabel = (Label) headerVBox.lookup("#fullNameAndFinHBox").lookup("#fullNameAndFin");
                            Label finLabel = (Label) headerVBox.lookup("#fullNameAndFinHBox").lookup("#finLabel");
                            ImageView asanImzaLogo = (ImageView) headerVBox.lookup("#asanLogoAndPhoneNumberHBox").lookup("#asanImzaLogo");
                            Label phoneNumberLabel = (Label) headerVBox.lookup("#asanLogoAndPhoneNumberHBox").lookup("#headerPhoneNumber");
                            fullNameLabel.setText("");
                            phoneNumberLabel.setText("");
                            finLabel.setText("");
                            asanImzaLogo.setImage(null);

                            Button signBtn = (Button) anchorPane.lookup("#mainMenuVBox").lookup("#signatureBtn");
                            StackPane settingsStack = (StackPane) anchorPane.lookup("#settingsStack");
                            // Compares the text form of the signature button's first background
                            // fill with a fixed colour value; on a match the new body is removed
                            // again and the settings stack is brought forward. The button must
                            // have a background with at least one fill.
                            if (signBtn.getBackground().getFills().get(0).getFill().toString().equals("0xffffffff")) {
                                anchorPane.getChildren().remove(asanImzaBody);
                                settingsStack.toFront();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        rootBackground.toFront();
                    } catch (BackingStoreException e) {
                        e.printStackTrace();
                    }
                    // Reached both on success and after a caught preference failure, so the
                    // backdrop is removed and the dialog closes either way.
                    anchorPane.getChildren().remove(rootBackground);
                    closeDialog(root);
                });
            }
        }


        HBox hBox = new HBox(15, btn, btnOk);
        hBox.setAlignment(Pos.CENTER);
        VBox box = new VBox(10, contentText, hBox);
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(15, 15, 15, 15));

        root.getChildren().addAll(box);
        root.setAlignment(Pos.CENTER);
        // Add the root in a custom scene.
        setScene(new Scene(root, null));
    }

    /**
     * flowPane is the backdrop placed over anchorPane before the stage appears; the buttons remove
     * only the constructor's rootBackground, so they take this backdrop away only when it is that
     * same pane.
     */
    public void openDialog(AnchorPane anchorPane, FlowPane flowPane) {
        anchorPane.getChildren().add(flowPane);
        show();
    }

    /**
     * Casts a Gaussian drop shadow on anchorPane and puts pane, centred, in place of flowPane's
     * first child.
     */
    private void removeElement(FlowPane flowPane, Pane pane, AnchorPane anchorPane) {
        DropShadow shadow = new DropShadow();
        shadow.setBlurType(BlurType.GAUSSIAN);
        anchorPane.setEffect(shadow);
        flowPane.getChildren().remove(0);
        flowPane.getChildren().add(pane);
        flowPane.setAlignment(Pos.CENTER);
    }

    /**
     * Removing the card's first child, the content box, leaves the frame to shrink empty. Cycle
     * count 2 with auto-reverse gives 0.88 s in total; playing from 0.44 s starts at the backward
     * second cycle, so scale2 undoes the width first, then scale1 the height, and close() runs
     * when it ends.
     */
    private void closeDialog(FlowPane flowPane) {
        flowPane.getChildren().remove(0);
        anim.setOnFinished(event -> close());
        anim.setAutoReverse(true);
        anim.setCycleCount(2);
        anim.playFrom(Duration.seconds(0.44d));
    }
}
