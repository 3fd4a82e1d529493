/*
 * Backs the main FXML view. The constructor loads the saved configuration, and initialize then
 * binds the start-type combo box and the action text field two-way to that ConfigModel. The start
 * button writes the model back to disk. The start and exit buttons stay disabled while the action
 * text is empty, and both cancel and exit end the JVM.
 */
package de.sollevio.ldmsstarter.ui;

import de.sollevio.ldmsstarter.config.ConfigController;
import de.sollevio.ldmsstarter.config.ConfigModel;

import java.io.IOException;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

public class MainViewController {

    private static final String INFO = "LDMSStarter Version 1.0.0\n\n" +
            "Parameter:\n/start => LDMS-Anwendung starten\n" +
            "/kill => LDMS-Anwendung beenden";

    ObservableList<String> options =
            FXCollections.observableArrayList(
                    "Java Web Start (JNLP)",
                    "Programmaufruf",
                    "Webaufruf (URL)");
    private ConfigModel configModel;

    @FXML
    Button buttonSave;
    @FXML
    Button buttonLdmsStart;
    @FXML
    Button buttonLdmsExit;
    @FXML
    ComboBox comboBoxStarttype;
    @FXML
    TextField textfieldAction;
    @FXML
    TextArea textArealInfo;


    /**
     * FXMLLoader creates this controller while loading the view, so loadConfig's confirmation
     * dialog appears before the main window. An IOException falls back to default settings.
     */
    public MainViewController() {
        try {
            configModel = ConfigController.loadConfig();
        } catch (IOException e) {
            configModel = new ConfigModel();
        }
    }


    @FXML
    public void initialize() {
        comboBoxStarttype.setItems(options);
        // The binding that follows copies the model's action type into the combo box, replacing
        // this first-item selection with the loaded value.
        comboBoxStarttype.getSelectionModel().select(0);
        comboBoxStarttype.valueProperty().bindBidirectional(configModel.actionTypeProperty());

        // The listener is added before the binding, so the URL that the binding copies in from the
        // model already triggers setUiState.
        textfieldAction.textProperty().addListener(this::textfieldActionChanged);
        textfieldAction.textProperty().bindBidirectional(configModel.actionUrlProperty());

        textArealInfo.setText(INFO);

        setUiState();
    }

    @FXML
    protected void buttonCancelPressed() {
        System.exit(0);
    }

    @FXML
    protected void buttonLdmsStartPressed() {
        try {
            ConfigController.saveConfig(configModel);
        } catch (IOException e) {
            new Alert(Alert.AlertType.ERROR, e.getMessage()).showAndWait();
        }
    }

    @FXML
    protected void buttonLdmsExitPressed() {
        System.exit(0);
    }


    protected void textfieldActionChanged(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        setUiState();
    }


    private void setUiState() {
        // Both buttons follow the same rule: typing a single character enables them, and clearing
        // the field disables them again.
        buttonLdmsStart.setDisable(textfieldAction.getText().isEmpty());
        buttonLdmsExit.setDisable(textfieldAction.getText().isEmpty());
    }
}
