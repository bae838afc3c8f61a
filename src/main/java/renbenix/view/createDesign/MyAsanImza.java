/*
 * Builds the body of the certificate page inside a JavaFX AnchorPane and returns it. When the
 * access token argument is empty the body holds only a centred sign-in button that opens the login
 * overlay. Otherwise it shows the user's personal data, the user ID, PIN1 and PIN2 panels and a
 * certificates table. The certificate data is read from the user Preferences cache when the
 * "certificates" key is non-empty, and is otherwise fetched through the services and then written
 * to that cache. A refresh button fetches again and swaps in a new table without touching the
 * cache.
 */
package renbenix.view.createDesign;

import renbenix.controller.ChangeUserIdController;
import renbenix.controller.LoginPageController;
import renbenix.response.BusinessCertificateData;
import renbenix.response.GetSigningCertificatesResponse;
import renbenix.response.PersonalCertificateData;
import renbenix.service.CertificateDataService;
import renbenix.service.CertificateService;
import renbenix.service.MisLiveAsanImzaService;
import renbenix.service.impl.CertificateDataServiceServiceImpl;
import renbenix.service.impl.CertificateServiceImpl;
import renbenix.service.impl.MisLiveAsanImzaServiceImpl;
import renbenix.util.ExpireDate;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Desktop;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

/**
 * Holds no state, so each call to createAsanImzaBody builds a new set of nodes and handlers.
 */
public class MyAsanImza {

    /**
     * The body pane argument may be null, in which case a new FlowPane is used. userIdBtn is
     * supplied by the caller and is restyled here; it gets a click handler only in the signed-in
     * branch. The body is added to anchorPane in both branches and then returned, so the caller
     * does not add it again.
     */
    public FlowPane createAsanImzaBody(AnchorPane anchorPane,FlowPane asanImzaBodyFlowPane, Button userIdBtn, String phoneNumber, String userId, String accessToken, String password) {

        // The localized binding feeds every bound text property below, so those labels and buttons
        // follow whatever string the binding yields, not a value fixed at build time.
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        Preferences userPreferences = SingleObject.getUserPreferences();
        CertificateDataService certificateDataService = new CertificateDataServiceServiceImpl();

        FlowPane flowPane = new FlowPane();

        // The freshly made flowPane is used only when no pane was passed in; a passed pane keeps
        // its existing children and gets the new content added after them.
        asanImzaBodyFlowPane = asanImzaBodyFlowPane == null? flowPane : asanImzaBodyFlowPane;

        // Inside an AnchorPane the anchors set just below decide the final position and size, so
        // layoutX and layoutY only matter before the first layout pass.
        asanImzaBodyFlowPane.setPrefSize(917, 536);
        asanImzaBodyFlowPane.getStyleClass().add("asan-imza-body-pane");
        asanImzaBodyFlowPane.getStylesheets().add("css/style.css");
        asanImzaBodyFlowPane.setLayoutX(112);
        asanImzaBodyFlowPane.setLayoutY(68);

        // The anchors leave a 120 pixel strip on the left and an 80 pixel strip on top, and
        // stretch the body to the right and bottom edges as the window resizes.
        AnchorPane.setLeftAnchor(asanImzaBodyFlowPane, 120.0);
        AnchorPane.setRightAnchor(asanImzaBodyFlowPane, 0.0);
        AnchorPane.setBottomAnchor(asanImzaBodyFlowPane, 0.0);
        AnchorPane.setTopAnchor(asanImzaBodyFlowPane, 80.0);

        //Change User ID button
        userIdBtn.textProperty().bind(localizedBinding.createStringBinding("change_asan_user_id"));
        // This first style applies in the signed-out branch; the signed-in branch replaces it with
        // its own style string further down.
        userIdBtn.setStyle("-fx-background-color: #0079DC; -fx-text-fill: white; -fx-font-family: 'Segoe UI Semibold'; -fx-font-size: 12px; -fx-cursor: hand");
        userIdBtn.setPrefSize(160, 40);

        //If user is not mis loged in, shows this. When click on this button user can enter to mis
        if(accessToken.equals("")) {

            // These two fields are created once per build and passed to openLogin on every click,
            // so each click clears them before reuse.
            TextField mobileNumberText = new TextField();
            TextField userIdText = new TextField();

            // One controller instance is shared by every click of the sign-in button.
            LoginPageController loginPageController = new LoginPageController();

            // The sign-in button is centred in the body. The logged-in path switches the alignment
            // to TOP_LEFT.
            asanImzaBodyFlowPane.setAlignment(Pos.CENTER);
            Button signInBtn = new Button();
            signInBtn.textProperty().bind(localizedBinding.createStringBinding("my_asan_imza_login"));
            signInBtn.getStyleClass().add("login-and-sign-file");
            signInBtn.setMinHeight(47);
            signInBtn.setMinWidth(231);

            asanImzaBodyFlowPane.getChildren().add(signInBtn);
            // The 70 pixel bottom margin lifts the button above the true centre of the pane.
            FlowPane.setMargin(signInBtn, new Insets(0, 0, 70, 0));
            // The handler first calls the screen loader, then defers the login build with runLater
            // so that it runs after this event handler has returned.
            signInBtn.setOnAction(event -> {
                ScreenLoader screenLoader = new ScreenLoader();
                screenLoader.getScreenLoader(anchorPane, 1);

                Platform.runLater(() -> {
                    // The TextFields are reused, so clearing them keeps text typed during an
                    // earlier login attempt out of the new overlay.
                    mobileNumberText.clear();
                    userIdText.clear();

                    // openLogin returns a map of nodes; only the entry under "loginBackPane" is
                    // used here, and it is cast to FlowPane.
                    HashMap<String, Object> loginMap = loginPageController.openLogin(anchorPane, mobileNumberText, userIdText, true, "login_btn", null, null, null,
                            null, null, null, null, null, null, null, null, null, null, null, null);

                    FlowPane loginFlow = (FlowPane) loginMap.get("loginBackPane");
                    // Binding to the AnchorPane size makes the login overlay cover the whole
                    // window area and follow later resizes.
                    loginFlow.prefWidthProperty().bind(anchorPane.widthProperty());
                    loginFlow.prefHeightProperty().bind(anchorPane.heightProperty());

                    anchorPane.getChildren().add(loginFlow);
                    // The node with id gifFLowPane is removed only after the login pane is in
                    // place.
                    FlowPane gifFLowPane = (FlowPane)anchorPane.lookup("#gifFLowPane");
                    anchorPane.getChildren().remove(gifFLowPane);
                });
            });
        }else{
            //if user is mis logged in then shows this
            try {
                // The services are created here because the refresh handler below captures them
                // along with the other final locals.
                MisLiveAsanImzaService misLiveAsanImzaService = new MisLiveAsanImzaServiceImpl();
                CertificateService certificateService = new CertificateServiceImpl();

                // These empty defaults are what the cached branch starts from; there the gov list
                // stays empty, and the personal object is filled field by field.
                PersonalCertificateData personalCertificateData = new PersonalCertificateData();
                List<BusinessCertificateData> govCertificateDataList = new ArrayList<>();
                List<BusinessCertificateData> businessCertificateDataList = new ArrayList<>();


                // Any non-empty value under "certificates" counts as a cache hit, so the whole
                // fetch branch is skipped.
                if(!userPreferences.get("certificates", "").equals("")){
                    personalCertificateData.setName(userPreferences.get("name", ""));
                    personalCertificateData.setSurname(userPreferences.get("surname", ""));
                    personalCertificateData.setPersonCode(userPreferences.get("userFin", ""));
                    personalCertificateData.setStartDate(userPreferences.get("startDate", ""));
                    personalCertificateData.setEndDate(userPreferences.get("endDate", ""));

                    String businessCertListJson = userPreferences.get("businessCertList", "");

                    // The TypeToken keeps the element type BusinessCertificateData, so Gson builds
                    // objects of that class instead of generic maps when reading the stored JSON
                    // list.
                    Type userListType = new TypeToken<ArrayList<BusinessCertificateData>>(){}.getType();
                    // The stored JSON already holds the business and gov entries merged together
                    // when they were fetched. This is why no separate gov list is read back here.
                    businessCertificateDataList = new Gson().fromJson(businessCertListJson, userListType);

                }else{
                    // A single getSigningCertificates response is shared by the personal lookup
                    // and both business lookups that follow.
                    GetSigningCertificatesResponse response = misLiveAsanImzaService.getSigningCertificates(accessToken, password, phoneNumber, userId, anchorPane);

                    X509Certificate personalSigningCert = certificateService.getPersonalSigningCert(accessToken, password, phoneNumber, userId, response);

                    personalCertificateData = certificateDataService.getPersonalCertificateData(accessToken, password, phoneNumber, userId, personalSigningCert);

                    // The same call is made twice on one response; the result of the true call
                    // goes into the business list and that of the false call into the gov list.
                    List<X509Certificate> businessSignCertificates = certificateService.getBusinessSigningCert(accessToken, password, phoneNumber, userId, response, true);
                    List<X509Certificate> govSignCertificates = certificateService.getBusinessSigningCert(accessToken, password, phoneNumber, userId, response, false);

                    // Each X509 list is turned into display data by the same
                    // getBusinessCertificates method, so business and gov entries have one shape
                    // and can share one table.
                    businessCertificateDataList = certificateDataService.getBusinessCertificates(accessToken, password, phoneNumber, userId, businessSignCertificates);

                    govCertificateDataList = certificateDataService.getBusinessCertificates(accessToken, password, phoneNumber, userId, govSignCertificates);

                    // Business and gov certificates are shown in one list, with business entries
                    // first. The same merged list is what gets cached below.
                    businessCertificateDataList.addAll(govCertificateDataList);

                    //bu access token certificatin key ichinden alinir
                    X509Certificate certificate = certificateDataService.getAccessToken(userPreferences, accessToken);  //yalniz key-i saxlaymag ucun

                    // With the pattern dd.MM.yyyy, day 5 of month 3 formats as "05.03." followed
                    // by the four-digit year, since both day and month are zero-padded.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    String validTo = dateFormat.format(certificate.getNotAfter());

                    // The stored value only acts as a non-empty flag for the cache check above. These
                    // puts run only after every fetch above has returned, so an exception earlier
                    // leaves the cache unset and the next build fetches again.
                    userPreferences.put("certificates", "certificates");
                    // The phone number is not cached. The value shown on the page always comes
                    // from the method argument.
                    userPreferences.put("name", personalCertificateData.getName());
                    userPreferences.put("surname", personalCertificateData.getSurname());
                    userPreferences.put("startDate", personalCertificateData.getStartDate());
                    userPreferences.put("endDate", personalCertificateData.getEndDate());
                    // validTo is stored in the same Preferences object that
                    // ExpireDate.checkExpiryDate receives further down.
                    userPreferences.put("validTo", validTo);

                    // This JSON is the merged business-then-gov list, which the cached branch
                    // reads back as a single list.
                    String businessCertList = new Gson().toJson(businessCertificateDataList);

                    userPreferences.put("businessCertList", businessCertList);
                }

                // The id "asanImzaVBox" makes the content findable by lookup, and its width
                // follows the body's actual width.
                VBox asanImzaVBox = new VBox();
                asanImzaVBox.setId("asanImzaVBox");
                asanImzaVBox.prefWidthProperty().bind(asanImzaBodyFlowPane.widthProperty());

                asanImzaVBox.getStylesheets().add("css/accordion.css");

                //Certificate notification about deadlines
                HBox certNotHBox = new HBox();
                // This bar is placed in the page only when ExpireDate.checkExpiryDate returns
                // true, and it sits above the user data.
                certNotHBox.setStyle("-fx-background-color: #FFF29F; -fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.2), 10, 0, 0, 0)");   //effect dropshadow yalniz bu toolbar doldurmalidi
                certNotHBox.setAlignment(Pos.CENTER);

                Label certNotLabel = new Label();
                certNotLabel.textProperty().bind(localizedBinding.createStringBinding("certificate_expire_soon"));
                certNotLabel.setStyle("-fx-font: Segoe UI 18px");
                certNotLabel.setPadding(new Insets(0, 10, 0, 10));
                certNotLabel.setPrefHeight(40);

                // The handler for this button is set later, after the VBox has been filled, and it
                // removes the bar from that VBox.
                Button cancelCertNotBtn = new Button();
                cancelCertNotBtn.setStyle("-fx-background-color: transparent; -fx-cursor: hand");

                ImageView cancelCertNotImg = new ImageView();
                cancelCertNotImg.setImage(new Image("images/cancel_circle@2x.png"));
                cancelCertNotBtn.setGraphic(cancelCertNotImg);

                //Region for certNotHBox
                Region region = new Region(); HBox.setHgrow(region, Priority.ALWAYS);

                // The link is a plain Text node styled with an underline, so the click handler
                // below is the only thing that makes it act as a link.
                Text hyperlink = new Text();
                hyperlink.setStyle("-fx-underline: true; -fx-font: Segoe UI 18px; -fx-cursor: hand");
                hyperlink.setText("www.e-taxes.gov.az");
                hyperlink.prefHeight(40);

                hyperlink.setOnMouseClicked(event -> {
                    // Off the JavaFX thread: on Linux a Desktop call made there never returns.
                    new Thread(() -> {
                        try {
                            // Desktop.browse opens the page in the system's default browser; a
                            // failure is only printed, and the page is left as it is.
                            Desktop.getDesktop().browse(new URL("https://www.e-taxes.gov.az/").toURI());
                        } catch (IOException | URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }).start();
                });

                // The growing region placed before the cancel button pushes that button to the
                // right edge of the bar.
                certNotHBox.getChildren().addAll(certNotLabel, hyperlink, region, cancelCertNotBtn);

                HBox certDataHBox = new HBox();
                certDataHBox.setAlignment(Pos.CENTER_LEFT);

                ImageView certImage = new ImageView();
                certImage.setImage(new Image("images/renbenix-logo.png"));
                certImage.prefHeight(50);
                certImage.prefWidth(50);

                // The wrapper's preferred width is bound to the image's fitWidth, and the padding
                // puts 15 pixels above and below the logo and 20 pixels on each side.
                FlowPane certImgWrapper = new FlowPane();
                certImgWrapper.prefWidthProperty().bind(certImage.fitWidthProperty());
                certImgWrapper.getChildren().add(certImage);
                certImgWrapper.setPadding(new Insets(15, 20, 15, 20));
                certImgWrapper.setAlignment(Pos.CENTER);

                // This key column and the value column below line up row by row: name, surname,
                // FIN and phone number. The two add orders must stay the same.
                VBox certUserDataKeyBox = new VBox();
                certUserDataKeyBox.setAlignment(Pos.CENTER_LEFT);
                certUserDataKeyBox.setStyle("/*-fx-font-family: Segoe UI;*/ -fx-font-size: 14px;");
                certUserDataKeyBox.setPadding(new Insets(0, 10, 0 , 10));

                Label nameLabel = new Label();
                nameLabel.getStyleClass().add("my-asan-imza-user-key");
                nameLabel.textProperty().bind(localizedBinding.createStringBinding("name_txt"));

                Label surnameLabel = new Label();
                surnameLabel.textProperty().bind(localizedBinding.createStringBinding("surname_txt"));
                surnameLabel.getStyleClass().add("my-asan-imza-user-key");

                Label finLabel = new Label();
                finLabel.textProperty().bind(localizedBinding.createStringBinding("fin_txt"));
                finLabel.getStyleClass().add("my-asan-imza-user-key");

                Label phoneNumberLabel = new Label();
                phoneNumberLabel.textProperty().bind(localizedBinding.createStringBinding("mobile_number_data"));
                phoneNumberLabel.getStyleClass().add("my-asan-imza-user-key");

                certUserDataKeyBox.getChildren().addAll(nameLabel, surnameLabel, finLabel, phoneNumberLabel);

                VBox certUserDataValueBox = new VBox();
                certUserDataValueBox.setAlignment(Pos.CENTER_LEFT);
                certUserDataValueBox.setStyle("/*-fx-font-family: Segoe UI;*/ -fx-font-size: 14px; -fx-font-weight: bold");
                certUserDataValueBox.setPadding(new Insets(0, 10, 0 , 10));

                Label name = new Label();
                name.getStyleClass().add("my-asan-imza-user-value");
                // In the cached branch these values come from Preferences; in the fetch branch
                // they come from the freshly built personal certificate data.
                name.setText(personalCertificateData.getName());

                Label surname = new Label();
                surname.setText(personalCertificateData.getSurname());
                surname.getStyleClass().add("my-asan-imza-user-value");

                Label fin = new Label();
                fin.setText(personalCertificateData.getPersonCode());
                fin.getStyleClass().add("my-asan-imza-user-value");

                Label phoneNum = new Label();
                // The phone number is shown straight from the parameter in both branches.
                phoneNum.setText(phoneNumber);
                phoneNum.getStyleClass().add("my-asan-imza-user-value");

                certUserDataValueBox.getChildren().addAll(name, surname, fin, phoneNum);

                certDataHBox.getChildren().addAll(certImgWrapper, certUserDataKeyBox, certUserDataValueBox);

                HBox userDataHBox = new HBox();
                userDataHBox.getStyleClass().add("asan-imza-userdata-hbox");
                userDataHBox.setSpacing(2);
                userDataHBox.setAlignment(Pos.TOP_CENTER);
                // This row follows the body's preferred width, which is 917 unless changed. The
                // three columns inside follow its actual width instead.
                userDataHBox.prefWidthProperty().bind(asanImzaBodyFlowPane.prefWidthProperty());

                //VBox for user ID
                VBox userIdVBox = new VBox();
                // Each of the three columns asks for a third of the body width, so a 917 pixel
                // wide body gives about 305.7 pixels per column before the regions share any
                // leftover space.
                userIdVBox.prefWidthProperty().bind(asanImzaBodyFlowPane.widthProperty().divide(3));
                userIdVBox.setAlignment(Pos.TOP_CENTER);
                userIdVBox.getStyleClass().add("asan-imza-body-vbox");

                Label userIdLabel = new Label();
                userIdLabel.textProperty().bind(localizedBinding.createStringBinding("user_id"));
                userIdLabel.setStyle("-fx-font-family:Segoe UI Semibold; -fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: #025365");

                //TextArea for user ID
                TextArea userIdText = new TextArea();
                userIdText.textProperty().bind(localizedBinding.createStringBinding("change_user_id_text"));
                userIdText.setPromptText("User ID");
                userIdText.setWrapText(true);
                userIdText.setId("userIdText");
                userIdText.setEditable(false);
                userIdText.setPrefHeight(84);
                userIdText.setPrefWidth(267);
                userIdText.getStyleClass().add("asan-imza-body-text");
                // Clicks must reach this area so its click handler can clear the selection in the
                // PIN areas.
                userIdText.setMouseTransparent(false);
                // The PIN areas below also start with nothing selected, and the click handlers at
                // the end keep at most one of the three areas holding a selection.
                userIdText.deselect();

                // This replaces the style set at the top of the method, and it is the one in
                // effect whenever the button has a handler.
                userIdBtn.setStyle("-fx-background-color: #0079DC; -fx-text-fill: #ffff; -fx-font-family: 'Segoe UI Semibold';  -fx-font-size: 12px; -fx-cursor: hand; ");

                ChangeUserIdController changeUserIdController = new ChangeUserIdController();

                // The change-user-ID page is built on each click and pushed to the front so it
                // covers the body, header and menu.
                userIdBtn.setOnAction(event -> {
                    FlowPane changeUserIdBackPane = changeUserIdController.openChangeUserIdPage(anchorPane, accessToken, password, phoneNumber);

                    anchorPane.getChildren().add(changeUserIdBackPane);
                    changeUserIdBackPane.toFront();
                });

                userIdVBox.getChildren().addAll(userIdLabel, userIdText, userIdBtn);

                //VBox for PIN1
                VBox pin1VBox = new VBox();
                // PIN1 uses the same one-third width binding and style class as the user ID
                // column, so all three columns stay equal.
                pin1VBox.prefWidthProperty().bind(asanImzaBodyFlowPane.widthProperty().divide(3));
                pin1VBox.setAlignment(Pos.TOP_CENTER);
                pin1VBox.getStyleClass().add("asan-imza-body-vbox");

                Label pin1Label = new Label();
                pin1Label.setText("PIN1");
                pin1Label.setStyle("-fx-font-family:Segoe UI Semibold; -fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: #025365;");

                TextArea pin1Text = new TextArea();
                pin1Text.textProperty().bind(localizedBinding.createStringBinding("pin1_change_text"));
                pin1Text.setPromptText("PIN1");
                pin1Text.setWrapText(true);
                pin1Text.setId("pin1Text");
                pin1Text.setEditable(false);
                pin1Text.setPrefHeight(84);
                pin1Text.setPrefWidth(267);
                pin1Text.getStyleClass().add("asan-imza-body-text");
                pin1Text.deselect();

                pin1VBox.getChildren().addAll(pin1Label, pin1Text);

                //VBox for PIN2
                VBox pin2VBox = new VBox();
                // PIN2 mirrors the PIN1 column; only the bound text key, label and id differ.
                pin2VBox.prefWidthProperty().bind(asanImzaBodyFlowPane.widthProperty().divide(3));
                pin2VBox.setAlignment(Pos.TOP_CENTER);
                pin2VBox.getStyleClass().add("asan-imza-body-vbox");

                Label pin2Label = new Label();
                pin2Label.setText("PIN2");
                pin2Label.setStyle("-fx-font-family:Segoe UI Semibold; -fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: #025365");

                TextArea pin2Text = new TextArea();
                pin2Text.textProperty().bind(localizedBinding.createStringBinding("pin2_change_text"));
                pin2Text.setPromptText("PIN2");
                pin2Text.setWrapText(true);
                pin2Text.setId("pin2Text");
                pin2Text.setEditable(false);
                pin2Text.setPrefHeight(84);
                pin2Text.setPrefWidth(267);
                pin2Text.getStyleClass().add("asan-imza-body-text");
                pin2Text.deselect();

                pin2VBox.getChildren().addAll(pin2Label, pin2Text);

                //Region for between userId, pin1 and pin2 texts
                Region userIdRegion = new Region();
                Region pin1Region = new Region();
                Region pin2Region = new Region();
                Region separatorRegion = new Region();

                // All four regions grow with ALWAYS priority, so any width left over after the
                // columns and separators is split equally among them.
                HBox.setHgrow(userIdRegion, Priority.ALWAYS);
                HBox.setHgrow(pin1Region, Priority.ALWAYS);
                HBox.setHgrow(pin2Region, Priority.ALWAYS);
                HBox.setHgrow(separatorRegion, Priority.ALWAYS);

                //space between userID and pin1
                Separator userIdSeparator = new Separator();
                userIdSeparator.setOrientation(Orientation.VERTICAL);

                Separator pin1Separator = new Separator();
                pin1Separator.setOrientation(Orientation.VERTICAL);

                // The order of children sets the visual order: user ID, separator, PIN1,
                // separator, PIN2, with a growing region between each pair.
                userDataHBox.getChildren().addAll(userIdVBox, userIdRegion, userIdSeparator, pin1Region, pin1VBox, separatorRegion, pin1Separator, pin2Region, pin2VBox);

                Label userIdPinsBodyHeader = new Label();
                userIdPinsBodyHeader.getStyleClass().add("asan-imza-body-header");
                userIdPinsBodyHeader.setMinHeight(50);
                userIdPinsBodyHeader.prefWidthProperty().bind(asanImzaBodyFlowPane.widthProperty());
                userIdPinsBodyHeader.textProperty().bind(localizedBinding.createStringBinding("userId_pin"));

                //Certificates part
                HBox certificatesHeaderHBox = new HBox();
                certificatesHeaderHBox.setAlignment(Pos.CENTER_LEFT);
                certificatesHeaderHBox.setMinHeight(50);

                certificatesHeaderHBox.getStyleClass().add("certificates-header-hbox");

                certificatesHeaderHBox.prefWidthProperty().bind(asanImzaBodyFlowPane.widthProperty());
                // The header is filled with a neutral grey at 17 percent opacity, so the page
                // background shows through it.
                certificatesHeaderHBox.setBackground(new Background(new BackgroundFill(Color.rgb(138, 138, 138, 0.17), null, null)));
                certificatesHeaderHBox.setPadding(new Insets(0, 25, 0, 0));

                certificatesHeaderHBox.setBorder(new Border(new BorderStroke(Color.valueOf("#025365"), null, null, null)));

                Label myAsanImzaBodyHeader = new Label();
                myAsanImzaBodyHeader.getStyleClass().add("asan-imza-certificates-body-header");
                myAsanImzaBodyHeader.setMinHeight(50);
                myAsanImzaBodyHeader.textProperty().bind(localizedBinding.createStringBinding("certificates"));

                // This pane holds the certificates table. The refresh handler replaces its
                // children with setAll, so only one table is ever shown.
                FlowPane tableFlowPane = new FlowPane();
                tableFlowPane.setAlignment(Pos.CENTER);
                tableFlowPane.prefWidthProperty().bind(asanImzaBodyFlowPane.widthProperty());

                //Button for refresh certificates from MIS API
                Button reloadCertificate = new Button();
                reloadCertificate.setMinWidth(80);
                reloadCertificate.setMinHeight(20);
                reloadCertificate.getStyleClass().add("reload-certificate");
                reloadCertificate.textProperty().bind(localizedBinding.createStringBinding("refresh"));

                // A refresh shows the screen loader, then runs the whole fetch on the FX thread
                // through runLater, so the window is busy until every service call returns.
                reloadCertificate.setOnAction(event -> {
                    ScreenLoader screenLoader = new ScreenLoader();
                    screenLoader.getScreenLoader(anchorPane, 1);

                    Platform.runLater(() -> {

                        X509Certificate reloadPersonalSigningCert = null;
                        List<X509Certificate> reloadBusinessSignCertificates = null;
                        List<X509Certificate> reloadGovSignCertificates = null;

                        try {
                            // The refresh repeats the first-load sequence: one response, the
                            // personal certificate and then the business and gov lists, merged
                            // business first.
                            GetSigningCertificatesResponse reloadResponse = misLiveAsanImzaService.getSigningCertificates(accessToken, password, phoneNumber, userId, anchorPane);

                            reloadPersonalSigningCert = certificateService.getPersonalSigningCert(accessToken, password, phoneNumber, userId, reloadResponse);

                            reloadBusinessSignCertificates = certificateService.getBusinessSigningCert(accessToken, password, phoneNumber, userId, reloadResponse, true);
                            reloadGovSignCertificates = certificateService.getBusinessSigningCert(accessToken, password, phoneNumber, userId, reloadResponse, false);

                            List<BusinessCertificateData> reloadGovCertificateDataList = certificateDataService.getBusinessCertificates(accessToken, password, phoneNumber, userId, reloadGovSignCertificates);
                            List<BusinessCertificateData> reloadBusinessCertificateDataList = certificateDataService.getBusinessCertificates(accessToken, password, phoneNumber, userId, reloadBusinessSignCertificates);

                            PersonalCertificateData reloadPersonalCertificateData = certificateDataService.getPersonalCertificateData(accessToken, password, phoneNumber, userId, reloadPersonalSigningCert);

                            // Business entries come first here as well, matching the order used on
                            // first load.
                            reloadBusinessCertificateDataList.addAll(reloadGovCertificateDataList);

                            // The refreshed table is built by AsanImzaDataTable, not by the
                            // AsanImzaCertificatesTable builder used for the first load below.
                            AsanImzaDataTable dataTable = new AsanImzaDataTable();
                            // Refreshed data goes to the table, which replaces the one shown, but
                            // is not written back to preferences. The cached values from the first
                            // load stay as they were, and a later build reads those.
                            tableFlowPane.getChildren().setAll(dataTable.getUserDataTable(reloadPersonalCertificateData, reloadBusinessCertificateDataList, userPreferences));

                            // The loader is removed only after the new table is in place.
                            FlowPane gifFLowPane = (FlowPane)anchorPane.lookup("#gifFLowPane");
                            anchorPane.getChildren().remove(gifFLowPane);

                        } catch (Exception e) {
                            // When any call fails, setAll is never reached, so the previous table
                            // stays. The loader is removed and a dialog shows the localized
                            // INTERNAL_ERROR text.
                            e.printStackTrace();
                            anchorPane.getChildren().remove(anchorPane.lookup("#gifFLowPane"));
                            Text errorText = new Text();
                            errorText.textProperty().bind(localizedBinding.createStringBinding("INTERNAL_ERROR"));
                            new CloseVerification().openCloseVerification(anchorPane, errorText);
                        }

                    });

                });

                //Region for certificatesHeaderHBox
                Region certificatesHeaderRegion = new Region(); HBox.setHgrow(certificatesHeaderRegion, Priority.ALWAYS);

                // The growing region pushes the refresh button to the right edge, inside the 25
                // pixel right padding.
                certificatesHeaderHBox.getChildren().addAll(myAsanImzaBodyHeader, certificatesHeaderRegion, reloadCertificate);

                AsanImzaCertificatesTable asanImzaCertificatesTable = new AsanImzaCertificatesTable();
                // The first-load table is built from whichever data source the cache check chose;
                // in the cached branch the list is the deserialised merged list.
                HBox userCertificateDataTableHBox =  asanImzaCertificatesTable.getCertificateTableVBox(personalCertificateData, businessCertificateDataList, userPreferences);

                userCertificateDataTableHBox.prefWidthProperty().bind(asanImzaBodyFlowPane.widthProperty());
                userCertificateDataTableHBox.setPadding(new Insets(10, 10, 0, 10));

                tableFlowPane.getChildren().add(userCertificateDataTableHBox);

                // The expiry bar is checked once per build, so dismissing it lasts only until the
                // page is built again.
                if(ExpireDate.checkExpiryDate(userPreferences)){
                    asanImzaVBox.getChildren().addAll(certNotHBox, certDataHBox, userIdPinsBodyHeader, userDataHBox,
                            certificatesHeaderHBox, tableFlowPane);
                } else{
                    asanImzaVBox.getChildren().addAll(certDataHBox, userIdPinsBodyHeader, userDataHBox,
                            certificatesHeaderHBox, tableFlowPane);
                }

                asanImzaBodyFlowPane.getChildren().add(asanImzaVBox);
                // The signed-in content is pinned to the top-left corner, unlike the centred
                // sign-in button.
                asanImzaBodyFlowPane.setAlignment(Pos.TOP_LEFT);

                // Only this build's VBox loses the bar; its nodes are not kept anywhere else.
                cancelCertNotBtn.setOnAction(event -> {
                    asanImzaVBox.getChildren().remove(certNotHBox);
                });

                // Each area's handler clears the selection in the other two, so copying text from
                // one area never leaves highlights in the others.
                pin1Text.setOnMouseClicked(event -> {
                    pin2Text.deselect();
                    userIdText.deselect();
                });

                pin2Text.setOnMouseClicked(event -> {
                    pin1Text.deselect();
                    userIdText.deselect();
                });

                userIdText.setOnMouseClicked(event -> {
                    pin2Text.deselect();
                    pin1Text.deselect();
                });

            } catch (Exception e) {
                // Any failure in the signed-in branch is only printed. If it happens before the
                // VBox is added, the body below is still attached, but it has no content.
                e.printStackTrace();
            }

        }

        // The body is attached in both branches, after its content has been built.
        anchorPane.getChildren().add(asanImzaBodyFlowPane);

        // This checks the token stored in Preferences, not the accessToken argument. runLater
        // moves the header and menu above the newly added body once the current work is done.
        if(!userPreferences.get("accessToken", "").equals("")){
            Platform.runLater(() -> {
                HBox headerHBox = (HBox)anchorPane.lookup("#headerBox");
                VBox mainMenuVBox = (VBox)anchorPane.lookup("#mainMenuVBox");
                headerHBox.toFront();
                mainMenuVBox.toFront();
            });
        }

        // The returned pane is the same one now in anchorPane's children, whether it was passed in
        // or newly created.
        return asanImzaBodyFlowPane;
    }
}
