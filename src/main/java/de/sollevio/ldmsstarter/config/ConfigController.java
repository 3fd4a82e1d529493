package de.sollevio.ldmsstarter.config;

import de.sollevio.ldmsstarter.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class ConfigController {

    private static final String CONFIGFILE = "ldmsstarter.config";

    /**
     * Parent of the code source location, which is the folder holding the jar when run from one.
     */
    private static String getCurrentPath() {
        File jarFile = new File(URI.create(Main.class.getProtectionDomain().getCodeSource().getLocation().toString()));
        return jarFile.getParent();
    }

    /**
     * The config file sits next to the jar rather than in the working directory.
     */
    private static String getConfigFile() {
        return  getCurrentPath() + "/" + CONFIGFILE;
    }

    public static void saveConfig(ConfigModel configModel) throws IOException {
        DumperOptions options = new DumperOptions();
        // Block style writes one property per line instead of inline braces.
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setPrettyFlow(true);
        Yaml yaml = new Yaml(options);
        // The dump carries a class tag for ConfigModel, which lets loadConfig cast the loaded
        // result.
        String output = yaml.dump(configModel);

        // Replaces any existing config file in full.
        FileOutputStream outputStream = new FileOutputStream(getConfigFile());
        // Encoded as UTF-8, the charset loadConfig reads, whatever the platform default is.
        outputStream.write(output.getBytes(StandardCharsets.UTF_8));
        outputStream.close();
    }

    public static ConfigModel loadConfig() throws IOException {
        // Shows the path of the config file and loads it only when the user answers Yes
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, getConfigFile(), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        ButtonType answer = alert.showAndWait().orElse(ButtonType.CANCEL);

        // Any other answer or a missing file yields defaults instead of an exception.
        if (answer != ButtonType.YES || Files.notExists(Paths.get(getConfigFile()))) {
            return new ConfigModel();
        }

        try (InputStream input = new FileInputStream(new File(getConfigFile()))) {
            Yaml yaml = new Yaml();
            ConfigModel configModel = yaml.load(input);

            // An empty file loads as null and yields defaults as well.
            return configModel != null ? configModel : new ConfigModel();
        }
    }
}
