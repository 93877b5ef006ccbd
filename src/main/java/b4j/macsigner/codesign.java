/*
 * Signs a macOS application bundle and packs it into a zip by running external command-line tools
 * one after another. Sign is the entry point: it checks the developer certificate, reads the
 * signing identity out of it, and rebuilds a dedicated keychain with the security tool, converting
 * the private key through openssl on the way. It then calls SignFiles, VerifySignature and Ditto
 * in that order and returns false at the first failed step. Each long-running step is a resumable
 * sub whose state machine waits for a "complete" result from _runprocess before it moves on.
 * SignFiles and VerifySignature share one file-discovery walk that differs only in its verify
 * flag, and the openssl legacy flag is instance state that a rejected openssl call switches off
 * for all later calls.
 */
package b4j.macsigner;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.FxBA;

import b4j.example.cssutils;
import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Needs _initialize before use: that runs the field defaults and then replaces the main page and
 * the set of file names to sign.
 */
public class codesign extends B4AClass.ImplB4AClass implements BA.SubDelegator{
	/**
	 * Sub lookup table, filled when the first instance initializes and then shared by every later
	 * instance.
	 */
	public static HashMap<String, Method> htSubs;
public Common __c = null;
/**
 * Name of the keychain that Sign deletes, recreates and passes to every security and codesign
 * call.
 */
public String _keychainuser = "";
/**
 * Certificate file name, relative to the keys folder, which Sign checks for, imports and parses
 * for the identity.
 */
public String _developercertificate = "";
public b4j.macsigner.b4xmainpage _mainpage = null;
/**
 * Starts as true in class_globals; ConvertNewSigningKeyToLegacy clears it when openssl rejects
 * -legacy, so every later call through _addlegacyifneeded on this instance leaves the option out.
 */
public boolean _openssllegacy = false;
/**
 * Exact file names, without a path, that are signed wherever they appear in the bundle, in
 * addition to dylib and .so files.
 */
public b4j.macsigner.b4xset _filesthatneedtobesigned = null;
public dateutils _dateutils = null;
public cssutils _cssutils = null;
public b4j.macsigner.main _main = null;
public b4j.macsigner.b4xpages _b4xpages = null;
public b4j.macsigner.b4xcollections _b4xcollections = null;
public b4j.macsigner.xuiviewsutils _xuiviewsutils = null;

private void innerInitialize(BA _ba) throws Exception {
// The runtime context is created only once per instance, so calling initialize again does not
// reload the sub table.
if (ba == null) {
ba = new FxBA("b4j.macsigner", "b4j.macsigner.codesign", this);
if (htSubs == null) {
ba.loadHtSubs(this.getClass());
htSubs = ba.htSubs;
}
ba.htSubs = htSubs;
}
if (BA.isShellModeRuntimeCheck(ba)) {
this.getClass().getMethod("_class_globals", b4j.macsigner.codesign.class).invoke(this, new Object[] {null});
} else {
// Runs _class_globals, which resets every field default, including _openssllegacy back to true.
ba.raiseEvent2(null, true, "class_globals", false);
}
}

// Appends "-legacy" to the openssl arguments when legacy mode is enabled.
public anywheresoftware.b4a.objects.collections.List _addlegacyifneeded(anywheresoftware.b4a.objects.collections.List _l) throws Exception{
anywheresoftware.b4a.objects.collections.List _l2 = null;
 if (_openssllegacy) { 
// Copies into a new list so the caller's list keeps its original arguments; when the flag is off,
// the same list instance comes back unchanged.
_l2 = new anywheresoftware.b4a.objects.collections.List();
_l2.Initialize();
_l2.AddAll(_l);
_l2.Add((Object)("-legacy"));
return _l2;
}else {
return _l;
}
 }
/**
 * _initialize overwrites _mainpage and the file-name set right after these defaults are applied.
 */
public String  _class_globals() throws Exception{
_keychainuser = "b4j2";
_developercertificate = "developerID_application.cer";
_mainpage = new b4j.macsigner.b4xmainpage();
_openssllegacy = __c.True;
_filesthatneedtobesigned = new b4j.macsigner.b4xset();
return "";
}
/**
 * Result is true when the key file is ready for the import step: either it already reports
 * KeyTripleDES or it was rewritten through a PEM round trip. Any openssl failure gives false.
 */
public Common.ResumableSubWrapper  _convertnewsigningkeytolegacy(String _keysfolder,String _password) throws Exception{
ResumableSub_ConvertNewSigningKeyToLegacy rsub = new ResumableSub_ConvertNewSigningKeyToLegacy(this,_keysfolder,_password);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public void  _complete(b4j.macsigner.packager._runprocessresult _result) throws Exception{
}
/**
 * Result is true when ditto exits with 0; for example, /out/MyApp.app runs in /out and produces
 * MyApp.zip.
 */
public Common.ResumableSubWrapper  _ditto(String _buildfolder) throws Exception{
ResumableSub_Ditto rsub = new ResumableSub_Ditto(this,_buildfolder);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
// Extracts the "Developer ID Application" identity from the raw certificate bytes.
public String  _findcertificateid(String _developercertificate) throws Exception{
byte[] _bytes = null;
String _f = "";
int _i1 = 0;
int _i2 = 0;
_bytes = Bit.InputStreamToBytes(File.OpenInput(_developercertificate,"").getObject());
// ASCII decoding maps each byte to one character, so the indexes found in _f are also byte offsets
// into _bytes, which the UTF-8 slice below relies on.
_f = __c.BytesToString(_bytes,(int) (0),_bytes.length,"ASCII");
_i1 = _f.indexOf("Developer ID Application");
if (_i1>-1) { 
// The end marker is the two characters with codes 49 and 19, searched only after the start of the
// label; the identity runs from the label up to that marker.
_i2 = _f.indexOf(BA.ObjectToString(__c.Chr((int) (49)))+BA.ObjectToString(__c.Chr((int) (19))),_i1+1);
if (_i2>-1) { 
return __c.BytesToString(_bytes,_i1,(int) (_i2-_i1),"utf8");
 }
 }
// Reached when either the label or the end marker is not found; the empty return makes Sign stop
// with false.
_mainpage._mylog("Failed to parse certificate file.");
__c.LogImpl("34325387",_f,0);
return "";
}
/**
 * Result order matters: nested files come first in walk order, then the bundle folder itself so it
 * is signed after its contents. When verifying, the main executable under Contents/MacOS is
 * appended as well.
 */
public anywheresoftware.b4a.objects.collections.List  _findfilesthatneedtobesigned(String _folder,boolean _verify,String _appname) throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
_findfilesthatneedtobesignedimpl(_folder,_l,_verify);
_l.Add((Object)(_folder));
if (_verify) { 
_l.Add((Object)(File.Combine(_folder,"Contents/MacOS/"+_appname)));
 }
return _l;
}
/**
 * Recursive walk that appends to _l in place; the return value is always empty.
 */
public String  _findfilesthatneedtobesignedimpl(String _folder,anywheresoftware.b4a.objects.collections.List _l,boolean _verify) throws Exception{
String _name = "";
String _child = "";
{
final anywheresoftware.b4a.BA.IterableList group2 = File.ListFiles(_folder);
final int groupLen2 = group2.getSize();
int index2 = 0;
for (; index2 < groupLen2;index2++){
_name = BA.ObjectToString(group2.Get(index2));
_child = File.Combine(_folder,_name);
if (File.IsDirectory(_folder,_name)) { 
// _CodeSignature folders are never descended into; when signing (verify false) they are deleted so
// old signatures don't remain, and when verifying they are left alone.
if ((_name).equals("_CodeSignature")) { 
if (_verify==__c.False) { 
_b4xpages._mainpage()._recursivedelete(_child);}
 }else if(!(_name).equals("legal")) { 
_findfilesthatneedtobesignedimpl(_child,_l,_verify);
 }
 }else {
// dylib is matched without a dot, so any name ending in those letters counts; names in the set
// must match exactly.
if (_name.endsWith("dylib") || _name.endsWith(".so") || _filesthatneedtobesigned._contains(_name)) { 
_l.Add((Object)(_child));
 }else if (_folder.endsWith("bin")) { 
// python executables
if (Regex.IsMatch("^python[\\d\\.]*$",_name)) { 
_l.Add((Object)(_child));}
 }
 }
 }
}
return "";
}
/**
 * Order matters: innerInitialize runs class_globals first, and only then are _mainpage and the
 * file-name set replaced with the shared main page and the names java, jrunscript, keytool and
 * jspawnhelper.
 */
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
_mainpage = _b4xpages._mainpage();
_filesthatneedtobesigned = _b4xcollections._createset2(__c.ArrayToList(new Object[]{(Object)("java"),(Object)("jrunscript"),(Object)("keytool"),(Object)("jspawnhelper")}));
return "";
}
/**
 * Returns false at the first failing step and otherwise the result of Ditto; the app is expected
 * at <packagefolder>/<appname>.app.
 */
public Common.ResumableSubWrapper  _sign(String _packagefolder,String _keysfolder,String _appname) throws Exception{
ResumableSub_Sign rsub = new ResumableSub_Sign(this,_packagefolder,_keysfolder,_appname);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Signs every discovered file in list order and stops at the first codesign failure with false;
 * the result is true only if all of them succeed.
 */
public Common.ResumableSubWrapper  _signfiles(String _folder,String _identity,String _appname,String _entitlementsfile) throws Exception{
ResumableSub_SignFiles rsub = new ResumableSub_SignFiles(this,_folder,_identity,_appname,_entitlementsfile);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Same walk as SignFiles but with verify set, so _CodeSignature folders are kept and the main
 * executable is checked too.
 */
public Common.ResumableSubWrapper  _verifysignature(String _folder,String _appname) throws Exception{
ResumableSub_VerifySignature rsub = new ResumableSub_VerifySignature(this,_folder,_appname);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Always returns SubNotFound, so subs of this class are not dispatched through this path.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
/**
 * Locals are fields because resume is called again after each WaitFor; state holds the next case
 * to run, and result[0] carries the awaited process result.
 */
public static class ResumableSub_ConvertNewSigningKeyToLegacy extends BA.ResumableSub {
public ResumableSub_ConvertNewSigningKeyToLegacy(b4j.macsigner.codesign parent,String _keysfolder,String _password) {
this.parent = parent;
this._keysfolder = _keysfolder;
this._password = _password;
}
b4j.macsigner.codesign parent;
String _keysfolder;
String _password;
Object _sf = null;
b4j.macsigner.packager._runprocessresult _result = null;
String _o = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
parent.__c.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
// First probe: lists certificate info without keys to see how the key file is encrypted; -legacy
// is added while the flag is still on.
_sf = parent._mainpage._runprocess("openssl",_keysfolder,parent._addlegacyifneeded(parent.__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-in"),(Object)(parent._mainpage._keycreator1._privatekeyfile),(Object)("-info"),(Object)("-nokeys"),(Object)("-passin"),(Object)("pass:"+_password)})));
parent.__c.WaitFor("complete", ba, this, _sf);
this.state = 22;
return;
case 22:
this.state = 1;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 1:
this.state = 11;
if (parent.__c.Not(_result.ExitCode==0)) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
// Both output streams are combined so the unsupported-option message is found wherever openssl
// prints it.
_o = _result.StdOut+" "+_result.StdErr;
if (true) break;

case 4:
this.state = 7;
// Retries only when -legacy was actually sent; any other failure goes to the exit-code check below
// and returns false.
if (parent._openssllegacy && _o.contains("unknown option '-legacy'")) { 
this.state = 6;
}if (true) break;

case 6:
// the installed openssl doesn't know -legacy; retry without it
this.state = 7;
parent.__c.LogImpl("33932166","removing legacy option",0);
// Changes shared state: every later openssl call on this instance, in this run and in later runs,
// goes without -legacy.
parent._openssllegacy = parent.__c.False;
_sf = parent._mainpage._runprocess("openssl",_keysfolder,parent._addlegacyifneeded(parent.__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-in"),(Object)(parent._mainpage._keycreator1._privatekeyfile),(Object)("-info"),(Object)("-nokeys"),(Object)("-passin"),(Object)("pass:"+_password)})));
parent.__c.WaitFor("complete", ba, this, _sf);
this.state = 23;
return;
case 23:
this.state = 7;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 7:
this.state = 10;
if (_result.ExitCode!=0) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 10:
this.state = 11;
if (true) break;

case 11:
this.state = 12;
// Recomputed from the latest successful result, which may be the retry.
_o = _result.StdOut+" "+_result.StdErr;
if (true) break;

case 12:
this.state = 21;
// If the info output already mentions KeyTripleDES, no rewrite happens, and the result comes from
// the probe's exit code, which is 0 here.
if (parent.__c.Not(_o.contains("KeyTripleDES"))) { 
this.state = 14;
}if (true) break;

case 14:
this.state = 15;
parent.__c.LogImpl("33932177","converting to legacy key",0);
// Decrypts the key file into keypair.pem; this export is called without the legacy option.
_sf = parent._mainpage._runprocess("openssl",_keysfolder,parent.__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-in"),(Object)(parent._mainpage._keycreator1._privatekeyfile),(Object)("-out"),(Object)("keypair.pem"),(Object)("-passin"),(Object)("pass:"+_password),(Object)("-passout"),(Object)("pass:"+_password)}));
parent.__c.WaitFor("complete", ba, this, _sf);
this.state = 24;
return;
case 24:
this.state = 15;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 15:
this.state = 20;
if (_result.ExitCode!=0) { 
this.state = 17;
}if (true) break;

case 17:
this.state = 20;
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 20:
this.state = 21;
// Re-exports keypair.pem over the original private key file, with -legacy when the flag is on;
// this command's exit status becomes the method's result.
_sf = parent._mainpage._runprocess("openssl",_keysfolder,parent._addlegacyifneeded(parent.__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-export"),(Object)("-in"),(Object)("keypair.pem"),(Object)("-out"),(Object)(parent._mainpage._keycreator1._privatekeyfile),(Object)("-passin"),(Object)("pass:"+_password),(Object)("-passout"),(Object)("pass:"+_password)})));
parent.__c.WaitFor("complete", ba, this, _sf);
this.state = 25;
return;
case 25:
this.state = 21;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 21:
this.state = -1;
parent.__c.ReturnFromResumableSub(this,_result.ExitCode==0);
return;

            }
        }
    }
}
public static class ResumableSub_Ditto extends BA.ResumableSub {
public ResumableSub_Ditto(b4j.macsigner.codesign parent,String _buildfolder) {
this.parent = parent;
this._buildfolder = _buildfolder;
}
b4j.macsigner.codesign parent;
String _buildfolder;
b4j.macsigner.packager._runprocessresult _result = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
parent.__c.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = -1;
// With -c -k --keepParent, ditto writes a zip archive that keeps the .app folder as its top entry;
// replace changes every ".app" in the name, not only the suffix.
parent.__c.WaitFor("complete", ba, this, (Object)(parent._mainpage._runprocess("ditto",File.GetFileParent(_buildfolder),parent.__c.ArrayToList(new Object[]{(Object)("-c"),(Object)("-k"),(Object)("--keepParent"),(Object)(File.GetName(_buildfolder)),(Object)(File.GetName(_buildfolder).replace(".app",".zip"))}))));
this.state = 1;
return;
case 1:
this.state = -1;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
parent.__c.ReturnFromResumableSub(this,_result.ExitCode==0);
return;

            }
        }
    }
}
public static class ResumableSub_Sign extends BA.ResumableSub {
public ResumableSub_Sign(b4j.macsigner.codesign parent,String _packagefolder,String _keysfolder,String _appname) {
this.parent = parent;
this._packagefolder = _packagefolder;
this._keysfolder = _keysfolder;
this._appname = _appname;
}
b4j.macsigner.codesign parent;
String _packagefolder;
String _keysfolder;
String _appname;
String _codesignidentity = "";
b4j.macsigner.packager._runprocessresult _result = null;
String _password = "";
anywheresoftware.b4a.objects.collections.List _allargs = null;
String _cer = "";
String[] group14;
int index14;
int groupLen14;
Object[] _args = null;
String _buildfolder = "";
boolean _success = false;
anywheresoftware.b4a.BA.IterableList group38;
int index38;
int groupLen38;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
parent.__c.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 4;
// Without the certificate file, a dialog is shown and Sign ends with false before any keychain
// work.
if (File.Exists(_keysfolder,parent._developercertificate)==parent.__c.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._mainpage._mylog(File.Combine(_keysfolder,parent._developercertificate));
parent._mainpage._dialog._show("developerID_application.cer is missing.","Ok","","");
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 4:
this.state = 5;
b4j.macsigner.main._mylog("Signing package...");
// The identity is read from the same certificate, using the full path built from the keys folder.
_codesignidentity = parent._findcertificateid(File.Combine(_keysfolder,parent._developercertificate));
 if (true) break;

case 5:
this.state = 10;
if (_codesignidentity.equals("")) { 
this.state = 7;
}if (true) break;

case 7:
this.state = 10;
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 10:
this.state = 11;
// Deletes any earlier keychain with this name; its exit code is not checked, so a first run with
// no such keychain still continues.
parent.__c.WaitFor("complete", ba, this, (Object)(parent._mainpage._runprocess("security",_keysfolder,parent.__c.ArrayToList(new Object[]{(Object)("delete-keychain"),(Object)(parent._keychainuser)}))));
this.state = 49;
return;
case 49:
this.state = 11;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
// The keychain is created and unlocked with the same password that protects the private key file.
_password = parent._mainpage._keycreator1._password;
_allargs = new anywheresoftware.b4a.objects.collections.List();
_allargs.Initialize();
// Queue of security argument arrays that the loop below runs in order: create the keychain, import
// the developer certificate, then each Apple certificate.
_allargs.Add((Object)(new Object[]{(Object)("-v"),(Object)("create-keychain"),(Object)("-p"),(Object)(_password),(Object)(parent._keychainuser)}));
_allargs.Add((Object)(new Object[]{(Object)("-v"),(Object)("import"),(Object)(parent._developercertificate),(Object)("-k"),(Object)(parent._keychainuser),(Object)("-A")}));
if (true) break;

case 11:
this.state = 14;
// One import per Apple certificate file held by the key creator.
group14 = parent._mainpage._keycreator1._applecers;
index14 = 0;
groupLen14 = group14.length;
this.state = 50;
if (true) break;

case 50:
this.state = 14;
if (index14 < groupLen14) {
this.state = 13;
_cer = group14[index14];}
if (true) break;

case 51:
this.state = 50;
index14++;
if (true) break;

case 13:
this.state = 51;
_allargs.Add((Object)(new Object[]{(Object)("-v"),(Object)("import"),(Object)(_cer),(Object)("-k"),(Object)(parent._keychainuser),(Object)("-A")}));
if (true) break;

case 14:
this.state = 15;
_allargs.Add((Object)(new Object[]{(Object)("-v"),(Object)("unlock-keychain"),(Object)("-p"),(Object)(_password),(Object)(parent._keychainuser)}));
// an empty entry marks where the private key gets converted to the legacy format
_allargs.Add((Object)(new Object[]{}));
_allargs.Add((Object)(new Object[]{(Object)("import"),(Object)(parent._mainpage._keycreator1._privatekeyfile),(Object)("-k"),(Object)(parent._keychainuser),(Object)("-P"),(Object)(_password),(Object)("-A")}));
// The -t value sets the keychain lock timeout in seconds.
_allargs.Add((Object)(new Object[]{(Object)("set-keychain-settings"),(Object)("-t"),(Object)("9900000"),(Object)(parent._keychainuser)}));
// Grants Apple tools access to the imported key, authorized with the keychain password.
_allargs.Add((Object)(new Object[]{(Object)("set-key-partition-list"),(Object)("-S"),(Object)("apple-tool:,apple:"),(Object)("-s"),(Object)("-k"),(Object)(_password),(Object)(parent._keychainuser)}));
// Sets this keychain as the only entry in the user keychain search list.
_allargs.Add((Object)(new Object[]{(Object)("list-keychains"),(Object)("-s"),(Object)(parent._keychainuser)}));
if (true) break;

case 15:
this.state = 36;
group38 = _allargs;
index38 = 0;
groupLen38 = group38.getSize();
this.state = 52;
if (true) break;

case 52:
this.state = 36;
if (index38 < groupLen38) {
this.state = 17;
_args = (Object[])(group38.Get(index38));}
if (true) break;

case 53:
this.state = 52;
index38++;
if (true) break;

case 17:
this.state = 18;
if (true) break;

case 18:
this.state = 35;
// An empty array is the marker added above: instead of running security, it converts the key, and
// that conversion must succeed before the private-key import that follows.
if (_args.length==0) { 
this.state = 20;
}else {
this.state = 28;
}if (true) break;

case 20:
this.state = 21;
parent.__c.WaitFor("complete", ba, this, (Object)(parent._convertnewsigningkeytolegacy(_keysfolder,_password)));
this.state = 54;
return;
case 54:
this.state = 21;
_success = (Boolean) result[0];
if (true) break;

case 21:
this.state = 26;
if (_success==parent.__c.False) { 
this.state = 23;
}if (true) break;

case 23:
this.state = 26;
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 26:
this.state = 35;
if (true) break;

case 28:
this.state = 29;
parent.__c.WaitFor("complete", ba, this, (Object)(parent._mainpage._runprocess("security",_keysfolder,parent.__c.ArrayToList(_args))));
this.state = 55;
return;
case 55:
this.state = 29;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 29:
this.state = 34;
// Any security step with a non-zero exit ends Sign with false, and the remaining steps are not
// run.
if (_result.ExitCode!=0) { 
this.state = 31;
}if (true) break;

case 31:
this.state = 34;
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 34:
this.state = 35;
if (true) break;

case 35:
this.state = 53;
if (true) break;

case 36:
this.state = 37;
_buildfolder = File.Combine(_packagefolder,_appname+".app");
// Entitlements come from entitlements.plist in the keys folder.
parent.__c.WaitFor("complete", ba, this, (Object)(parent._signfiles(_buildfolder,_codesignidentity,_appname,File.Combine(_keysfolder,"entitlements.plist"))));
this.state = 56;
return;
case 56:
this.state = 37;
_success = (Boolean) result[0];
if (true) break;

case 37:
this.state = 42;
if (_success==parent.__c.False) { 
this.state = 39;
}if (true) break;

case 39:
this.state = 42;
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 42:
this.state = 43;
parent.__c.WaitFor("complete", ba, this, (Object)(parent._verifysignature(_buildfolder,_appname)));
this.state = 57;
return;
case 57:
this.state = 43;
_success = (Boolean) result[0];
if (true) break;

case 43:
this.state = 48;
if (_success==parent.__c.False) { 
this.state = 45;
}if (true) break;

case 45:
this.state = 48;
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 48:
this.state = -1;
// The zip is made only after signing and verification have both succeeded.
parent.__c.WaitFor("complete", ba, this, (Object)(parent._ditto(_buildfolder)));
this.state = 58;
return;
case 58:
this.state = -1;
_success = (Boolean) result[0];
parent.__c.ReturnFromResumableSub(this,_success);
return;

            }
        }
    }
}
public static class ResumableSub_SignFiles extends BA.ResumableSub {
public ResumableSub_SignFiles(b4j.macsigner.codesign parent,String _folder,String _identity,String _appname,String _entitlementsfile) {
this.parent = parent;
this._folder = _folder;
this._identity = _identity;
this._appname = _appname;
this._entitlementsfile = _entitlementsfile;
}
b4j.macsigner.codesign parent;
String _folder;
String _identity;
String _appname;
String _entitlementsfile;
anywheresoftware.b4a.objects.collections.List _filestosign = null;
String _f = "";
anywheresoftware.b4a.objects.collections.List _args = null;
b4j.macsigner.packager._runprocessresult _result = null;
anywheresoftware.b4a.BA.IterableList group3;
int index3;
int groupLen3;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
parent.__c.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_filestosign = new anywheresoftware.b4a.objects.collections.List();
// Walks with verify false, which deletes _CodeSignature folders along the way.
_filestosign = parent._findfilesthatneedtobesigned(_folder,parent.__c.False,_appname);
if (true) break;

case 1:
this.state = 10;
group3 = _filestosign;
index3 = 0;
groupLen3 = group3.getSize();
this.state = 11;
if (true) break;

case 11:
this.state = 10;
// The list always holds at least the bundle folder, so at least one codesign call is made.
if (index3 < groupLen3) {
this.state = 3;
_f = BA.ObjectToString(group3.Get(index3));}
if (true) break;

case 12:
this.state = 11;
index3++;
if (true) break;

case 3:
this.state = 4;
_args = new anywheresoftware.b4a.objects.collections.List();
// -o runtime enables the hardened runtime, --timestamp requests a secure timestamp, and -f
// replaces any existing signature; --keychain points codesign at the keychain built by Sign.
_args = parent.__c.ArrayToList(new Object[]{(Object)("--entitlements"),(Object)(_entitlementsfile),(Object)("--timestamp"),(Object)("-o"),(Object)("runtime"),(Object)("-f"),(Object)("-s"),(Object)(""+parent.__c.SmartStringFormatter("",_identity)),(Object)("--keychain"),(Object)(parent._keychainuser),(Object)(_f)});
// The bundle folder is passed as the second argument of _runprocess, while each file is passed by
// its full path.
parent.__c.WaitFor("complete", ba, this, (Object)(parent._b4xpages._mainpage()._runprocess("codesign",_folder,_args)));
this.state = 13;
return;
case 13:
this.state = 4;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 4:
this.state = 9;
if (_result.ExitCode!=0) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 9;
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 9:
this.state = 12;
if (true) break;

case 10:
this.state = -1;
parent.__c.ReturnFromResumableSub(this,parent.__c.True);
return;

            }
        }
    }
}
public static class ResumableSub_VerifySignature extends BA.ResumableSub {
public ResumableSub_VerifySignature(b4j.macsigner.codesign parent,String _folder,String _appname) {
this.parent = parent;
this._folder = _folder;
this._appname = _appname;
}
b4j.macsigner.codesign parent;
String _folder;
String _appname;
anywheresoftware.b4a.objects.collections.List _filestosign = null;
String _f = "";
anywheresoftware.b4a.objects.collections.List _args = null;
b4j.macsigner.packager._runprocessresult _result = null;
anywheresoftware.b4a.BA.IterableList group3;
int index3;
int groupLen3;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
parent.__c.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_filestosign = new anywheresoftware.b4a.objects.collections.List();
// Walks with verify true, so nothing is deleted and the main executable is appended to the list.
_filestosign = parent._findfilesthatneedtobesigned(_folder,parent.__c.True,_appname);
if (true) break;

case 1:
this.state = 10;
group3 = _filestosign;
index3 = 0;
groupLen3 = group3.getSize();
this.state = 11;
if (true) break;

case 11:
this.state = 10;
if (index3 < groupLen3) {
this.state = 3;
_f = BA.ObjectToString(group3.Get(index3));}
if (true) break;

case 12:
this.state = 11;
index3++;
if (true) break;

case 3:
this.state = 4;
_args = new anywheresoftware.b4a.objects.collections.List();
// --deep checks nested code as well as the named file; the first non-zero exit makes the result
// false.
_args = parent.__c.ArrayToList(new Object[]{(Object)("--verify"),(Object)("--deep"),(Object)(_f)});
parent.__c.WaitFor("complete", ba, this, (Object)(parent._b4xpages._mainpage()._runprocess("codesign",_folder,_args)));
this.state = 13;
return;
case 13:
this.state = 4;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 4:
this.state = 9;
if (_result.ExitCode!=0) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 9;
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 9:
this.state = 12;
if (true) break;

case 10:
this.state = -1;
parent.__c.ReturnFromResumableSub(this,parent.__c.True);
return;

            }
        }
    }
}
}
