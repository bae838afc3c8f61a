/*
 * Builds the general settings panel with two groups of circle-and-label options that act like
 * radio buttons: one picks the interface language, the other picks where documents go by default.
 * A language click re-points the locale property of the shared localized binding, stores the
 * choice under "lang", and swaps the logo graphic on the header's "renbeNixLogo" button. A folder
 * click either removes "docDirectoryPath" or enables a chooser button and a path field whose
 * values are written to that key. The starting selection of each group comes from the locale and
 * the stored path at build time, and only the click handlers change it afterwards.
 */
package renbenix.view.createDesign;

import renbenix.util.I18N;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.util.SvgLoader;

import java.io.File;
import java.util.Locale;
import java.util.prefs.Preferences;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class GeneralBody {
    private Integer numSwitches = 0;

    /**
     * The anchor pane must already hold the header built by Header, because its "headerBox" id and
     * the "renbeNixLogo" button inside it are looked up here. If either is missing, the click
     * handlers fail with a NullPointerException.
     */
    VBox getGeneralBody(Preferences userPreferences, AnchorPane anchorPane) {
        HBox headerHBox = (HBox) anchorPane.lookup("#headerBox");
        // The same shared instance the header reads, so its locale here matches what the header
        // used for the logo.
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        Locale locale = localizedBinding.getLocale();
        VBox generalValue = new VBox();
        generalValue.setPadding(new Insets(20.0, 0.0, 0.0, 25.0));
        generalValue.setSpacing(15.0);

        Label languageLabel = new Label();

        languageLabel.textProperty().bind(localizedBinding.createStringBinding("lang"));
        languageLabel.getStyleClass().add("setting-main-label");
        HBox langHBox = new HBox();
        langHBox.setAlignment(Pos.CENTER_LEFT);

        langHBox.setSpacing(4.0);
        Circle firstCircle = new Circle();
        firstCircle.getStyleClass().add("lang-circle");
        firstCircle.setRadius(7.0);
        Label firstLangLabel = new Label("Azərbaycan");
        firstLangLabel.getStyleClass().add("lang-name");

        Circle secondCircle = new Circle();
        secondCircle.getStyleClass().add("lang-circle");
        secondCircle.setRadius(7.0);
        Label secondLangLabel = new Label("English");
        secondLangLabel.getStyleClass().add("lang-name");

        // The language code decides, whatever the JVM's default display locale; any other
        // language marks English as selected.
        if (locale.getLanguage().equals("az")) {
            firstCircle.setStyle("-fx-stroke: white; -fx-fill: #0079BC;");
        } else {
            secondCircle.setStyle("-fx-stroke: white; -fx-fill: #0079BC;");
        }

        // Choosing Azerbaijani binds the locale property to a new property fixed at az_AZ; binding
        // a bound JavaFX property replaces its earlier binding. Unlike the English path, I18N's
        // own locale is left as it was.
        firstCircle.setOnMouseClicked(event -> {
            firstCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            secondCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            ObjectProperty<Locale> property = new SimpleObjectProperty<>();
            property.set(new Locale("az", "AZ"));
            localizedBinding.localeProperty().bind(property);
            userPreferences.put("lang", "az");
            Button renbeNixLogo = (Button) headerHBox.lookup("#renbeNixLogo");
            // The header bound this graphic, and setting a bound property throws, so the unbind
            // must come first.
            renbeNixLogo.graphicProperty().unbind();
            renbeNixLogo.setGraphic(new Group(new SvgLoader().loadSvg(getClass().getResourceAsStream("/images/taxes_logo_az.svg"))));


        });

        // Repeats the circle handler so that a click on either the circle or its name selects
        // Azerbaijani; a change to one handler must be copied to the other.
        firstLangLabel.setOnMouseClicked(event -> {
            ObjectProperty<Locale> property = new SimpleObjectProperty<>();
            property.set(new Locale("az", "AZ"));
            localizedBinding.localeProperty().bind(property);
            firstCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");

            secondCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            userPreferences.put("lang", "az");
            Button renbeNixLogo = (Button) headerHBox.lookup("#renbeNixLogo");
            renbeNixLogo.graphicProperty().unbind();
            renbeNixLogo.setGraphic(new Group(new SvgLoader().loadSvg(getClass().getResourceAsStream("/images/taxes_logo_az.svg"))));


        });
        // English binds back to I18N's locale property and then sets that property to English, so
        // from here on the labels follow I18N.
        secondLangLabel.setOnMouseClicked(event -> {
            secondCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");

            firstCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            localizedBinding.localeProperty().bind(I18N.localeProperty());
            switchLanguage(Locale.ENGLISH);

            userPreferences.put("lang", "en");
            Button renbeNixLogo = (Button) headerHBox.lookup("#renbeNixLogo");
            renbeNixLogo.graphicProperty().unbind();
            renbeNixLogo.setGraphic(new Group(new SvgLoader().loadSvg(getClass().getResourceAsStream("/images/taxes_logo.svg"))));

        });
        // The circle twin of the English label handler, with the same binding, preference and logo
        // steps.
        secondCircle.setOnMouseClicked(event -> {
            localizedBinding.localeProperty().bind(I18N.localeProperty());
            switchLanguage(Locale.ENGLISH);

            secondCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            firstCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            userPreferences.put("lang", "en");
            Button renbeNixLogo = (Button) headerHBox.lookup("#renbeNixLogo");
            renbeNixLogo.graphicProperty().unbind();
            renbeNixLogo.setGraphic(new Group(new SvgLoader().loadSvg(getClass().getResourceAsStream("/images/taxes_logo.svg"))));

        });
        // Spacer between the two language options; Hgrow lets it take free space, up to its
        // 30-pixel maximum width.
        Region regionLangHBox = new Region();
        regionLangHBox.prefWidth(30.0);
        regionLangHBox.setMaxWidth(30.0);

        HBox.setHgrow(regionLangHBox, Priority.ALWAYS);

        HBox folderHBox = new HBox();
        folderHBox.setAlignment(Pos.CENTER_LEFT);
        folderHBox.setSpacing(4.0);
        Circle folderCircle = new Circle();
        folderCircle.getStyleClass().add("lang-circle");
        folderCircle.setRadius(7.0);
        Label folderCircleLabel = new Label();
        folderCircleLabel.textProperty().bind(localizedBinding.createStringBinding("same_folder"));
        folderCircleLabel.getStyleClass().add("lang-name");
        folderHBox.getChildren().addAll(folderCircle, folderCircleLabel);

        langHBox.getChildren().addAll(firstCircle, firstLangLabel, regionLangHBox, secondCircle, secondLangLabel);

        HBox defaultDirectoryHBox = new HBox();
        defaultDirectoryHBox.setAlignment(Pos.CENTER_LEFT);
        defaultDirectoryHBox.setSpacing(4.0);
        Circle defaultDirectoryCircle = new Circle();
        defaultDirectoryCircle.getStyleClass().add("lang-circle");
        defaultDirectoryCircle.setRadius(7.0);
        Label defaultDirectoryLabel = new Label();
        defaultDirectoryLabel.textProperty().bind(localizedBinding.createStringBinding("select_the_default"));
        defaultDirectoryLabel.getStyleClass().add("lang-name");
        defaultDirectoryHBox.getChildren().addAll(defaultDirectoryCircle, defaultDirectoryLabel);

        // Stays disabled until the custom-folder option is chosen.
        Button chooseDirect = new Button("...");
        chooseDirect.setPrefSize(35.0, 25.0);
        chooseDirect.getStyleClass().add("choose-file");

        TextField pathField = new TextField();
        pathField.setMinHeight(25.0);
        pathField.setPrefSize(400.0, 29.0);
        pathField.getStyleClass().add("path-field");
        // If the chooser is cancelled, showDialog returns null and both the field and the stored
        // path stay unchanged.
        chooseDirect.setOnAction(event -> {
            DirectoryChooser directoryChooser = new DirectoryChooser();
            directoryChooser.setTitle("Select directory");
            File selectedDirectory = directoryChooser.showDialog(new Stage());
            if (selectedDirectory != null) {
                // Setting the text also fires the listener below, which writes the same key again
                // while the field is editable.
                pathField.setText(selectedDirectory.getAbsolutePath());
                userPreferences.put("docDirectoryPath", selectedDirectory.getAbsolutePath());
            }
        });
        defaultDirectoryHBox.getChildren().addAll(chooseDirect, pathField);
        // A path typed while the field is editable is stored as it is typed.
        pathField.textProperty().addListener((observable, oldPath, newPath) -> {
            if (pathField.isEditable()) {
                userPreferences.put("docDirectoryPath", newPath);
            }
        });

        // Both path controls start off, and they stay off even when a path is stored, until the
        // user clicks the custom-folder circle or its label.
        chooseDirect.setDisable(true);
        pathField.setEditable(false);

        // The "same folder" choice is stored as the absence of "docDirectoryPath", not as a value;
        // the field keeps its old text.
        folderCircle.setOnMouseClicked(event -> {
            userPreferences.remove("docDirectoryPath");
            folderCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            defaultDirectoryCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            chooseDirect.setDisable(true);
            pathField.setEditable(false);

        });

        folderCircleLabel.setOnMouseClicked(event -> {
            userPreferences.remove("docDirectoryPath");
            folderCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            defaultDirectoryCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            chooseDirect.setDisable(true);
            pathField.setEditable(false);
        });

        // Selecting a custom folder only unlocks the controls; nothing is stored until a path is
        // chosen or typed.
        defaultDirectoryLabel.setOnMouseClicked(event -> {
            defaultDirectoryCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            folderCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            chooseDirect.setDisable(false);
            pathField.setEditable(true);
        });

        // The circle twin of the custom-folder label handler.
        defaultDirectoryCircle.setOnMouseClicked(event -> {
            defaultDirectoryCircle.setStyle("-fx-stroke: white;-fx-fill: #0079BC;");
            folderCircle.setStyle("-fx-stroke: #0079BC;-fx-fill: white;");
            chooseDirect.setDisable(false);
            pathField.setEditable(true);
        });

        // A missing key and an empty value count alike. With a stored "/data/docs", the custom
        // circle is filled and the field shows that path, and because the field is already
        // read-only the listener does not write it back.
        if (!userPreferences.get("docDirectoryPath", "").equals("")) {
            defaultDirectoryCircle.setStyle("-fx-stroke: white; -fx-fill: #0079BC;");
            pathField.setText(userPreferences.get("docDirectoryPath", ""));
            if (defaultDirectoryHBox.getChildren().size() == 0) {
                defaultDirectoryHBox.getChildren().addAll(chooseDirect, pathField);
            }
        } else {
            // No stored path, so the same-folder option starts selected.
            folderCircle.setStyle("-fx-stroke: white; -fx-fill: #0079BC;");
        }

        Label location = new Label();
        location.getStyleClass().add("setting-main-label");
        location.textProperty().bind(localizedBinding.createStringBinding("container_default_location"));
        location.setMinHeight(20.0);
        // Top to bottom: language heading and options, then location heading and the two folder
        // options.
        generalValue.getChildren().addAll(languageLabel, langHBox, location, folderHBox, defaultDirectoryHBox);


        return generalValue;
    }

    /**
     * Sets the application-wide locale through I18N and adds one to the switch counter.
     */
    private void switchLanguage(Locale locale) {
        numSwitches++;
        I18N.setLocale(locale);

    }
}
