/*
 * Builds the proxy settings panel: three mutually exclusive choices drawn as circles with labels,
 * four fields for host, port, user name and password, an enable checkbox, and the handler for the
 * caller's connection-check button. The chosen option lives only in each circle's inline style:
 * the chosen circle gets a white stroke and #0079BC fill, and the others get the reverse. The
 * check handler later reads the manual circle's fill back to pick its message. The text fields,
 * the check button and the StackPane for messages come from the caller, which reads the field
 * values itself.
 */
package renbenix.view.createDesign;

import renbenix.util.SingleObject;

import javafx.animation.PauseTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

public class ProxyBody {

    /**
     * Returns the filled VBox for the caller to place. stackPane is touched only when the check
     * button fires, and then it gets a temporary banner.
     */
    VBox getProxyBody(TextField hostText, TextField portText, TextField userNameText,
                      TextField passwordText, Button checkConnection, StackPane stackPane){

        var localizedBinding = SingleObject.getLocalizedBinding();

        VBox proxyVBox = new VBox();
        proxyVBox.setPadding(new Insets(35,0,0,25));
        proxyVBox.setSpacing(15);

        //1st hbox
        HBox noProxyHBox = new HBox();
        noProxyHBox.setAlignment(Pos.CENTER_LEFT);
        noProxyHBox.setSpacing(4);
        Circle noProxyCircle = new Circle();
        noProxyCircle.getStyleClass().add("lang-circle");
        noProxyCircle.setRadius(7);
        // Only this circle starts with the selected style. The other two have no inline style
        // until a click, so their first look comes from the lang-circle class alone.
        noProxyCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
        Label noProxyLabel = new Label();
        noProxyLabel.textProperty().bind(localizedBinding.createStringBinding("no_proxy"));
        noProxyLabel.getStyleClass().add("lang-name");
        noProxyHBox.getChildren().addAll(noProxyCircle,noProxyLabel);

        //2nd hbox
        HBox useSystemHBox = new HBox();
        useSystemHBox.setAlignment(Pos.CENTER_LEFT);
        useSystemHBox.setSpacing(4);
        Circle useSystemCircle = new Circle();
        useSystemCircle.getStyleClass().add("lang-circle");
        useSystemCircle.setRadius(7);
        Label useSystemLabel = new Label();
        useSystemLabel.textProperty().bind(localizedBinding.createStringBinding("use_system_proxy_settings"));
        useSystemLabel.getStyleClass().add("lang-name");
        useSystemHBox.getChildren().addAll(useSystemCircle,useSystemLabel);

        //3rd hbox
        HBox manualProxyHBox = new HBox();
        manualProxyHBox.setAlignment(Pos.CENTER_LEFT);
        manualProxyHBox.setSpacing(4);
        Circle manualProxyCircle = new Circle();
        manualProxyCircle.getStyleClass().add("lang-circle");
        manualProxyCircle.setRadius(7);
        Label manualProxyLabel = new Label();
        manualProxyLabel.textProperty().bind(localizedBinding.createStringBinding("manual_proxy_conf"));
        manualProxyLabel.getStyleClass().add("lang-name");
        manualProxyHBox.getChildren().addAll(manualProxyCircle,manualProxyLabel);

        // There are six handlers, one for each circle and one for each label, so clicking either
        // the dot or its text selects that option. Each handler repeats the same three setStyle
        // calls. A colour change must therefore be made in both handlers of every option and kept
        // equal to the fill value compared in the check handler.
        noProxyCircle.setOnMouseClicked(e ->{
            noProxyCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            useSystemCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            manualProxyCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
        });

        useSystemCircle.setOnMouseClicked(e ->{
            useSystemCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            noProxyCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            manualProxyCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
        });

        manualProxyCircle.setOnMouseClicked(e ->{
            manualProxyCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            noProxyCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            useSystemCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
        });

        noProxyLabel.setOnMouseClicked(e ->{
            noProxyCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            useSystemCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            manualProxyCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
        });

        useSystemLabel.setOnMouseClicked(e ->{
            useSystemCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            noProxyCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            manualProxyCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
        });

        manualProxyLabel.setOnMouseClicked(e ->{
            manualProxyCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            noProxyCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            useSystemCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
        });

        //4th hbox
        HBox hostHBox = new HBox();
        hostHBox.setAlignment(Pos.CENTER_LEFT);
        // The four field rows share one layout: a label at least 80 px wide, an 80 px gap, and a
        // field at least 500 px wide and 33 px high. The fields line up in one column as long as
        // every label fits in 80 px.
        hostHBox.setSpacing(80);
        Label hostLabel = new Label();
        hostLabel.textProperty().bind(localizedBinding.createStringBinding("host"));
        hostLabel.prefWidth(80);
        hostLabel.setMinWidth(80);
        hostLabel.getStyleClass().add("lang-name");
        hostText.getStyleClass().add("proxy-text-field");
        hostText.setEditable(true);
        hostText.setMinHeight(33);
        hostText.setMinWidth(500);
        hostHBox.getChildren().addAll(hostLabel,hostText);

        //5th hbox
        HBox portHBox = new HBox();
        portHBox.setAlignment(Pos.CENTER_LEFT);
        portHBox.setSpacing(80);
        Label portLabel = new Label();
        portLabel.textProperty().bind(localizedBinding.createStringBinding("port"));
        portLabel.prefWidth(80);
        portLabel.setMinWidth(80);
        portLabel.getStyleClass().add("lang-name");
        portText.getStyleClass().add("proxy-text-field");
        portText.setEditable(true);
        portText.setMinHeight(33);
        portText.setMinWidth(500);
        portHBox.getChildren().addAll(portLabel,portText);

        //6th hbox
        HBox userNameHBox = new HBox();
        userNameHBox.setAlignment(Pos.CENTER_LEFT);
        userNameHBox.setSpacing(80);
        Label userNameLabel = new Label();
        userNameLabel.textProperty().bind(localizedBinding.createStringBinding("username"));
        // Only the user name label also caps its width at 80, so a long translation is cut short
        // here, while the other labels may widen and push their fields right.
        userNameLabel.setMinWidth(80);
        userNameLabel.setMaxWidth(80);
        userNameLabel.getStyleClass().add("lang-name");
        userNameText.getStyleClass().add("proxy-text-field");
        userNameText.setEditable(true);
        userNameText.setMinHeight(33);
        userNameText.setMinWidth(500);
        userNameHBox.getChildren().addAll(userNameLabel,userNameText);

        //7th hbox
        HBox passwordHBox = new HBox();
        passwordHBox.setAlignment(Pos.CENTER_LEFT);
        passwordHBox.setSpacing(80);
        Label passwordLabel = new Label();
        passwordLabel.textProperty().bind(localizedBinding.createStringBinding("password"));
        passwordLabel.prefWidth(80);
        passwordLabel.setMinWidth(80);
        passwordLabel.getStyleClass().add("lang-name");
        passwordText.getStyleClass().add("proxy-text-field");
        passwordText.setEditable(true);
        passwordText.setMinHeight(33);
        passwordText.setMinWidth(500);
        passwordHBox.getChildren().addAll(passwordLabel,passwordText);

        CheckBox enableProxyCheck = new CheckBox();
        enableProxyCheck.getStyleClass().add("setting-general-checkbox");
        enableProxyCheck.textProperty().bind(localizedBinding.createStringBinding("enable_proxy"));
        // The order of this list is the top-to-bottom order of the panel.
        proxyVBox.getChildren().addAll(noProxyHBox,useSystemHBox,manualProxyHBox,hostHBox,
                portHBox,userNameHBox,passwordHBox,enableProxyCheck);

        // Each press builds a new banner and nothing removes an earlier one first. Rapid presses
        // therefore show several banners at once, and each one is removed by its own four-second
        // timer.
        checkConnection.setOnAction(e -> {
            FlowPane notificationFlowPane = new FlowPane();
            notificationFlowPane.setAlignment(Pos.CENTER);
            // The banner spans the stack's width, and its height is held at 120 px by both the
            // preferred and the maximum height.
            notificationFlowPane.prefWidthProperty().bind(stackPane.widthProperty());
            notificationFlowPane.setPrefHeight(120);
            notificationFlowPane.setMaxHeight(120);
            Label notLabel = new Label();
            notLabel.setStyle("-fx-text-fill: white; -fx-font-family: 'Segoe UI Semibold'; -fx-font-size: 20px");
            // Color.toString gives lowercase 0xrrggbbaa, so this string equals the #0079BC fill at
            // full opacity that the selected style applies. When the manual option is selected the
            // banner shows ERROR; when either other option is selected it shows the success text.
            if(manualProxyCircle.getFill().toString().equals("0x0079bcff")){
                notificationFlowPane.setStyle("-fx-background-color: rgba(209,172,73,0.91)");
                // The banner texts are fixed English strings, unlike the panel labels, which use
                // localized keys.
                notLabel.setText("ERROR!");
            }else{
                notificationFlowPane.setStyle("-fx-background-color: rgba(171,209,122,0.91)");
                notLabel.setText("Network settings are correct, certificate status service is accessible!");
            }
            notificationFlowPane.getChildren().add(notLabel);
            // Alignment is set on the whole StackPane, so from here on every child of it is
            // top-centred, not just the banner.
            stackPane.setAlignment(Pos.TOP_CENTER);
            stackPane.getChildren().add(notificationFlowPane);
            notificationFlowPane.toFront();
            // The finish callback runs on the JavaFX application thread, so it may change the
            // scene graph directly. It removes only the banner created by this press.
            PauseTransition wait = new PauseTransition(Duration.seconds(4));
            wait.setOnFinished(ev -> {
                stackPane.getChildren().remove(notificationFlowPane);
            });
            wait.play();
        });

        return proxyVBox;

    }


}
