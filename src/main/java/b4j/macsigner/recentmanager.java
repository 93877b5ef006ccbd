package b4j.macsigner;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

//B4J=true
public class recentmanager extends B4AClass.ImplB4AClass{
/**
 * The folder where the main page keeps settings.json. It stays empty until _initialize runs, so
 * the page must initialize this object before it loads settings.
 */
public String _applicationsupportfolder = "";
// The program's data folder under the user's home, created when missing.
public String  _initialize(BA _ba) throws Exception{
ba = _ba;
_applicationsupportfolder = anywheresoftware.b4a.keywords.Common.File.Combine(System.getProperty("user.home"),"Library/Application Support/b4j.macsigner");
anywheresoftware.b4a.keywords.Common.File.MakeDir(_applicationsupportfolder,"");
return "";
}
}
