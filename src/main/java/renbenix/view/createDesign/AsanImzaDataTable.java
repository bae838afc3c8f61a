/*
 * Builds the same certificate summary as a TableView. It adds one CertificateData item per
 * certificate, the personal one first, and the certificate, start-date and expiry-date columns
 * read those items by property name. A fourth prolong column is added only under the same endDate
 * preference and ExpireDate check. Its cells show a button instead of text, and the button opens
 * the tax login page in the system browser on a background thread. Column widths are fixed except
 * for the certificate column, whose width is bound to the remaining space, and a listener puts the
 * columns back whenever the column list is replaced.
 */
package renbenix.view.createDesign;

import renbenix.dto.CertificateData;
import renbenix.response.BusinessCertificateData;
import renbenix.response.PersonalCertificateData;
import renbenix.util.ExpireDate;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class AsanImzaDataTable {

    /**
     * Package-private and returns a raw TableView; each call builds a new table with its own
     * listener and bindings.
     */
    TableView getUserDataTable(PersonalCertificateData personalCertificateData, List<BusinessCertificateData> businessCertificateDataList, Preferences userPreferences) {
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        final TableView userCertificateDataTable = new TableView();
        // The stylesheet is added to the table itself, so its rules apply inside this table
        // whatever the scene's own stylesheets are.
        userCertificateDataTable.getStylesheets().add("/css/style.css");
        // The constrained policy keeps the total column width equal to the table width, so no
        // horizontal scroll bar appears.
        userCertificateDataTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        TableColumn<CertificateData, String> certificate = new TableColumn<>();
        certificate.setSortable(false);
        certificate.setMinWidth(430);
        certificate.textProperty().bind(localizedBinding.createStringBinding("certificate"));
        // PropertyValueFactory looks up a property or getter named after the string, here
        // certificate, on each CertificateData item; a name that does not match gives empty cells
        // rather than an error.
        certificate.setCellValueFactory(new PropertyValueFactory<>("certificate"));

        TableColumn<CertificateData, String> startDate = new TableColumn<>();
        startDate.setSortable(false);
        startDate.setMinWidth(120);
        startDate.setMaxWidth(120);
        startDate.textProperty().bind(localizedBinding.createStringBinding("start_date"));
        startDate.setCellValueFactory(new PropertyValueFactory<>("startDate"));

        TableColumn<CertificateData, String> expiryDate = new TableColumn<>();
        expiryDate.setSortable(false);
        expiryDate.setMinWidth(100);
        expiryDate.setMaxWidth(100);
        expiryDate.textProperty().bind(localizedBinding.createStringBinding("expiry_date"));
        expiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
        Text prolongCert = new Text();
        prolongCert.textProperty().bind(localizedBinding.createStringBinding("prolong_certificate"));
        // The header text is read once from the bound Text, so, unlike the other headers, it keeps
        // the language that was current when the table was built.
        TableColumn<CertificateData, String> prolongCertificates = new TableColumn(prolongCert.getText());
        prolongCertificates.setSortable(false);
        prolongCertificates.setMinWidth(170);
        prolongCertificates.setMaxWidth(170);
        prolongCertificates.setCellValueFactory(new PropertyValueFactory<>("prolongCertificates"));

        // The certificate column takes the width left over by the fixed-width columns
        certificate.prefWidthProperty().bind(userCertificateDataTable.widthProperty().subtract(startDate.widthProperty().add(expiryDate.widthProperty().add(prolongCertificates.widthProperty()))));

        if(!userPreferences.get("endDate", "").equals("")) {
            if(ExpireDate.checkExpiryDate(userPreferences)) {
                userCertificateDataTable.getColumns().addAll(certificate, startDate, expiryDate, prolongCertificates);
            } else {
                userCertificateDataTable.getColumns().addAll(certificate, startDate, expiryDate);
            }
        } else {
            userCertificateDataTable.getColumns().addAll(certificate, startDate, expiryDate);
        }

        // The personal row is added before the cell factory and the business rows, using the same
        // text format as the personal cell in the HBox version.
        userCertificateDataTable.getItems().add(new CertificateData("1. " + personalCertificateData.getName() + " " + personalCertificateData.getSurname() + " (" + personalCertificateData.getPersonCode() + ")- ŞƏXSİ İSTİFADƏ İLƏ BAĞLI", personalCertificateData.getStartDate(), personalCertificateData.getEndDate()));
        // This factory shows a button in place of text in the prolong column, on the personal row
        // too.
        Callback<TableColumn<CertificateData, String>, TableCell<CertificateData, String>> cellFactory =
                new Callback<TableColumn<CertificateData, String>, TableCell<CertificateData, String>>() {
                    @Override
                    public TableCell call(final TableColumn<CertificateData, String> param) {
                        final TableCell<CertificateData, String> cell = new TableCell<CertificateData, String>() {
                            // Each cell creates one button and reuses it as the cell is given
                            // different rows.
                            final Button prolongBtn = new Button("Prolong");
                            @Override
                            public void updateItem(String item, boolean empty) {
                                // super.updateItem must run first so the cell's item and empty
                                // state are up to date.
                                super.updateItem(item, empty);
                                // Only the empty flag decides what is shown; the item string is
                                // never displayed, so every non-empty row gets the button.
                                if (empty) {
                                    setGraphic(null);
                                    setText(null);
                                } else {
                                    // This branch runs on each update of a non-empty cell;
                                    // setOnAction replaces the earlier handler rather than adding
                                    // another.
                                    prolongBtn.getStyleClass().add("prolong-certificate-btn");
                                    prolongBtn.setPrefWidth(90);
                                    prolongBtn.setOnAction(new EventHandler<ActionEvent>() {
                                        @Override
                                        public void handle(ActionEvent event) {
                                            // Off the JavaFX thread: on Linux a Desktop call made there never returns.
                                            new Thread(() -> {
                                                try {
                                                    Desktop.getDesktop().browse(new URL("https://login.e-taxes.gov.az/login/").toURI());
                                                } catch (IOException | URISyntaxException e) {
                                                    e.printStackTrace();
                                                }
                                            }).start();
                                        }
                                    });
                                    setGraphic(prolongBtn);
                                    setText(null);
                                }
                            }
                        };
                        // Centres the button within the 170-pixel column.
                        cell.setStyle("-fx-alignment: center");
                        return cell;
                    }
                };
        // Only the prolong column gets this factory; the other columns keep default text cells.
        prolongCertificates.setCellFactory(cellFactory);
        int rowNumber = 1;
        for(BusinessCertificateData businessCertificateData: businessCertificateDataList) {
            rowNumber++;
            // Same numbering as the HBox table: business rows start at 2.
            userCertificateDataTable.getItems().addAll(new CertificateData(rowNumber + ". " + businessCertificateData.getOrganizationName() + "″ (" + businessCertificateData.getGetOrganizationCode() + ")", businessCertificateData.getStartDate(), businessCertificateData.getEndDate()));
        }

        try {
            // Restores the original column order whenever the columns are rearranged
            final List<TableColumn<CertificateData, ?>> builtColumns = new ArrayList<>(userCertificateDataTable.getColumns());
            // suspended guards against recursion, because setAll fires its own change to this
            // listener, which is ignored while the flag is true.
            userCertificateDataTable.getColumns().addListener(new ListChangeListener() {
                boolean suspended;
                public void onChanged(Change change) {
                    // Only the first change in each notification is examined.
                    change.next();
                    if(change.wasReplaced() && !suspended) {
                        this.suspended = true;
                        // builtColumns was copied after the columns were added, so it holds three
                        // or four columns depending on the expiry check above.
                        userCertificateDataTable.getColumns().setAll(builtColumns);
                        this.suspended = false;
                    }
                }
            });
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Each row is 30 px, plus two more rows of room. For example, two business certificates
        // give rowNumber 3, so the height is (3 + 2) * 30 = 150 px.
        userCertificateDataTable.setPrefHeight((rowNumber + 2) * 30);
        return userCertificateDataTable;
    }
}
