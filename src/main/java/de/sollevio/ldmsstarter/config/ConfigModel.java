/*
 * Holds the two launcher settings, action type and action URL, as JavaFX string properties that
 * the UI binds to. The plain getters and setters let SnakeYAML dump and load the model as a bean.
 */
package de.sollevio.ldmsstarter.config;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ConfigModel {
    private StringProperty actionType;
    private StringProperty actionUrl;

    /**
     * The defaults are an empty URL and the first start-type option, so a fresh model leaves the
     * start and exit buttons disabled.
     */
    public ConfigModel() {
        actionUrlProperty().set("");
        actionTypeProperty().set("Java Web Start (JNLP)");
    }

    public void setActionType(String value) {
        actionTypeProperty().set(value);
    }
    public String getActionType() {
        return actionTypeProperty().get();
    }
    /**
     * The property is created lazily on first access, so the getter, the setter and any binding
     * never see a null property.
     */
    public StringProperty actionTypeProperty() {
        if (actionType == null) {
            actionType = new SimpleStringProperty(this, "actionType");
        }
        return actionType;
    }

    public void setActionUrl(String value) {
        actionUrlProperty().set(value);
    }
    public String getActionUrl() {
        return actionUrlProperty().get();
    }
    public StringProperty actionUrlProperty() {
        if (actionUrl == null) {
            actionUrl = new SimpleStringProperty(this, "actionUrl");
        }
        return actionUrl;
    }
}
