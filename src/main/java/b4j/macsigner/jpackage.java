/*
 * Builds a macOS app image from a built jar by running the JDK jpackage tool. Package first reads
 * the module and main class from temp/build/run.command beside the jar, then recreates a package
 * folder there. It assembles jpackage arguments (name, module, first .icns icon, optional VMArgs,
 * identifier, module java options, runtime image, destination) and runs the process through the
 * main page's _runprocess. It resolves to True only when that process exits with code 0.
 * _initialize must run first so that ba, htSubs and the globals are set.
 */
package b4j.macsigner;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;

public class jpackage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static and shared by every instance: filled by reflection on the first initialization, then
     * handed to each later instance's ba.
     */
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        // A new FxBA is only built once per instance, but class_globals runs on every call, so
        // re-initializing resets _packagefolder.
        if (ba == null) {
            ba = new FxBA("b4j.macsigner", "b4j.macsigner.jpackage", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", b4j.macsigner.jpackage.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
	}

 public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Relative folder name, used both as the build folder under the jar folder and as the jpackage
 * --dest value.
 */
public String _packagefolder = "";
public b4j.example.dateutils _dateutils = null;
public b4j.example.cssutils _cssutils = null;
public b4j.macsigner.main _main = null;
public b4j.macsigner.b4xpages _b4xpages = null;
public b4j.macsigner.b4xcollections _b4xcollections = null;
public b4j.macsigner.xuiviewsutils _xuiviewsutils = null;
public String  _class_globals() throws Exception{
_packagefolder = "package";
return "";
}
/**
 * Returns {module, main class, package}, or an empty array after logging when run.command is
 * missing or unparsable; callers test for length 0.
 */
public String[]  _findmoduleclassandpackage(String _jarfolder) throws Exception{
String _exportfile = "";
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _m = null;
String _classname = "";
_exportfile = "/temp/build/run.command";
if (anywheresoftware.b4a.keywords.Common.File.Exists(_jarfolder,_exportfile)==anywheresoftware.b4a.keywords.Common.False) { 
_b4xpages._mainpage()._mylog("run.command not found.");
if (true) return new String[0];
 };
_m = new anywheresoftware.b4a.keywords.Regex.MatcherWrapper();
// MULTILINE lets $ match at each line end, so the -m option must close its line; for "-m
// app/b4j.example.main" group 1 is "app" and group 2 is "b4j.example.main".
_m = anywheresoftware.b4a.keywords.Common.Regex.Matcher2("-m (\\w+)/([\\w\\.]+)$",anywheresoftware.b4a.keywords.Common.Regex.MULTILINE,anywheresoftware.b4a.keywords.Common.File.ReadString(_jarfolder,_exportfile));
if (_m.Find()==anywheresoftware.b4a.keywords.Common.False) { 
_b4xpages._mainpage()._mylog("Error parsing run.command");
if (true) return new String[0];
 };
// The package part is everything before the last dot, so "b4j.example.main" yields "b4j.example".
_classname = _m.Group(2);
// module name, main class and the main class's package
return new String[]{_m.Group(1),_classname,_classname.substring((int) (0),_classname.lastIndexOf("."))};
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Runs the state machine synchronously up to its first wait, then returns a wrapper the caller can
 * wait on for the Boolean result.
 */
public Common.ResumableSubWrapper  _package(String _jarfile,String _appname,anywheresoftware.b4a.objects.collections.Map _packagerjson) throws Exception{
ResumableSub_Package rsub = new ResumableSub_Package(this,_jarfile,_appname,_packagerjson);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Locals live in fields so their values survive between resume calls.
 */
public static class ResumableSub_Package extends BA.ResumableSub {
public ResumableSub_Package(b4j.macsigner.jpackage parent,String _jarfile,String _appname,anywheresoftware.b4a.objects.collections.Map _packagerjson) {
this.parent = parent;
this._jarfile = _jarfile;
this._appname = _appname;
this._packagerjson = _packagerjson;
}
b4j.macsigner.jpackage parent;
String _jarfile;
String _appname;
anywheresoftware.b4a.objects.collections.Map _packagerjson;
b4j.macsigner.b4xmainpage _mp = null;
String _jarfolder = "";
String _buildfolder = "";
String[] _moduleclasspackage = null;
String _jpackage = "";
anywheresoftware.b4a.objects.collections.List _args = null;
/**
 * Loop position is kept in fields; state 20 tests the index, 11 to 15 run the body, 21 increments,
 * and 16 follows the loop.
 */
anywheresoftware.b4a.BA.IterableList group21;
int index21;
int groupLen21;
String _f = "";
b4j.macsigner.packager._runprocessresult _result = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // state machine of the resumable sub; it suspends at the Wait For and continues in state 22
    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
_mp = parent._b4xpages._mainpage();
_jarfolder = anywheresoftware.b4a.keywords.Common.File.GetFileParent(_jarfile);
_buildfolder = anywheresoftware.b4a.keywords.Common.File.Combine(_jarfolder,parent._packagefolder);
if (true) break;

case 1:
this.state = 4;
// An existing build folder is deleted whole before MakeDir, so each run starts from an empty
// folder.
if (anywheresoftware.b4a.keywords.Common.File.Exists(_buildfolder,"")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._b4xpages._mainpage()._recursivedelete(anywheresoftware.b4a.keywords.Common.File.Combine(_buildfolder,""));
 if (true) break;

case 4:
this.state = 5;
;
anywheresoftware.b4a.keywords.Common.File.MakeDir(_buildfolder,"");
_moduleclasspackage = parent._findmoduleclassandpackage(_jarfolder);
if (true) break;

case 5:
this.state = 8;
// A failed parse ends the sub with False before jpackage is ever started.
if (_moduleclasspackage.length==0) { 
this.state = 7;
}if (true) break;

case 7:
this.state = 8;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, anywheresoftware.b4a.keywords.Common.False);
return;

case 8:
this.state = 9;
_jpackage = anywheresoftware.b4a.keywords.Common.File.Combine(parent._b4xpages._mainpage()._txtjava._gettext(),"jpackage");
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
// With appname MyApp this gives -n MyApp --type app-image -m app/b4j.example.main.
_args.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("-n"),(Object)(_appname),(Object)("--type"),(Object)("app-image"),(Object)("-m"),(Object)(_moduleclasspackage[(int) (0)]+"/"+_moduleclasspackage[(int) (1)])}));
if (true) break;

case 9:
this.state = 16;
group21 = anywheresoftware.b4a.keywords.Common.File.ListFiles(_jarfolder);
index21 = 0;
groupLen21 = group21.getSize();
this.state = 20;
if (true) break;

case 11:
this.state = 12;

case 12:
this.state = 15;
// Only names ending in .icns qualify; jumping to state 16 stops the scan at the first one.
if (_f.endsWith(".icns")) { 
this.state = 14;
}if (true) break;

case 14:
this.state = 15;
_args.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("--icon"),(Object)(_f)}));
// only the first icon file is used, leave the loop
this.state = 16;
 if (true) break;

case 15:
this.state = 21;
;
 if (true) break;

case 16:
this.state = 19;
// VMArgs is optional; when present its value is passed unchanged as one --java-options entry.
if (_packagerjson.ContainsKey((Object)("VMArgs"))) { 
this.state = 18;
}
if (true) break;

case 18:
this.state = 19;
_args.Add((Object)("--java-options"));
_args.Add(_packagerjson.Get((Object)("VMArgs")));
 if (true) break;

case 19:
this.state = -1;
_args.Add((Object)("--mac-package-identifier"));
_args.Add((Object)(_moduleclasspackage[(int) (2)]));
_args.Add((Object)("--java-options"));
// The whole file content becomes a single --java-options value; ReadString fails if the file does
// not exist.
_args.Add((Object)(anywheresoftware.b4a.keywords.Common.File.ReadString(_jarfolder,"temp/build/bin/release_java_modules.txt")));
_args.Add((Object)("--runtime-image"));
_args.Add((Object)("temp/build"));
_args.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("--dest"),(Object)(parent._packagefolder)}));
// Wait For registers for the "complete" event before returning; state 22 is set next, so the later
// resume continues there with the event data in result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(_mp._runprocess(_jpackage,_jarfolder,_args)));
this.state = 22;
return;
case 22:
this.state = -1;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
;
// The sub's Boolean result is True only for exit code 0.
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _result.ExitCode==0);
return;

case 20:
this.state = 16;
if (index21 < groupLen21) {
this.state = 11;
_f = BA.ObjectToString(group21.Get(index21));}
if (true) break;

case 21:
this.state = 20;
index21++;
if (true) break;
}
}
}
}

public void  _complete(b4j.macsigner.packager._runprocessresult _result) throws Exception{
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender and always reports SubNotFound, so no sub is dispatched through this path.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
