/*
 * Runs the macOS notarization command-line tools through xcrun as resumable subs. Each sub builds
 * an argument list and starts the process through the main page's _runprocess or _runprocess2. It
 * then waits for the "complete" event that carries a _runprocessresult, writes the output to the
 * log through main._mylog, and returns true only when the exit code is 0. _initialize must be
 * called first: it creates the BA, runs the class globals, and only then points _mp at the live
 * main page. _addcredentials appends the credential flags that the notarytool calls share.
 */
package b4j.macsigner;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;

import java.lang.reflect.Method;
import java.util.HashMap;

//B4J=true
public class notarize extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table is loaded once per class and then reused by every instance's BA.
     */
    public static HashMap<String, Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        // The BA is created only on the first call, so calling _initialize again keeps the same
        // context.
        if (ba == null) {
            ba = new FxBA("b4j.macsigner", "b4j.macsigner.notarize", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
			   this.getClass().getMethod("_class_globals", b4j.macsigner.notarize.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
	}

 public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * This is the main page that owns _runprocess, _runprocess2, _jpackage1 and _recentmanager; every
 * step below goes through it.
 */
public b4j.macsigner.b4xmainpage _mp = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public b4j.example.dateutils _dateutils = null;
public b4j.example.cssutils _cssutils = null;
public b4j.macsigner.main _main = null;
public b4j.macsigner.b4xpages _b4xpages = null;
public b4j.macsigner.b4xcollections _b4xcollections = null;
public b4j.macsigner.xuiviewsutils _xuiviewsutils = null;

/**
 * Appends three flag/value pairs in order. For example, a list holding [notarytool, submit]
 * becomes [notarytool, submit, --apple-id, id, --password, pw, --team-id, team]. Callers pass
 * their provider value as the team id.
 */
public String  _addcredentials(anywheresoftware.b4a.objects.collections.List _args,String _apple_id,String _password,String _team_id) throws Exception{
_args.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("--apple-id"),(Object)(_apple_id),(Object)("--password"),(Object)(_password),(Object)("--team-id"),(Object)(_team_id)}));
return "";
}
// Target of the "complete" Wait For events; the result is delivered to the waiting sub.
public void  _complete(b4j.macsigner.packager._runprocessresult _res) throws Exception{
}
/**
 * This first gives _mp a new b4xmainpage. _initialize replaces it right after with the page held
 * by b4xpages.
 */
public String  _class_globals() throws Exception{
_mp = new b4j.macsigner.b4xmainpage();
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
// This must come after innerInitialize, because the class-globals step would otherwise overwrite
// _mp with a new, unrelated page.
_mp = _b4xpages._mainpage();
return "";
}
/**
 * The first resume runs synchronously up to the WaitFor. The caller gets the wrapper at once and
 * the Boolean result arrives when the sub returns.
 */
public Common.ResumableSubWrapper  _listteams(String _username,String _password) throws Exception{
ResumableSub_ListTeams rsub = new ResumableSub_ListTeams(this,_username,_password);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_ListTeams extends BA.ResumableSub {
public ResumableSub_ListTeams(b4j.macsigner.notarize parent,String _username,String _password) {
this.parent = parent;
this._username = _username;
this._password = _password;
}
b4j.macsigner.notarize parent;
String _username;
String _password;
/**
 * This field holds the process result across states, since each resume re-enters the switch with
 * only the state number kept.
 */
b4j.macsigner.packager._runprocessresult _result = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            // This state is reached only if the sub is resumed after it has finished, and then it
            // returns null.
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
// Runs "xcrun altool --list-providers -u user -p password" in the recent manager's
// application-support folder. State 9 then takes the result from result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._mp._runprocess("xcrun",parent._mp._recentmanager._applicationsupportfolder,anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("altool"),(Object)("--list-providers"),(Object)("-u"),(Object)(_username),(Object)("-p"),(Object)(_password)}))));
this.state = 9;
return;
case 9:
this.state = 1;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 1:
this.state = 8;
// On a nonzero exit the sub goes straight to state 8 and returns false without writing any output
// to the log.
if (_result.ExitCode==0) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 7;
// StdErr is logged first, with a trailing newline, only if it is non-empty; StdOut is always
// logged after it on success.
if (_result.StdErr.length()>0) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._main._mylog(_result.StdErr +"\n");
if (true) break;

case 7:
this.state = 8;
parent._main._mylog(_result.StdOut);
if (true) break;

case 8:
this.state = -1;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _result.ExitCode==0);
return;
}
}

}
}
public Common.ResumableSubWrapper  _notarizeapp(String _packagefolder,String _appname,String _username,String _password,String _provider) throws Exception{
ResumableSub_NotarizeApp rsub = new ResumableSub_NotarizeApp(this,_packagefolder,_appname,_username,_password,_provider);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_NotarizeApp extends BA.ResumableSub {
public ResumableSub_NotarizeApp(b4j.macsigner.notarize parent,String _packagefolder,String _appname,String _username,String _password,String _provider) {
this.parent = parent;
this._packagefolder = _packagefolder;
this._appname = _appname;
this._username = _username;
this._password = _password;
this._provider = _provider;
}
b4j.macsigner.notarize parent;
String _packagefolder;
String _appname;
String _username;
String _password;
String _provider;
String _zipfile = "";
String[] _packageinfo = null;
anywheresoftware.b4a.objects.collections.List _args = null;
b4j.macsigner.packager._runprocessresult _result = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
// For example, folder "/out/build" with app name "MyApp" gives "/out/build/MyApp.zip".
_zipfile = anywheresoftware.b4a.keywords.Common.File.Combine(_packagefolder,_appname+".zip");
if (true) break;

case 1:
this.state = 4;
// If the zip is missing, the sub logs the path and returns False before any process is started.
if (!anywheresoftware.b4a.keywords.Common.File.Exists(_zipfile,"")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._mp._mylog("File not found: "+_zipfile);
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, anywheresoftware.b4a.keywords.Common.False);
return;

case 4:
this.state = 5;
// The lookup runs on the parent of the package folder. An empty array makes the sub return False
// without a log line.
_packageinfo = parent._mp._jpackage1._findmoduleclassandpackage(anywheresoftware.b4a.keywords.Common.File.GetFileParent(_packagefolder));
if (true) break;

case 5:
this.state = 10;
if (_packageinfo.length==0) { 
this.state = 7;
}if (true) break;

case 7:
this.state = 10;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, anywheresoftware.b4a.keywords.Common.False);
return;

case 10:
this.state = 11;
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("notarytool"),(Object)("submit")}));
parent._addcredentials(_args,_username,_password,_provider);
// The zip path goes after the credentials, giving "xcrun notarytool submit --apple-id … --team-id
// … <zip>", run in the package folder.
_args.Add((Object)(_zipfile));
// The timeout passed next works out to 20 × TicksPerMinute = 20 × 60000 = 1,200,000 ms, which fits
// the int cast.
parent._main._mylog("Uploading package to Apple server. This step can take several minutes...");
// The upload may take long, so the process timeout is 20 minutes.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._mp._runprocess2("xcrun",_packagefolder,_args,(int) (20*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute))));
this.state = 15;
return;
case 15:
this.state = 11;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 11:
this.state = 14;
// Only a zero exit code logs StdOut. On failure the sub returns false and writes no process
// output.
if (_result.ExitCode==0) { 
this.state = 13;
}if (true) break;

case 13:
this.state = 14;
parent._main._mylog(_result.StdOut);
if (true) break;

case 14:
this.state = -1;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _result.ExitCode==0);
return;
}
}

}
}
public Common.ResumableSubWrapper  _requestinfo(String _ticket,String _username,String _password,String _provider,String _action) throws Exception{
ResumableSub_RequestInfo rsub = new ResumableSub_RequestInfo(this,_ticket,_username,_password,_provider,_action);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_RequestInfo extends BA.ResumableSub {
public ResumableSub_RequestInfo(b4j.macsigner.notarize parent,String _ticket,String _username,String _password,String _provider,String _action) {
this.parent = parent;
this._ticket = _ticket;
this._username = _username;
this._password = _password;
this._provider = _provider;
this._action = _action;
}
b4j.macsigner.notarize parent;
String _ticket;
String _username;
String _password;
String _provider;
String _action;
anywheresoftware.b4a.objects.collections.List _args = null;
b4j.macsigner.packager._runprocessresult _result = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
// The caller chooses the notarytool subcommand in _action and puts the ticket right after it, so
// the command is "xcrun notarytool <action> <ticket>" followed by the credential flags.
_args.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("notarytool"),(Object)(_action),(Object)(_ticket)}));
parent._addcredentials(_args,_username,_password,_provider);
// This call runs in the application folder rather than a package folder, because it only queries
// by ticket.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._mp._runprocess("xcrun",anywheresoftware.b4a.keywords.Common.File.getDirApp(),_args)));
this.state = 5;
return;
case 5:
this.state = 1;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 1:
this.state = 4;
if (_result.ExitCode==0) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._main._mylog(_result.StdOut);
if (true) break;

case 4:
this.state = -1;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _result.ExitCode==0);
return;
}
}

}
}
public Common.ResumableSubWrapper  _staple(String _packagefolder,String _appname) throws Exception{
ResumableSub_Staple rsub = new ResumableSub_Staple(this,_packagefolder,_appname);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_Staple extends BA.ResumableSub {
public ResumableSub_Staple(b4j.macsigner.notarize parent,String _packagefolder,String _appname) {
this.parent = parent;
this._packagefolder = _packagefolder;
this._appname = _appname;
}
b4j.macsigner.notarize parent;
String _packagefolder;
String _appname;
b4j.macsigner.packager._runprocessresult _result = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
// Runs "xcrun stapler staple <appname>.app" in the package folder, so the .app bundle must sit
// directly in that folder.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._mp._runprocess("xcrun",_packagefolder,anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("stapler"),(Object)("staple"),(Object)(_appname+".app")}))));
this.state = 5;
return;
case 5:
this.state = 1;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 1:
this.state = 4;
// As in the other subs, only success logs StdOut, and the Boolean returned is ExitCode == 0.
if (_result.ExitCode==0) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._main._mylog(_result.StdOut);
if (true) break;

case 4:
this.state = -1;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _result.ExitCode==0);
return;
}
}

}
}
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
// This stores the sender and then reports SubNotFound for every sub name, so this method itself
// never runs any sub.
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
