/*
 * Builds the settings screen as an overlay stacked on the given AnchorPane: a fixed-width menu on
 * the left of a SplitPane swaps one of six prebuilt body panes into the right side, and a footer
 * is refilled with buttons that suit that body. The bodies, buttons and proxy text fields are all
 * created once in openSettings and shared by the handlers, which add and remove them instead of
 * building new ones. Certificate handlers read the stored "accessToken" preference each time to
 * decide between login, confirmation dialogs or fetching the certificate. Closing saves the proxy
 * fields to preferences, reconnects the proxy, removes the overlay and rebinds the logo image to
 * the current locale.
 */
package renbenix.view.createDesign;

import renbenix.controller.LoginPageController;
import renbenix.service.CertificateDataService;
import renbenix.service.impl.CertificateDataServiceServiceImpl;
import renbenix.util.CommonUtil;
import renbenix.util.ConnectProxyServer;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.method.CloseApplication;
import renbenix.view.method.SettingsButtonMethods;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Holds no state; each call to openSettings builds a fresh overlay.
 */
public class Settings {

    /**
     * Builds the overlay, attaches every handler and adds it to anchorPane before returning.
     * renbeNixLogo is only touched by the close handler, which binds its image by locale.
     */
    public HashMap<String, Object> openSettings(AnchorPane anchorPane, ImageView renbeNixLogo) {

        // Both shared flags are set to 1 while settings is open; the close handler sets
        // closeAppType back to 0 but leaves pagePosition as it is.
        CommonUtil.pagePosition = 1;
        CommonUtil.closeAppType = 1;
        LocalizedBinding lang = SingleObject.getLocalizedBinding();
        Preferences prefs = SingleObject.getUserPreferences();
        HashMap<String, Object> objectHashMap = new HashMap<>();

        // These three service buttons are made here, not in ServicesBody, so this method can
        // attach their handlers and toggle their disabled state.
        Button showCertificate = new Button();
        showCertificate.textProperty().bind(lang.createStringBinding("show_certificate"));
        Button install = new Button();
        install.setId("installAccessToken");
        install.textProperty().bind(lang.createStringBinding("install_btn"));
        Button remove = new Button();
        remove.textProperty().bind(lang.createStringBinding("remove_btn"));

        StackPane mainStack = new StackPane();
        mainStack.setId("settingsStack");
        mainStack.setAlignment(Pos.CENTER);
        // Binding to anchorPane's size lets the overlay fill it and follow later resizes.
        mainStack.prefHeightProperty().bind(anchorPane.heightProperty());
        mainStack.prefWidthProperty().bind(anchorPane.widthProperty());

        mainStack.setPadding(new Insets(15, 15, 15, 15));
        mainStack.setStyle("-fx-background-color: #025365");

        VBox mainVBox = new VBox();
        mainVBox.setId("settingsMainVBoxId");

        SplitPane splitPane = new SplitPane();
        splitPane.setId("settingsSplitPaneId");

        VBox settingsButtons = new VBox();
        settingsButtons.setId("settingsMenuVBoxId");
        settingsButtons.setAlignment(Pos.TOP_LEFT);
        // Equal min and max widths pin the menu at 260 pixels, so it does not resize along with
        // the SplitPane.
        settingsButtons.setMinWidth(260);
        settingsButtons.setMaxWidth(260);
        settingsButtons.setStyle("-fx-background-color: white");

        FlowPane settingsFlowPane = new FlowPane();
        settingsFlowPane.setAlignment(Pos.CENTER);
        settingsFlowPane.prefWidthProperty().bind(settingsButtons.widthProperty());
        settingsFlowPane.setMinHeight(60);

        Label settingsLabel = new Label();
        settingsLabel.textProperty().bind(lang.createStringBinding("settings_btn"));
        settingsLabel.getStyleClass().add("setting-main-label");

        Button generalBtn = new Button();
        generalBtn.textProperty().bind(lang.createStringBinding("general"));
        generalBtn.setAlignment(Pos.TOP_LEFT);
        generalBtn.setStyle("-fx-background-color: #00B3DC; -fx-text-fill: white");
        generalBtn.getStyleClass().add("setting-menu-btn");
        generalBtn.prefWidthProperty().bind(settingsButtons.widthProperty());

        Button servicesBtn = new Button();
        servicesBtn.textProperty().bind(lang.createStringBinding("services"));
        servicesBtn.setAlignment(Pos.TOP_LEFT);
        servicesBtn.getStyleClass().add("setting-menu-btn");
        servicesBtn.prefWidthProperty().bind(settingsButtons.widthProperty());

        Button proxyBtn = new Button();
        proxyBtn.textProperty().bind(lang.createStringBinding("proxy"));
        proxyBtn.setAlignment(Pos.TOP_LEFT);
        proxyBtn.getStyleClass().add("setting-menu-btn");
        proxyBtn.prefWidthProperty().bind(settingsButtons.widthProperty());

        Button diagnosticsBtn = new Button();
        diagnosticsBtn.textProperty().bind(lang.createStringBinding("diagnostics"));
        diagnosticsBtn.setAlignment(Pos.TOP_LEFT);
        diagnosticsBtn.getStyleClass().add("setting-menu-btn");
        diagnosticsBtn.prefWidthProperty().bind(settingsButtons.widthProperty());

        Button infoBtn = new Button();
        infoBtn.textProperty().bind(lang.createStringBinding("info"));
        infoBtn.setAlignment(Pos.TOP_LEFT);
        infoBtn.getStyleClass().add("setting-menu-btn");
        infoBtn.prefWidthProperty().bind(settingsButtons.widthProperty());

        Button feedback = new Button();
        feedback.setId("feedbackBtnId");
        feedback.textProperty().bind(lang.createStringBinding("your_feedback"));
        feedback.setAlignment(Pos.TOP_LEFT);
        feedback.getStyleClass().add("setting-menu-btn");
        feedback.prefWidthProperty().bind(settingsButtons.widthProperty());

        settingsFlowPane.getChildren().add(settingsLabel);

        // The feedback entry appears only if a non-empty access token is stored when the screen
        // opens; the menu is not rebuilt if the token changes later.
        if (!prefs.get("accessToken", "").equals("")) {

            settingsButtons.getChildren().addAll(settingsFlowPane, generalBtn, servicesBtn, proxyBtn,
                    diagnosticsBtn, infoBtn, feedback);

        } else {

            settingsButtons.getChildren().addAll(settingsFlowPane, generalBtn, servicesBtn, proxyBtn,
                    diagnosticsBtn, infoBtn);
        }

        // Every body pane is built once here; the menu handlers only move these same instances in
        // and out of the SplitPane, so anything typed into a body is still there when the user
        // returns to it.
        GeneralBody general = new GeneralBody();
        VBox generalBody = general.getGeneralBody(prefs, anchorPane);

        ServicesBody sBody = new ServicesBody();
        VBox servicesBody = sBody.getServicesBody(showCertificate, install, remove, prefs);

        Button saveDiagnostic = new Button();
        saveDiagnostic.textProperty().bind(lang.createStringBinding("save_diagnostics"));
        saveDiagnostic.getStyleClass().add("setting-footer-btn");

        DiagnosticBody diagnosticBody = new DiagnosticBody();
        VBox diagnosticBodyVBox = diagnosticBody.getDiagnosticBody(saveDiagnostic);

        InfoBody infoBody = new InfoBody();
        VBox infoBodyVBox = infoBody.getInfoBody();

        FeedbackBody feedbackBody = new FeedbackBody();
        VBox feedbackVBox = feedbackBody.getFeedbackBody(anchorPane, prefs);

        // The proxy fields are created here and passed into ProxyBody, so the close handler can
        // read back whatever the user typed.
        TextField hostText = new TextField();
        TextField portText = new TextField();
        TextField userNameText = new TextField();
        TextField passwordText = new TextField();

        Button checkConnection = new Button();
        checkConnection.textProperty().bind(lang.createStringBinding("check_connection"));
        checkConnection.getStyleClass().add("setting-footer-btn");

        ProxyBody proxy = new ProxyBody();
        VBox proxyBody = proxy.getProxyBody(hostText, portText, userNameText, passwordText, checkConnection, mainStack);

        // General is the first body shown, which is why the initial footer below matches the
        // General handler's footer.
        splitPane.getItems().addAll(settingsButtons, generalBody);

        HBox footer = new HBox();
        footer.setAlignment(Pos.CENTER);
        footer.setSpacing(5);
        footer.setPadding(new Insets(0, 10, 0, 10));
        footer.setStyle("-fx-background-color: #d3d3d3");
        footer.setMinHeight(50);

        // Unlike the other labels, this text is set directly rather than through the language
        // binding, so it does not change with the locale.
        Label relessed = new Label();
        relessed.setStyle("*-fx-font-family: Segoe UI; -fx-font-size: 12");
        relessed.setText("RenbeNix Client version 3.4 Beta released 17.03.2024");

        Button firstRunBtn = new Button();
        firstRunBtn.textProperty().bind(lang.createStringBinding("first_run"));
        firstRunBtn.prefWidth(70);
        firstRunBtn.getStyleClass().add("setting-footer-btn");
        // First run opens a confirmation with the "log_out_system" text and action code 4; apart
        // from anchorPane and the text, it passes null for every node that the remove flow
        // supplies.
        firstRunBtn.setOnAction(event -> {

            Text dialogText = new Text();
            dialogText.textProperty().bind(lang.createStringBinding("log_out_system"));

            RemoveVerificationPage removeVerificationPage = new RemoveVerificationPage();
            removeVerificationPage.openRemoveVerification(null, null, null,
                    anchorPane, dialogText, null, null,
                    null, 4, null, null, null, null, false);

        });

        // Shows the loader, then queues the token check with runLater so it runs after this click
        // handler has returned.
        showCertificate.setOnAction(event -> {

            ScreenLoader screenLoader = new ScreenLoader();
            screenLoader.getScreenLoader(anchorPane, 2);
            settingsFlowPane.toBack();

            Platform.runLater(() -> {

                // With no stored token, the user is told the certificate has been removed instead
                // of getting a file.
                if (prefs.get("accessToken", "").equals("")) {

                    Text dialogText = new Text();
                    dialogText.textProperty().bind(lang.createStringBinding("certificate_removed"));
                    CloseVerification closeVerification = new CloseVerification();
                    closeVerification.openCloseVerification(anchorPane, dialogText);

                } else {

                    // Off the JavaFX thread: on Linux a Desktop call made there never returns.
                    new Thread(() -> {
                        File tempDirectory = null;
                        File fileWithAbsolutePath = null;

                        try {

                            // The file goes in the JVM temp directory and is named after the
                            // "userFin" preference, e.g. tmpdir "/tmp" and userFin "ABC" give
                            // "/tmp/ABC.cer"; an empty userFin gives "/tmp/.cer".
                            tempDirectory = new File(System.getProperty("java.io.tmpdir"));
                            System.out.println("tempDirectory.getAbsolutePath() : " + tempDirectory);
                            fileWithAbsolutePath = new File(tempDirectory + "/" + prefs.get("userFin", "") + ".cer");

                            // The certificate is fetched and written each time, replacing any earlier
                            // file, so the current token's certificate is shown.
                            CertificateDataService certificateDataService
                                    = new CertificateDataServiceServiceImpl();

                            String accessToken = prefs.get("accessToken", "");
                            // Any failure from here on, including a null certificate making
                            // getEncoded throw, or opening the file failing, lands in the catch
                            // below and is only printed.
                            X509Certificate certificate = certificateDataService.getAccessToken(prefs, accessToken);

                            // write the certificate over any earlier file
                            // getEncoded returns the DER form of the certificate, which .cer files
                            // hold.
                            try (FileOutputStream fos = new FileOutputStream(fileWithAbsolutePath.getPath())) {
                                fos.write(certificate.getEncoded());
                            }

                            // Desktop.open hands the file to the operating system's default
                            // program for .cer files.
                            Desktop.getDesktop().open(fileWithAbsolutePath);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();

                }

                // The loader is removed as soon as the worker thread has been started, so it can
                // vanish before the certificate download finishes; if no node has this id, remove
                // gets null and leaves the children as they are.
                FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                anchorPane.getChildren().remove(gifFLowPane);

            });

        });

        // Install, like showCertificate, shows the loader and defers its work with runLater.
        install.setOnAction(event -> {

            ScreenLoader screenLoader = new ScreenLoader();
            screenLoader.getScreenLoader(anchorPane, 2);

            Platform.runLater(() -> {

                // With no token, a login view is built in its install variant (true with
                // "login_btn") and placed over the settings overlay; with a token, the user is
                // told one is already available.
                if (prefs.get("accessToken", "").equals("")) {

                    TextField mobileNumberText = new TextField();
                    TextField userIdText = new TextField();
                    LoginPageController loginPageController = new LoginPageController();

                    HashMap<String, Object> loginMap = loginPageController.openLogin(anchorPane, mobileNumberText,
                            userIdText, true, "login_btn", null, null, null, null, null, null,
                            null, null, null, null, null, null, null, null, null);

                    // The returned map must hold the login backdrop under "loginBackPane"; it is
                    // sized to anchorPane so it covers the whole window.
                    FlowPane loginFlow = (FlowPane) loginMap.get("loginBackPane");
                    loginFlow.prefWidthProperty().bind(anchorPane.widthProperty());
                    loginFlow.prefHeightProperty().bind(anchorPane.heightProperty());
                    anchorPane.getChildren().add(loginFlow);

                } else {

                    Text dialogText = new Text();
                    dialogText.textProperty().bind(lang.createStringBinding("access_token_aviable"));
                    CloseVerification closeVerification = new CloseVerification();
                    closeVerification.openCloseVerification(anchorPane, dialogText);

                }

                FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                anchorPane.getChildren().remove(gifFLowPane);

            });

        });

        // Remove works directly on the FX thread, with no loader or runLater.
        remove.setOnAction(event -> {

            Text dialogText = new Text();

            if (prefs.get("accessToken", "").equals("")) {

                dialogText.textProperty().bind(lang.createStringBinding("certificate_removed"));
                CloseVerification closeVerification = new CloseVerification();
                closeVerification.openCloseVerification(anchorPane, dialogText);

            } else {

                // With a token, removal only goes ahead through the confirmation page, which gets
                // action code 3 together with the three service buttons and servicesBody.
                dialogText.textProperty().bind(lang.createStringBinding("delete_current_certificates"));

                RemoveVerificationPage removeVerificationPage = new RemoveVerificationPage();
                removeVerificationPage.openRemoveVerification(null, null, null,
                        anchorPane, dialogText, null, null,
                        null, 3, install, showCertificate, remove, servicesBody, false);

            }

        });

        Button closeBtn = new Button();
        closeBtn.textProperty().bind(lang.createStringBinding("close_btn"));
        closeBtn.getStyleClass().add("setting-footer-close-btn");
        closeBtn.setPrefSize(70, 25);

        Button useDefaultSettings = new Button();
        useDefaultSettings.textProperty().bind(lang.createStringBinding("use_default_settings"));
        useDefaultSettings.getStyleClass().add("setting-footer-btn");

        // Proxy values are always written to preferences, empty text included, then read back from
        // preferences and passed to connectProxy.
        closeBtn.setOnAction(event -> {

            prefs.put("host", hostText.getText());
            prefs.put("port", portText.getText());
            prefs.put("proxyUsername", userNameText.getText());
            prefs.put("proxyPassword", passwordText.getText());

            ConnectProxyServer proxyServer = new ConnectProxyServer();
            proxyServer.connectProxy(prefs.get("host", ""), prefs.get("port", ""),
                    prefs.get("proxyUsername", ""), prefs.get("proxyPassword", ""));

            // Taking mainStack off anchorPane removes the whole settings overlay; the handlers and
            // body panes built in this call then have no place on screen.
            anchorPane.getChildren().remove(mainStack);

            SimpleIntegerProperty property = new SimpleIntegerProperty();

            // Both logos are loaded again on every close; if a resource is missing, getResource
            // returns null and toString throws.
            List<Image> images = Arrays.asList(new Image(this.getClass().getResource("/images/taxes logo_AZ.png").toString()),
                    new Image(this.getClass().getResource("/images/taxes logo_EN.png").toString())
            );

            // The binding depends only on property, which nothing changes, so the image is picked
            // from the locale when the binding is first computed. For example, locale "az_AZ"
            // contains "az" and picks index 0, while "en_US" picks index 1.
            renbeNixLogo.imageProperty().bind(
                    Bindings.createObjectBinding(() -> {
                        return images.get(lang.getLocale().toString().contains("az") ? 0 : 1);
                    }, property)
            );

            CommonUtil.closeAppType = 0;

        });

        // The growing region pushes the buttons added after it to the right edge of the footer,
        // leaving the release label on the left.
        Region footerHBoxRegion = new Region();
        HBox.setHgrow(footerHBoxRegion, Priority.ALWAYS);

        // Every menu handler follows the same order: reset the footer through
        // createSettingsFooter, add that page's footer buttons, pass the clicked button first to
        // createSettingsButton, remove the other five bodies, then add its own.
        SettingsButtonMethods settingsButtonMethods = new SettingsButtonMethods();

        // The Services footer holds only the close button, with no page-specific action.
        servicesBtn.setOnAction(event -> {

            settingsButtonMethods.createSettingsFooter(footer);
            footer.getChildren().addAll(relessed, footerHBoxRegion, closeBtn);
            settingsButtonMethods.createSettingsButton(servicesBtn, generalBtn, proxyBtn, diagnosticsBtn, infoBtn, feedback);
            splitPane.getItems().removeAll(generalBody, proxyBody, diagnosticBodyVBox, infoBodyVBox, feedbackVBox);
            splitPane.getItems().add(servicesBody);

            // Button states are worked out again each time Services is opened. Without a token,
            // only Install is enabled; with one, Install is disabled and Remove and Show are
            // enabled.
            if (prefs.get("accessToken", "").equals("")) {

                remove.setDisable(true);
                showCertificate.setDisable(true);
                install.setDisable(false);

            } else {

                remove.setDisable(false);
                showCertificate.setDisable(false);
                install.setDisable(true);

            }

        });

        // General's footer adds the first-run button, the same layout the screen opens with.
        generalBtn.setOnAction(event -> {

            settingsButtonMethods.createSettingsFooter(footer);
            footer.getChildren().addAll(relessed, footerHBoxRegion, firstRunBtn, closeBtn);
            settingsButtonMethods.createSettingsButton(generalBtn, servicesBtn, proxyBtn, diagnosticsBtn, infoBtn, feedback);
            splitPane.getItems().removeAll(servicesBody, proxyBody, diagnosticBodyVBox, infoBodyVBox, feedbackVBox);
            splitPane.getItems().add(generalBody);

        });

        // Proxy's footer adds checkConnection, which is also passed to ProxyBody when that body is
        // built.
        proxyBtn.setOnAction(event -> {

            settingsButtonMethods.createSettingsFooter(footer);
            footer.getChildren().addAll(relessed, footerHBoxRegion, checkConnection, closeBtn);
            settingsButtonMethods.createSettingsButton(proxyBtn, generalBtn, servicesBtn, diagnosticsBtn, infoBtn, feedback);
            splitPane.getItems().removeAll(servicesBody, generalBody, diagnosticBodyVBox, infoBodyVBox, feedbackVBox);
            splitPane.getItems().add(proxyBody);

        });

        // Diagnostics' footer adds saveDiagnostic, the button whose action DiagnosticBody
        // receives.
        diagnosticsBtn.setOnAction(event -> {
            settingsButtonMethods.createSettingsFooter(footer);
            footer.getChildren().addAll(relessed, footerHBoxRegion, saveDiagnostic, closeBtn);
            settingsButtonMethods.createSettingsButton(diagnosticsBtn, proxyBtn, generalBtn, servicesBtn, infoBtn, feedback);
            splitPane.getItems().removeAll(servicesBody, generalBody, proxyBody, infoBodyVBox, feedbackVBox);
            splitPane.getItems().add(diagnosticBodyVBox);
        });

        infoBtn.setOnAction(event -> {

            settingsButtonMethods.createSettingsFooter(footer);
            footer.getChildren().addAll(relessed, footerHBoxRegion, closeBtn);
            settingsButtonMethods.createSettingsButton(infoBtn, diagnosticsBtn, proxyBtn, generalBtn, servicesBtn, feedback);
            splitPane.getItems().removeAll(servicesBody, generalBody, proxyBody, diagnosticBodyVBox, feedbackVBox);
            splitPane.getItems().add(infoBodyVBox);

        });

        // This handler can only be reached when the feedback button was added to the menu, which
        // happens only when a token existed at open time.
        feedback.setOnAction(event -> {

            settingsButtonMethods.createSettingsFooter(footer);
            footer.getChildren().addAll(relessed, footerHBoxRegion, closeBtn);
            settingsButtonMethods.createSettingsButton(feedback, infoBtn, diagnosticsBtn, proxyBtn, generalBtn, servicesBtn);
            splitPane.getItems().removeAll(servicesBody, generalBody, proxyBody, diagnosticBodyVBox, infoBodyVBox);
            splitPane.getItems().add(feedbackVBox);

        });

        // This is the initial footer, shown before any menu button is clicked, so it must match
        // the General layout.
        footer.getChildren().addAll(relessed, footerHBoxRegion, firstRunBtn, closeBtn);
        mainVBox.getChildren().addAll(splitPane, footer);
        // The menu's height follows the VBox minus the footer, so the white menu column ends at
        // the footer instead of under it.
        settingsButtons.prefHeightProperty().bind(mainVBox.heightProperty().subtract(footer.heightProperty()));

        mainStack.getChildren().add(mainVBox);
        // The overlay goes last among anchorPane's children, so it is drawn above everything
        // already there.
        anchorPane.getChildren().add(mainStack);

        CloseApplication closeApplication = new CloseApplication();
        // The close hook is installed after the overlay is in place, with anchorPane as its only
        // non-null argument.
        closeApplication.closeApplication(anchorPane, null, null, null, null);

        // Nothing is ever put into objectHashMap, so callers get an empty map.
        return objectHashMap;

    }
}
