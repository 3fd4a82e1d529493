/*
 * Starts the real application on the JavaFX thread and checks its window, its controls and the
 * config file kept beside the classes. The toolkit starts once for the class. Each test builds a
 * fresh stage through start(), which queues a runnable before calling Main.start so that a dialog
 * pane shown during start is answered with YES and its text recorded. onFx carries the
 * state-changing steps onto the FX thread and waits for them. closeAndClean closes the stage and
 * deletes the config file, so each test begins with defaults.
 */
package de.sollevio.ldmsstarter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the real Main.start, view and controllers on the JavaFX thread.
 */
class MainTest {

    /** Where ConfigController keeps the file when run from target/classes. */
    private static final Path CONFIG = Path.of("target", "ldmsstarter.config").toAbsolutePath();

    /**
     * Content text of the dialog that start() answered; stays null if no dialog pane was found.
     */
    private String dialogText;
    /**
     * Stage of the current test, set by start() and closed by closeAndClean.
     */
    private Stage stage;

    @BeforeAll
    static void startToolkit() {
        // Platform.startup may run only once per JVM, so it sits in a static BeforeAll; the tests
        // create their own stages.
        Platform.startup(() -> {});
        // Without this, closing the last stage in one test would end the toolkit, and later onFx
        // calls would fail.
        Platform.setImplicitExit(false);
    }

    @AfterEach
    void closeAndClean() throws Exception {
        // Null when a test never called start, as in the folder-with-space test.
        if (stage != null) {
            onFx(() -> { stage.close(); return null; });
        }
        // Removes any file that a save or the test itself wrote, so the next test starts from
        // defaults.
        Files.deleteIfExists(CONFIG);
    }

    /**
     * Must not be called on the FX thread, since get would wait for a task queued behind itself;
     * failures in call surface from get, and a hang ends after 30 seconds.
     */
    private static <T> T onFx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    /** Starts the program; the posted runnable answers the path dialog inside its nested loop. */
    private Scene start() throws Exception {
        stage = onFx(() -> {
            // Queued before Main.start, so it runs only once start yields the thread, as inside a
            // blocking dialog's nested loop; the window list is copied because firing YES closes a
            // window.
            Platform.runLater(() -> {
                for (Window window : List.copyOf(Window.getWindows())) {
                    // Windows whose scene has no dialog pane are skipped.
                    if (window.getScene().lookup(".dialog-pane") instanceof DialogPane pane) {
                        dialogText = pane.getContentText();
                        ((Button) pane.lookupButton(ButtonType.YES)).fire();
                    }
                }
            });
            Stage newStage = new Stage();
            new Main().start(newStage);
            return newStage;
        });
        return stage.getScene();
    }

    @SuppressWarnings("unchecked")
    private static ComboBox<String> combo(Scene scene) {
        return (ComboBox<String>) scene.lookup("#comboBoxStarttype");
    }

    private static TextField field(Scene scene) {
        return (TextField) scene.lookup("#textfieldAction");
    }

    @Test
    void startShowsPathDialogThenWindowWithDefaults() throws Exception {
        Scene scene = start();

        assertEquals(CONFIG.toString(), dialogText);
        assertTrue(stage.isShowing());
        assertEquals("LDMSStarter", stage.getTitle());
        assertEquals(600.0, scene.getWidth());
        assertEquals(400.0, scene.getHeight());
        assertFalse(stage.isResizable());
        // Order and wording of the three start types must match exactly, and the first is the
        // default.
        assertEquals(List.of("Java Web Start (JNLP)", "Programmaufruf", "Webaufruf (URL)"), combo(scene).getItems());
        assertEquals("Java Web Start (JNLP)", combo(scene).getValue());
        assertEquals("", field(scene).getText());
        assertTrue(((TextArea) scene.lookup("#textArealInfo")).getText().startsWith("LDMSStarter Version 1.0.0"));
    }

    @Test
    void startShowsConfigWrittenBeforehand() throws Exception {
        // YAML with a global tag naming the model class, followed by its two properties.
        Files.writeString(CONFIG, "!!de.sollevio.ldmsstarter.config.ConfigModel\n"
                + "actionType: Programmaufruf\nactionUrl: /opt/ldms/start.sh\n");

        Scene scene = start();

        assertEquals("Programmaufruf", combo(scene).getValue());
        assertEquals("/opt/ldms/start.sh", field(scene).getText());
    }

    @Test
    void startAndExitAreDisabledWhileActionIsEmpty() throws Exception {
        Scene scene = start();
        Button ldmsStart = (Button) scene.lookup("#buttonLdmsStart");
        Button ldmsExit = (Button) scene.lookup("#buttonLdmsExit");

        assertTrue(ldmsStart.isDisabled());
        assertTrue(ldmsExit.isDisabled());
        // onFx waits until setText and its listeners have run, so the disable state can be read
        // right after.
        onFx(() -> { field(scene).setText("https://ldms.test/start"); return null; });
        assertFalse(ldmsStart.isDisabled());
        assertFalse(ldmsExit.isDisabled());
        onFx(() -> { field(scene).setText(""); return null; });
        assertTrue(ldmsStart.isDisabled());
        assertTrue(ldmsExit.isDisabled());
    }

    @Test
    void saveWritesConfigThatNextStartShows() throws Exception {
        Scene scene = start();
        onFx(() -> {
            combo(scene).setValue("Webaufruf (URL)");
            // The non-ASCII character checks that the text survives the round trip through
            // Files.readString, which reads UTF-8.
            field(scene).setText("https://ldms.test/straße");
            ((Button) scene.lookup("#buttonSave")).fire();
            // Closed here so the second start() makes a new stage, which closeAndClean then
            // closes.
            stage.close();
            return null;
        });

        String saved = Files.readString(CONFIG);
        assertTrue(saved.contains("actionType: Webaufruf (URL)"), saved);
        assertTrue(saved.contains("actionUrl: https://ldms.test/straße"), saved);

        Scene next = start();
        assertEquals("Webaufruf (URL)", combo(next).getValue());
        assertEquals("https://ldms.test/straße", field(next).getText());
    }

    @Test
    void saveWritesBesideClassesInFolderWithSpace() throws Exception {
        // Going through the URI turns an encoded location such as %20 back into a real path.
        Path classes = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path copy = Path.of("target", "ldms dir", "classes").toAbsolutePath();
        // Any other class in the package would fail to load, because the loader below looks for it
        // only in the copy.
        for (String name : List.of("Main", "config/ConfigController", "config/ConfigModel")) {
            Path target = copy.resolve("de/sollevio/ldmsstarter/" + name + ".class");
            Files.createDirectories(target.getParent());
            Files.copy(classes.resolve("de/sollevio/ldmsstarter/" + name + ".class"), target, StandardCopyOption.REPLACE_EXISTING);
        }
        // Deleted so the check at the end proves that this run wrote the file.
        Files.deleteIfExists(copy.resolveSibling("ldmsstarter.config"));

        // Loads the program's classes from the copy first, so Main's code source lies in "ldms dir".
        try (URLClassLoader loader = new URLClassLoader(new URL[] {copy.toUri().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Takes the same per-name lock as the default loadClass, so one class is not
                // defined twice.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded == null && name.startsWith("de.sollevio.ldmsstarter.")) {
                        loaded = findClass(name);
                    }
                    return loaded != null ? loaded : super.loadClass(name, resolve);
                }
            }
        }) {
            Class<?> model = loader.loadClass("de.sollevio.ldmsstarter.config.ConfigModel");
            // Called by reflection because these classes come from the copy; saveConfig is static,
            // hence the null receiver, and it gets a default model.
            loader.loadClass("de.sollevio.ldmsstarter.config.ConfigController").getMethod("saveConfig", model)
                    .invoke(null, model.getConstructor().newInstance());
        }

        // Expected beside the copied classes folder, inside the directory whose name contains a
        // space.
        assertTrue(Files.exists(copy.resolveSibling("ldmsstarter.config")));
    }
}
