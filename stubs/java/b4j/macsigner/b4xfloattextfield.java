// Stand-in for the B4X B4XFloatTextField view: a JavaFX text field with its hint as prompt.
package b4j.macsigner;

import javafx.scene.control.TextField;

public class b4xfloattextfield {
	public final TextField _textfield = new TextField();

	public String _gettext() throws Exception {
		return _textfield.getText();
	}
}
