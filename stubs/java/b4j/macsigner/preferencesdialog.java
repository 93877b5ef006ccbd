// Stand-in for the B4X PreferencesDialog class: a text field for each item of the JSON
// ({"Items": [{"Key": ..., "Title": ...}]}), filled from the map and written back to it on Ok.
package b4j.macsigner;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import org.json.JSONArray;
import org.json.JSONObject;

public class preferencesdialog extends B4AClass.ImplB4AClass {
	public b4xdialog _dialog = new b4xdialog();
	public String _title = "";
	public int _width;
	public JSONArray _items = new JSONArray();

	/**
	 * The height argument is ignored here, whereas PreferencesDialog uses it to size the dialog.
	 */
	public String _initialize(BA _ba, B4XViewWrapper _parent, String _title, int _width, int _height) throws Exception {
		ba = _ba;
		this._title = _title;
		this._width = _width;
		_dialog._initialize(_ba, _parent);
		return "";
	}

	public String _loadfromjson(String _json) throws Exception {
		_items = new JSONObject(_json).getJSONArray("Items");
		return "";
	}

	public Common.ResumableSubWrapper _showdialog(Map _data, String _ok, String _cancel) throws Exception {
		ResumableSub_ShowDialog rsub = new ResumableSub_ShowDialog(this, _data, _ok, _cancel);
		rsub.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}

	public static class ResumableSub_ShowDialog extends BA.ResumableSub {
		preferencesdialog parent;
		Map _data;
		String _ok;
		String _cancel;
		TextField[] _fields;
		int _result;

		public ResumableSub_ShowDialog(preferencesdialog parent, Map _data, String _ok, String _cancel) {
			this.parent = parent;
			this._data = _data;
			this._ok = _ok;
			this._cancel = _cancel;
		}

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			switch (state) {
			case 0:
				this.state = 1;
				GridPane grid = new GridPane();
				grid.setHgap(10);
				grid.setVgap(10);
				grid.setPrefWidth(parent._width);
				grid.add(new Label(parent._title), 0, 0, 2, 1);
				_fields = new TextField[parent._items.length()];
				for (int i = 0; i < _fields.length; i++) {
					JSONObject item = parent._items.getJSONObject(i);
					// Every item becomes a text field and its value is written back as a string,
					// whatever its Type, unlike PreferencesDialog, which also has switches,
					// options, numbers and other item types.
					_fields[i] = new TextField(BA.ObjectToString(_data.GetDefault(item.getString("Key"), "")));
					grid.addRow(i + 1, new Label(item.getString("Title")), _fields[i]);
				}
				Common.WaitFor("complete", ba, this, parent._dialog._showcustom(grid, _ok, "", _cancel));
				return;
			case 1:
				this.state = -1;
				_result = (Integer) result[0];
				if (_result == B4XViewWrapper.XUI.DialogResponse_Positive) {
					for (int i = 0; i < _fields.length; i++) _data.Put(parent._items.getJSONObject(i).getString("Key"), _fields[i].getText());
				}
				Common.ReturnFromResumableSub(this, _result);
				return;
			}
		}
	}
}
