package solnotra.zpe.guifx;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
public class FXGUIMain extends javafx.application.Application {
    @Override
    public void start(javafx.stage.Stage stage) {
        throw new UnsupportedOperationException("not yet written");
    }
}
