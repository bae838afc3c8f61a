/*
 * Builds the signed-container view as a two-column split pane. The left column lists the
 * container's data files under a header showing the given file count and a save-all button.
 * Clicking a file name opens a temporary copy in the desktop's default application, and each row's
 * button saves that file through a save dialog. The right column starts with a signature header
 * and gets one row per signer from SignatureData.addSignature. Both lists take their height from
 * the left column, and a listener holds the divider at the middle.
 */
package renbenix.view.createDesign;

import renbenix.response.SignedContainerDataResponse;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.method.OverrideFile;
import renbenix.view.style.ChooseOrDragFileStyle;

import ee.talrolor.asanimza.toolkit.DataFile;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class SignatureFilesView {


	/**
	 * One styling helper is shared by every view built here and used for the header labels, lists
	 * and flow pane.
	 */
	private static final ChooseOrDragFileStyle chooseOrDragFileStyle = new ChooseOrDragFileStyle();

	/***
	 * Create signature pane
	 *
	 * @param stackPane main stackPane
	 * @param anchorPane main anchorPane
	 * @param response signed container data
	 * @param signatureValidBtn valid button
	 * @param errorCode error code
	 * @param filesCount files count
	 * @return SplitPane
	 */
	public SplitPane createSignPane(StackPane stackPane, AnchorPane anchorPane, SignedContainerDataResponse response, Button signatureValidBtn, int errorCode, int filesCount){
		LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

		SplitPane splitPane = new SplitPane();
		// A null stackPane is allowed; the pane then keeps its default preferred width.
		if (stackPane != null) {
			splitPane.prefWidthProperty().bind(stackPane.widthProperty());
		}

		VBox leftVBox = new VBox();
		leftVBox.setStyle("-fx-background-color: #ffff");

		Label containerFiles = new Label();
		containerFiles.textProperty().bind(localizedBinding.createStringBinding("container_files"));
		chooseOrDragFileStyle.styleLabelForVBoxSecondLine(containerFiles);

		Button downloadsAll = new Button();
		ImageView downloadsAllImg = new ImageView();
		downloadsAllImg.setImage(new Image("/images/download@2x.png"));
		downloadsAll.setGraphic(downloadsAllImg);
		downloadsAll.getStyleClass().add("downloads-all");

		// Shows filesCount as given; it is not derived from the number of data files.
		Label fileCount = new Label(String.valueOf(filesCount));
		fileCount.getStyleClass().add("file-count-label");
		HBox dowBtnAndCount = new HBox();

		Region region = new Region();
		HBox.setHgrow(region, Priority.ALWAYS);

		Region countRegion = new Region();
		HBox.setHgrow(countRegion, Priority.ALWAYS);

		// Both regions grow, so spare width is split between the space before the title and the
		// space before the count.
		dowBtnAndCount.getChildren().addAll(region, containerFiles, countRegion, fileCount, downloadsAll);
		// The negative right margin moves the save-all button 7 pixels past the row's right edge.
		HBox.setMargin(downloadsAll, new Insets(0, -7, 0, 0));
		dowBtnAndCount.setAlignment(Pos.CENTER);

		ListView listViewLeft = new ListView();
		chooseOrDragFileStyle.styleListViewForVBoxThirdLine(listViewLeft);
		listViewLeft.getItems().add(dowBtnAndCount);

		// The list is 50 pixels shorter than its column.
		listViewLeft.prefHeightProperty().bind(leftVBox.heightProperty().subtract(50));

		downloadsAll.setOnAction(e -> {

			DirectoryChooser dirChooser = new DirectoryChooser();
			dirChooser.setTitle("Select a folder");
			File selectedDir = dirChooser.showDialog(new Stage());

			try {
				// Each data file is passed to OverrideFile.getAlert with the chosen folder; the
				// first exception ends the loop and is only printed.
				for (DataFile dataFile : response.getDataFiles()) {
					OverrideFile overrideFile = new OverrideFile();
					overrideFile.getAlert( selectedDir.getPath(),dataFile, false);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		});

		// File rows follow the header row, in the order of getDataFiles.
		for (DataFile dataFile : response.getDataFiles()) {
			Region viewFileRegion = new Region();

			Label label = new Label();
			label.setText(dataFile.getFileName());
			label.getStyleClass().add("file-text-label");

			label.setOnMouseClicked(event -> {
				// Off the JavaFX thread: on Linux a Desktop call made there never returns.
				new Thread(() -> {
					try {
						// The copy goes under the JVM temporary directory and is named after the
						// file.
						File tempDirectory = new File(System.getProperty("java.io.tmpdir"));
						File fileWithAbsolutePath = new File(tempDirectory.getAbsolutePath() + "/" + dataFile.getFileName());
						Path tempPath = tempDirectory.getCanonicalFile().toPath();
						Path filePath = fileWithAbsolutePath.getCanonicalFile().toPath();
						// Canonical paths resolve ".." and links, so a name such as "../x" that
						// leaves the temporary directory, or "." that resolves to it, is refused
						// before anything is written.
						if (!filePath.startsWith(tempPath) || filePath.equals(tempPath)) {
							throw new IOException("File name is outside the temporary directory: " + dataFile.getFileName());
						}
						// The old copy is deleted because the stream below appends; otherwise the
						// new bytes would follow an earlier copy's content.
						if (fileWithAbsolutePath.exists()) {
							fileWithAbsolutePath.delete();
						}

						try (FileOutputStream fos = new FileOutputStream(fileWithAbsolutePath.getPath(), true)) {
							fos.write(dataFile.getBody());
						}

						// Opens the copy with the platform's registered application.
						Desktop.getDesktop().open(fileWithAbsolutePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
			});

			label.setOnMouseEntered(e -> label.setUnderline(true));
			label.setOnMouseExited(e -> label.setUnderline(false));

			ImageView imageView = new ImageView();
			imageView.setImage(new Image("images/download@2x.png"));
			imageView.setFitWidth(16);
			imageView.setFitHeight(16);

			Button downloadBtn = new Button();
			downloadBtn.setStyle("-fx-background-color: transparent; -fx-cursor: hand;");
			// On hover the icon gets a colour shift through ColorAdjust; leaving the button
			// removes the effect.
			downloadBtn.setOnMouseEntered(e -> downloadBtn.setEffect(new ColorAdjust(0.1, 1, 0.002, 1)));
			downloadBtn.setOnMouseExited(e -> downloadBtn.setEffect(null));
			downloadBtn.setGraphic(imageView);
			downloadBtn.setPadding(new Insets(0, 0, 0, 5));

			HBox hBox = new HBox();
			hBox.getStyleClass().add("list-view-hbox");
			hBox.setPadding(new Insets(0, 10, 0, 10));
			hBox.setPrefHeight(50);
			HBox.setHgrow(viewFileRegion, Priority.ALWAYS);
			hBox.setAlignment(Pos.CENTER_LEFT);
			hBox.getChildren().addAll(label, viewFileRegion, downloadBtn);
			listViewLeft.getItems().add(hBox);

			downloadBtn.setOnAction(e -> {
				System.out.println("Download with action");
				// The save dialog is owned by the window holding anchorPane, so anchorPane must be
				// in a shown scene.
				Stage stage = (Stage) anchorPane.getScene().getWindow();

				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Save");
				fileChooser.setInitialFileName(dataFile.getFileName());

				fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("All Files", "*.*"));

				File selectDir = fileChooser.showSaveDialog(stage);

				Button button = (Button) e.getSource();

				try {
					// getTypeSelector gives the simple class name, so this check passes for a
					// plain Button source.
					if (button.getTypeSelector().equals("Button")) {
						// Writes the whole file body to the chosen path, replacing any file
						// already there; errors are printed.
						OutputStream out = new FileOutputStream(new File(selectDir.getPath()));
						byte[] downloadFileBytes = dataFile.getBody();
						out.write(downloadFileBytes);
						out.close();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			});
		}

		// With no files the last item is the header row, which is also an HBox, so the cast holds;
		// whichever row is last gets the closing style.
		HBox leftListViewLastHBox = (HBox) listViewLeft.getItems().get(listViewLeft.getItems().size() - 1);
		leftListViewLastHBox.setMinHeight(45);
		leftListViewLastHBox.getStyleClass().add("list-view-last-hbox");

		leftVBox.getChildren().addAll(listViewLeft);

		VBox rightVBox= new VBox();
		rightVBox.setStyle("-fx-background-color: white");
		Label containerSignature = new Label();
		containerSignature.textProperty().bind(localizedBinding.createStringBinding("container_signature"));
		containerSignature.setStyle("-fx-text-fill: #025365; -fx-font-family: 'Segoe UI'; -fx-font-size: 20px; -fx-text-alignment: center ");
		containerSignature.setPadding(new Insets(18,0,20,0));

		FlowPane contSignFlowPane = new FlowPane();
		chooseOrDragFileStyle.styleFlowPaneForVBoxSecondLine(contSignFlowPane, containerSignature);

		ListView listView = new ListView();
		chooseOrDragFileStyle.styleListViewForVBoxThirdLine(listView);
		// The FlowPane header is first, so the last item is an HBox only if at least one signer row
		// was appended.
		listView.getItems().add(contSignFlowPane);

		// addSignature appends to this same list, after the header, and returns it.
		listView = SignatureData.addSignature(anchorPane, response, signatureValidBtn, errorCode, listView);

		// Bound to the left column's height, so both lists end at the same level.
		listView.prefHeightProperty().bind(leftVBox.heightProperty().subtract(50));

		// With no signer rows the last item is the FlowPane header, which keeps its own style.
		if (listView.getItems().get(listView.getItems().size() - 1) instanceof HBox rightListViewLastHBox) {
			rightListViewLastHBox.setMinHeight(47);
			rightListViewLastHBox.setPadding(new Insets(2,0,0,0));
			rightListViewLastHBox.getStyleClass().add("list-view-last-hbox");
		}

		rightVBox.getChildren().addAll(listView);
		rightVBox.setPadding(new Insets(2,0,0,0));

		// The divider exists only once both items are added, so the lookup below must come after
		// this.
		splitPane.getItems().addAll(leftVBox, rightVBox);

		// keep the divider fixed in the middle
		SplitPane.Divider divider = splitPane.getDividers().get(0);
		// Any drag sets the position back to 0.5; setting the value it already holds fires no
		// change, so the listener does not loop.
		divider.positionProperty().addListener((observable, oldValue, newValue) -> {
			divider.setPosition(0.5);
		});

		return splitPane;
	}
}
