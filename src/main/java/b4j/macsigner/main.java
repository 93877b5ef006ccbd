/*
 * Starts the JavaFX application and hands control to the B4J runtime. The static initializer
 * builds the FxBA context and loads its subs. start() then runs the process-global setup once and
 * wraps the stage in a Form. It raises "appstart", whose handler shows that form and creates the
 * b4xpagesmanager. The five _mainform_* handlers pass window events to b4xpages._delegate, and
 * _mylog passes log lines to the main page, so these calls depend on the pages having been set up
 * in _appstart.
 */
package b4j.macsigner;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.NodeWrapper;

import b4j.example.cssutils;
import b4j.example.dateutils;

import javafx.application.Application;
import javafx.stage.Screen;
import javafx.stage.Stage;

//B4J=true
public class main extends Application {

	public static main mostCurrent;
	public static BA ba;
	public static Common __c;
	public static JFX _fx;
	public static Form _mainform;
	public static dateutils _dateutils;
	public static cssutils _cssutils;
	public static b4xpages _b4xpages;
	public static b4xcollections _b4xcollections;
	public static xuiviewsutils _xuiviewsutils;
	private static boolean processGlobalsRun;
	static {
		mostCurrent = new main();
		// The BA is created before loadHtSubs so that the subs of this class can be registered on
		// it.
		ba = new FxBA("b4j.macsigner", "b4j.macsigner.main", null);
		ba.loadHtSubs(main.class);
		// Only a BA whose class name ends in "ShellBA" gets the extra SHELL and CREATE events; a
		// normal FxBA skips them.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "b4j.macsigner.main", ba);
		}
		// Every module field starts as null here; _process_globals and _appstart give _fx and
		// _mainform real values later.
		__c = null;
		_fx = null;
		_mainform = null;
		_dateutils = null;
		_cssutils = null;
		_b4xpages = null;
		_b4xcollections = null;
		_xuiviewsutils = null;
	}
	
	public static Class<?> getObject() {
		return main.class;
	}

	public void start (final Stage stage) {
		try {
			// Turns off LCD sub-pixel text rendering before any node is drawn.
			System.setProperty("prism.lcdtext", "false");
			FxBA.application = this;
			Common.setDensity(Screen.getPrimary().getDpi());
			Common.LogDebug("Program started.");
			// This must run before appstart is raised, because _process_globals creates _fx and
			// _mainform, which the handler then relies on.
			initializeProcessGlobals();
			Form f = new Form();
			f.initWithStage(ba, stage, 1000, 1000);
			// The raw command-line arguments are passed to _appstart as a String array.
			ba.raiseEvent(null, "appstart", f, getParameters().getRaw().toArray(new String[0]));
		}
		catch (Throwable t) {
			// Any failure during startup is printed and the process exits with status 1 rather
			// than leaving an empty window.
			BA.printException(t, true);
			System.exit(1);
		}
	}
	public static void main(final String[] args) {
		launch(args);
	}
	public static String _appstart(anywheresoftware.b4j.objects.Form _form1,String[] _args) throws Exception{
// This replaces the placeholder Form made in _process_globals with the one bound to the real
// stage.
_mainform = _form1;
_mainform.Show();
new b4xpagesmanager()._initialize(ba,_mainform);
return "";
}
public static String  _mainform_closed() throws Exception{
mostCurrent._b4xpages._delegate._mainform_closed();
return "";
}
public static String  _mainform_closerequest(NodeWrapper.ConcreteEventWrapper _event) throws Exception{
mostCurrent._b4xpages._delegate._mainform_closerequest(_event);
return "";
}
public static String  _mainform_focuschanged(boolean _hasfocus) throws Exception{
mostCurrent._b4xpages._delegate._mainform_focuschanged(_hasfocus);
return "";
}
public static String  _mainform_iconifiedchanged(boolean _iconified) throws Exception{
mostCurrent._b4xpages._delegate._mainform_iconifiedchanged(_iconified);
return "";
}
public static String  _mainform_resize(double _width,double _height) throws Exception{
mostCurrent._b4xpages._delegate._mainform_resize(_width,_height);
return "";
}
public static String  _mylog(String _line) throws Exception{
mostCurrent._b4xpages._mainpage()._mylog(_line);
return "";
}

public static void initializeProcessGlobals() {
    // The flag is set before the module calls, so a second or nested call returns at once and
    // never reruns them.
    if (main.processGlobalsRun == false) {
	    main.processGlobalsRun = true;
		try {
dateutils._process_globals();
cssutils._process_globals();
		    		main._process_globals();
b4xpages._process_globals();
b4xcollections._process_globals();
xuiviewsutils._process_globals();
		
        } catch (Exception e) {
			// Checked exceptions are wrapped because this method declares none.
			throw new RuntimeException(e);
		}
    }
}public static String  _process_globals() throws Exception{
_fx = new JFX();
_mainform = new Form();
return "";
}
}
