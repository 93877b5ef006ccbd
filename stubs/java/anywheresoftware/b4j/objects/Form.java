// Stand-in for the B4J runtime's Form: a JavaFX stage with an AnchorPane root whose events are
// raised as the mainform_* subs of the BA that initialized it.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class Form {
	private Stage stage;
	private AnchorPane root;

	public void initWithStage(final BA ba, Stage stage, double width, double height) {
		this.stage = stage;
		root = new AnchorPane();
		stage.setScene(new Scene(root, width, height));
		stage.setOnCloseRequest(e -> {
			NodeWrapper.ConcreteEventWrapper w = new NodeWrapper.ConcreteEventWrapper();
			w.setObject(e);
			ba.raiseEvent(this, "mainform_closerequest", w);
		});
		stage.setOnHidden(e -> ba.raiseEvent(this, "mainform_closed"));
		// Changes are raised later, so that none reaches main before its appstart has run.
		stage.focusedProperty().addListener((o, old, v) -> Platform.runLater(() -> ba.raiseEvent(this, "mainform_focuschanged", v)));
		stage.iconifiedProperty().addListener((o, old, v) -> Platform.runLater(() -> ba.raiseEvent(this, "mainform_iconifiedchanged", v)));
		root.widthProperty().addListener((o, old, v) -> Platform.runLater(() -> ba.raiseEvent(this, "mainform_resize", root.getWidth(), root.getHeight())));
		root.heightProperty().addListener((o, old, v) -> Platform.runLater(() -> ba.raiseEvent(this, "mainform_resize", root.getWidth(), root.getHeight())));
	}

	public AnchorPane getRootPane() {
		return root;
	}

	public void Show() {
		stage.show();
	}
}
