// Stand-in for the B4X B4XPagesManager class: creates and registers the main page, shows it in the
// form's root, and hands each form event on to the page's like-named B4XPage_ sub where it has one.
package b4j.macsigner;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.NodeWrapper;

public class b4xpagesmanager {
	public b4xmainpage _mainpage;

	public String _initialize(BA _ba, Form _form) throws Exception {
		b4xpages._delegate = this;
		_mainpage = new b4xmainpage();
		_mainpage._initialize(_ba);
		// Only B4XPage_Created is raised here; B4XPages also raises B4XPage_Appear once the page
		// is shown.
		_raise("b4xpage_created", AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _form.getRootPane()));
		return "";
	}

	private void _raise(String _event, Object... _params) {
		_mainpage.ba.raiseEvent(null, _event, _params);
	}

	public void _mainform_closed() throws Exception {
		_raise("b4xpage_closed");
	}

	public void _mainform_closerequest(NodeWrapper.ConcreteEventWrapper _event) throws Exception {
		// What the page returns is ignored here, whereas B4XPages waits for B4XPage_CloseRequest's
		// Boolean and keeps the form open on False.
		_raise("b4xpage_closerequest", _event);
	}

	public void _mainform_focuschanged(boolean _hasfocus) throws Exception {
		_raise("b4xpage_focuschanged", _hasfocus);
	}

	public void _mainform_iconifiedchanged(boolean _iconified) throws Exception {
		_raise("b4xpage_iconifiedchanged", _iconified);
	}

	public void _mainform_resize(double _width, double _height) throws Exception {
		_raise("b4xpage_resize", _width, _height);
	}
}
