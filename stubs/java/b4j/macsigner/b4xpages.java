// Stand-in for the B4X B4XPages library module: the pages manager that handles the main form's
// events, and the main page it registered.
package b4j.macsigner;

public class b4xpages {
	public static b4xpagesmanager _delegate;

	public static String _process_globals() throws Exception {
		_delegate = null;
		return "";
	}

	public static b4xmainpage _mainpage() throws Exception {
		return _delegate._mainpage;
	}
}
