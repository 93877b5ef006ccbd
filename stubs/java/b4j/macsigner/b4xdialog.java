// Stand-in for the B4X B4XDialog class: a panel over the parent view with a button for each text
// that is not empty; completes with the XUI DialogResponse of the button pressed.
package b4j.macsigner;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Draws a plain JavaFX overlay with ordinary buttons, not B4XDialog's XUI-drawn dialog, and offers
 * only initialize, show and showcustom, without B4XDialog's title and styling members.
 */
public class b4xdialog extends B4AClass.ImplB4AClass {
	public B4XViewWrapper _parent;

	public String _initialize(BA _ba, B4XViewWrapper _parent) throws Exception {
		ba = _ba;
		this._parent = _parent;
		return "";
	}

	public Common.ResumableSubWrapper _show(String _text, String _yes, String _no, String _cancel) throws Exception {
		return _showcustom(new Label(_text), _yes, _no, _cancel);
	}

	public Common.ResumableSubWrapper _showcustom(Node _content, String _yes, String _no, String _cancel) throws Exception {
		final Pane parent = (Pane) _parent.getObject();
		final BA.ResumableSub rsub = new BA.ResumableSub() {
			public void resume(BA ba, Object[] result) {
			}
		};
		HBox buttons = new HBox(10);
		VBox box = new VBox(10, _content, buttons);
		box.setStyle("-fx-background-color: white; -fx-padding: 15; -fx-border-color: gray");
		box.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
		final StackPane overlay = new StackPane(box);
		overlay.setStyle("-fx-background-color: rgba(0,0,0,0.4)");
		AnchorPane.setTopAnchor(overlay, 0.0);
		AnchorPane.setBottomAnchor(overlay, 0.0);
		AnchorPane.setLeftAnchor(overlay, 0.0);
		AnchorPane.setRightAnchor(overlay, 0.0);
		String[] texts = {_yes, _no, _cancel};
		int[] responses = {B4XViewWrapper.XUI.DialogResponse_Positive, B4XViewWrapper.XUI.DialogResponse_Negative, B4XViewWrapper.XUI.DialogResponse_Cancel};
		for (int i = 0; i < 3; i++) {
			if (texts[i].length() == 0) continue;
			final int response = responses[i];
			Button b = new Button(texts[i]);
			b.setOnAction(e -> {
				parent.getChildren().remove(overlay);
				Common.ReturnFromResumableSub(rsub, response);
			});
			buttons.getChildren().add(b);
		}
		parent.getChildren().add(overlay);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}
}
