package de.sollevio.ldmsstarter.config;

import de.sollevio.ldmsstarter.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
        File jarFile = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().getPath());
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
        // Encoded with the platform default charset.
        byte[] strToBytes = output.getBytes();
        outputStream.write(strToBytes);
        outputStream.close();
    }

    public static ConfigModel loadConfig() throws FileNotFoundException {
        // Shows the path of the config file before loading it
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, getConfigFile(), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        alert.showAndWait();

        // A missing file yields defaults instead of an exception.
        if (Files.notExists(Paths.get(getConfigFile()))) {
            return new ConfigModel();
        }

        InputStream input = new FileInputStream(new File(getConfigFile()));
        Yaml yaml = new Yaml();
        ConfigModel configModel = (ConfigModel) yaml.load(input);

        return configModel;
    }
}
