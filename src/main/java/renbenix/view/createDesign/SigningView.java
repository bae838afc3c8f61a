/*
 * Gathers a user's signing certificates from remote services and turns them into an accordion with
 * personal, business and government sections. It calls getSigningCertificates once and splits the
 * result into business and government lists with one method and a true/false flag. It then fetches
 * the personal certificate and converts each set into display data. The certificate codes and list
 * views built from that data are stored on a ShowCertificatesDialogResponse. The caller gets that
 * response, including the FlowPane holding the accordion, and places the pane itself. Exceptions
 * from the services propagate to the caller.
 */
package renbenix.view.createDesign;

import renbenix.response.BusinessCertificateData;
import renbenix.response.GetSigningCertificatesResponse;
import renbenix.response.PersonalCertificateData;
import renbenix.response.ShowCertificatesDialogResponse;
import renbenix.service.CertificateDataService;
import renbenix.service.CertificateService;
import renbenix.service.MisLiveAsanImzaService;
import renbenix.service.impl.CertificateDataServiceServiceImpl;
import renbenix.service.impl.CertificateServiceImpl;
import renbenix.service.impl.MisLiveAsanImzaServiceImpl;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Accordion;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

public class SigningView {

    /**
     * All service calls reuse the same credentials, and the later ones reuse certResponse from the
     * first call. They run synchronously on the calling thread, so this method returns only after
     * every call has finished.
     */
    public static ShowCertificatesDialogResponse openSigningView(
            String accessToken, String password, String phoneNumber,
            String userId, AnchorPane anchorPane) throws Exception {

        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        ShowCertificatesDialogResponse response = new ShowCertificatesDialogResponse();

        CertificateDataService certificateDataService = new CertificateDataServiceServiceImpl();
        CertificateService certificateService = new CertificateServiceImpl();
        MisLiveAsanImzaService misLiveAsanImzaService = new MisLiveAsanImzaServiceImpl();
        GetSigningCertificatesResponse certResponse = misLiveAsanImzaService.getSigningCertificates(accessToken,
                password,
                phoneNumber,
                userId, anchorPane);
        List<X509Certificate> businessSignCertificates = certificateService.getBusinessSigningCert(accessToken,
                password,
                phoneNumber,
                userId, certResponse, true);

        List<X509Certificate> governmentSignCertificates = certificateService.getBusinessSigningCert(accessToken,
                password,
                phoneNumber,
                userId, certResponse, false);
        List<BusinessCertificateData> businessCertificateDataList = null;
        List<BusinessCertificateData> governmentCertificateDataList = null;

        X509Certificate personalSigningCert =
                certificateService.getPersonalSigningCert(accessToken,
                        password,
                        phoneNumber,
                        userId, certResponse);

        PersonalCertificateData personalCertificateData = certificateDataService.getPersonalCertificateData(accessToken,
                password,
                phoneNumber,
                userId,
                personalSigningCert);

        // The personal code is set without any check, so personalCertificateData must not be null
        // here.
        response.setPersonalCertTypeCode(personalCertificateData.getCertCode());

        // The data service is called only when there is at least one certificate. Otherwise
        // businessCertificateDataList stays null and the response gets no business codes.
        if (businessSignCertificates.size() != 0) {
            businessCertificateDataList = certificateDataService.getBusinessCertificates(accessToken,
                    password,
                    phoneNumber,
                    userId, businessSignCertificates);

            List<Integer> businessCertList = new ArrayList<>();
            for (BusinessCertificateData businessCertificateData : businessCertificateDataList) {
                businessCertList.add(businessCertificateData.getCertCode());
                // The same list is set on every pass, so after the loop the response holds every
                // code in input order. An empty data list leaves the field unset.
                response.setBusinessCertTypeCode(businessCertList);
            }
        }

        if (governmentSignCertificates.size() != 0) {
            // Government certificates go through the same getBusinessCertificates conversion as
            // business ones.
            governmentCertificateDataList = certificateDataService.getBusinessCertificates(accessToken,
                    password,
                    phoneNumber,
                    userId, governmentSignCertificates);
            List<Integer> governmentCertList = new ArrayList<>();
            for (BusinessCertificateData governmentCertificateData : governmentCertificateDataList) {
                governmentCertList.add(governmentCertificateData.getCertCode());
                response.setGovernmentCertTypeCode(governmentCertList);
            }
        }
        FlowPane flowPaneForAccordion = new FlowPane();
        // Equal minimum and maximum heights fix the area at 300 pixels, whatever the number of
        // entries.
        flowPaneForAccordion.setMaxHeight(300);
        flowPaneForAccordion.setMinHeight(300);
        flowPaneForAccordion.setPrefWidth(700);

        Accordion certificatesAccordion = new Accordion();
        certificatesAccordion.prefWidthProperty().bind(flowPaneForAccordion.widthProperty());
        certificatesAccordion.getStyleClass().add("dialog-accordion");

        String personalCN = personalCertificateData.getPersonCN();
        ListView listViewPersonalCert = new ListView();
        // A height of 38 pixels fits one row, and the personal list always holds exactly one
        // label.
        listViewPersonalCert.setPrefHeight(38);
        listViewPersonalCert.setPrefWidth(650);

        Label personalCertData = new Label(personalCN);
        personalCertData.setPrefHeight(30);
        personalCertData.getStyleClass().add("accordion-tab-pane-input");
        listViewPersonalCert.getItems().add(personalCertData);
        response.setListViewPersonalCert(listViewPersonalCert);

        ListView listViewBusinessCerts = new ListView();
        listViewBusinessCerts.setPrefWidth(650);
        listViewBusinessCerts.setStyle("-fx-border-color: transparent");

        ListView listViewGovernmentCerts = new ListView();
        listViewGovernmentCerts.setPrefWidth(650);
        listViewGovernmentCerts.setStyle("-fx-border-color: transparent");

        if (businessCertificateDataList != null) {
            // The business list has a fixed height of 250, and the ListView scrolls when its
            // entries need more.
            listViewBusinessCerts.setPrefHeight(250);
            for (BusinessCertificateData businessCertificateData : businessCertificateDataList) {
                Label businessCertData = new Label(businessCertificateData.getBusinessCertValue());
                businessCertData.setPrefHeight(20);
                businessCertData.getStyleClass().add("accordion-tab-pane-input");
                listViewBusinessCerts.getItems().add(businessCertData);
                response.setListViewBusinessCerts(listViewBusinessCerts);
            }
        }

        if (governmentCertificateDataList != null) {
            // The height grows by 38 pixels per certificate: three certificates give 114 pixels.
            listViewGovernmentCerts.setPrefHeight(governmentCertificateDataList.size() * 38);
            for (BusinessCertificateData governmentCertificateData : governmentCertificateDataList) {
                Label governmentCertData = new Label(governmentCertificateData.getBusinessCertValue());
                governmentCertData.setPrefHeight(30);
                governmentCertData.getStyleClass().add("accordion-tab-pane-input");
                listViewGovernmentCerts.getItems().add(governmentCertData);
                response.setListViewGovernmentCerts(listViewGovernmentCerts);
            }
        }

        SimpleStringProperty personalProperty = new SimpleStringProperty();
        // The pane titles below take getValue once, so they are plain strings and do not follow
        // later language changes the way bound labels do.
        personalProperty.bind(localizedBinding.createStringBinding("personal"));

        SimpleStringProperty businessProperty = new SimpleStringProperty();
        businessProperty.bind(localizedBinding.createStringBinding("business"));

        SimpleStringProperty governmentProperty = new SimpleStringProperty();
        governmentProperty.bind(localizedBinding.createStringBinding("government"));

        TitledPane personalCertificate = new TitledPane(personalProperty.getValue(), listViewPersonalCert);

        TitledPane businessCertificates = new TitledPane(businessProperty.getValue(), listViewBusinessCerts);

        TitledPane governmentCertificates = new TitledPane(governmentProperty.getValue(), listViewGovernmentCerts);

        // The personal pane is always added. The business and government panes are added only when
        // their certificate list is non-empty, matching the null checks that decided whether their
        // list views were filled.
        certificatesAccordion.getPanes().add(personalCertificate);

        if (businessSignCertificates.size() != 0) {
            certificatesAccordion.getPanes().add(businessCertificates);
        }

        if (governmentSignCertificates.size() != 0) {
            certificatesAccordion.getPanes().add(governmentCertificates);
        }

        flowPaneForAccordion.getChildren().add(certificatesAccordion);

        response.setFlowPane(flowPaneForAccordion);

        // Prints the response to standard output using its toString.
        System.out.println("ShowCertificatesDialogResponse: " + response);
        return response;

    }

}
