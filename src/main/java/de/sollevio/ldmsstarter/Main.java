/*
 * Loads the ui/MainView.fxml layout and shows it in a fixed-size window titled LDMSStarter. main
 * stores the arguments in a static field, then hands control to JavaFX, which calls start.
 */
package de.sollevio.ldmsstarter;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

    private static String[] arguments;

    @Override
    public void start(Stage primaryStage) throws Exception {
        // The path is relative to this class's package, so the view is looked up under
        // de/sollevio/ldmsstarter/ui.
        Parent root = FXMLLoader.load(getClass().getResource("ui/MainView.fxml"));
        primaryStage.setTitle("LDMSStarter");
        primaryStage.setScene(new Scene(root, 600.0, 400.0));
        primaryStage.setResizable(false);
        primaryStage.show();
    }


    public static void main(String[] args) {
        arguments = args;
        launch(args);
    }
}
