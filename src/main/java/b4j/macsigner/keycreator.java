/*
 * Prepares a folder of macOS signing material. It gathers name, organisation, country and password
 * through a preferences dialog, deletes earlier key files, and copies the Apple certificate files
 * and entitlements.plist from the assets. It then runs keytool and openssl to produce a keystore,
 * a PKCS12 file, a PEM export and a certificate signing request. _create drives this flow and
 * awaits _createprivatekey; both are resumable state machines whose resume methods are re-entered
 * with each awaited result. The _pref map is the shared state: _loadsettings and _savesettings
 * move it in and out of the main page settings under the KeyCreator key, and _updatevars copies it
 * into the string fields that the command lines read.
 */
package b4j.macsigner;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.FxBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class keycreator extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub lookup table shared by every instance: the first instance to initialize fills it by
     * reflection over this class, and later instances reuse it.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Creates the FxBA runtime only while ba is still null, so repeated calls keep the same ba and
     * table. The class globals are then rerun on every call, through reflection in shell mode or
     * through a raised class_globals event otherwise.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("b4j.macsigner", "b4j.macsigner.keycreator", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", keycreator.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public String _keystorefile = "";
public String _privatekeyfile = "";
public String _certcsr = "";
public String _alias = "";
/**
 * Certificate file names that _create copies, under the same names, from the assets folder into
 * the keys folder.
 */
public String[] _applecers = null;
public String _name = "";
public String _org = "";
public String _country = "";
/**
 * Serves as both key and store password for keytool and as the openssl -passin value; _updatevars
 * defaults it to 123456 when it is not set.
 */
public String _password = "";
public b4j.macsigner.preferencesdialog _prefdialog = null;
public anywheresoftware.b4a.objects.collections.Map _pref = null;
public b4j.example.dateutils _dateutils = null;
public b4j.example.cssutils _cssutils = null;
public b4j.macsigner.main _main = null;
public b4j.macsigner.b4xpages _b4xpages = null;
public b4j.macsigner.b4xcollections _b4xcollections = null;
public b4j.macsigner.xuiviewsutils _xuiviewsutils = null;
/**
 * Sets the default file names and alias. Name, org, country and password stay empty until
 * _updatevars fills them from _pref.
 */
public String _class_globals() throws Exception{
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
_keystorefile = "sign.keystore";
_privatekeyfile = "sign.p12";
_certcsr = "certSigningRequest.csr";
_alias = "b4j";
_applecers = new String[]{"AppleWWDRCA.cer","AppleWWDRCAG2.cer","AppleIncRootCertificate.cer","AppleRootCA-G2.cer","AppleRootCA-G3.cer"};
_name = "";
_org = "";
_country = "";
_password = "";
_prefdialog = new b4j.macsigner.preferencesdialog();
_pref = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
/**
 * Completes with False when the settings dialog or the overwrite prompt is cancelled, otherwise
 * with the outcome of the key chain.
 */
public anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _create(String _keysfolder) throws Exception{
ResumableSub_Create rsub = new ResumableSub_Create(this,_keysfolder);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
/**
 * Each case is one step. A step sets state to the next step and breaks, so the loop continues. A
 * step that awaits sets state to its resume case and returns, so the next resume call, carrying
 * the awaited result, continues there. State -1 ends the sub with a null return.
 */
public static class ResumableSub_Create extends BA.ResumableSub {
public ResumableSub_Create(b4j.macsigner.keycreator parent,String _keysfolder) {
this.parent = parent;
this._keysfolder = _keysfolder;
}
b4j.macsigner.keycreator parent;
String _keysfolder;
int _result = 0;
String _file = "";
String _apple = "";
boolean _success = false;
/**
 * Loop arrays and indices are fields rather than locals because the loop over key files can
 * suspend on a dialog and must continue at the same index.
 */
Object[] group4;
int index4;
int groupLen4;
Object[] group11;
int index11;
int groupLen11;
String[] group14;
int index14;
int groupLen14;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._prefdialog._showdialog(parent._pref,"Ok","Cancel")));
this.state = 27;
return;
case 27:
this.state = 1;
// The settings dialog completes with an Integer response; only Cancel stops the flow here, and any
// other answer proceeds.
_result = (Integer) result[0];
if (true) break;

case 1:
this.state = 6;
if (_result==parent._xui.DialogResponse_Cancel) { 
this.state = 3;
}
if (true) break;

case 3:
this.state = 6;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.False);
return;

case 6:
this.state = 7;
// Refreshes the string fields from _pref, which was passed to the dialog, so the commands use the
// values just shown.
parent._updatevars();
if (true) break;

case 7:
// ask once if any of the key files already exists
this.state = 20;
group4 = new Object[]{(Object)(parent._keystorefile),(Object)(parent._privatekeyfile),(Object)(parent._certcsr)};
index4 = 0;
groupLen4 = group4.length;
this.state = 28;
if (true) break;

case 28:
this.state = 20;
// Walks the three key file names; if none of them exists, the loop ends at state 20 without any
// prompt.
if (index4 < groupLen4) {
this.state = 10;
_file = BA.ObjectToString(group4[index4]);
}
if (true) break;

case 10:
this.state = 19;
// A missing file only advances the index through state 19; the first file found triggers the
// prompt.
if (anywheresoftware.b4a.keywords.Common.File.Exists(_keysfolder,_file)) { 
this.state = 12;
}
if (true) break;

case 12:
this.state = 13;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._b4xpages._mainpage()._dialog._show("Folder is not empty. Existing files will be deleted!","Continue","","Cancel")));
this.state = 30;
return;
case 30:
this.state = 13;
_result = (Integer) result[0];
if (true) break;

case 13:
this.state = 18;
// Only Cancel aborts. Continue or any other response falls to state 18, which leaves the loop, so
// the prompt appears at most once even when all three files exist.
if (_result==parent._xui.DialogResponse_Cancel) { 
this.state = 15;
}
if (true) break;

case 15:
this.state = 18;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.False);
return;

case 18:
// confirmed, leave the loop
this.state = 20;
if (true) break;

case 19:
this.state = 28;
index4++;
if (true) break;

case 20:
this.state = 23;
// Deletes each of the three key names whether or not the prompt was shown, so keytool starts
// without an earlier keystore in the folder.
group11 = new Object[]{(Object)(parent._keystorefile),(Object)(parent._privatekeyfile),(Object)(parent._certcsr)};
index11 = 0;
groupLen11 = group11.length;
this.state = 31;
if (true) break;

case 31:
this.state = 23;
if (index11 < groupLen11) {
this.state = 22;
_file = BA.ObjectToString(group11[index11]);
}
if (true) break;

case 22:
this.state = 31;
anywheresoftware.b4a.keywords.Common.File.Delete(_keysfolder,_file);
index11++;
if (true) break;

case 23:
this.state = 26;
group14 = parent._applecers;
index14 = 0;
groupLen14 = group14.length;
this.state = 33;
if (true) break;

case 33:
this.state = 26;
if (index14 < groupLen14) {
this.state = 25;
_apple = group14[index14];
}
if (true) break;

case 25:
this.state = 33;
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),_apple,_keysfolder,_apple);
index14++;
if (true) break;

case 26:
this.state = -1;
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"entitlements.plist",_keysfolder,"entitlements.plist");
// The text of the main page's txtjava field is passed as the folder that holds keytool, and the
// boolean from the whole key chain becomes this sub's result.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._createprivatekey(_keysfolder,parent._b4xpages._mainpage()._txtjava._gettext())));
this.state = 35;
return;
case 35:
this.state = -1;
_success = (Boolean) result[0];
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_success);
return;
}
}
}
}
/**
 * Empty body; the WaitFor calls in this class wait on the event named complete.
 */
public void  _complete(int _result) throws Exception{
}
public anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _createprivatekey(String _keyfolder,String _binfolder) throws Exception{
ResumableSub_CreatePrivateKey rsub = new ResumableSub_CreatePrivateKey(this,_keyfolder,_binfolder);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
/**
 * Runs four external commands in sequence in the key folder and completes with False at the first
 * nonzero exit code. Each later step reads the file that the step before it wrote.
 */
public static class ResumableSub_CreatePrivateKey extends BA.ResumableSub {
public ResumableSub_CreatePrivateKey(b4j.macsigner.keycreator parent,String _keyfolder,String _binfolder) {
this.parent = parent;
this._keyfolder = _keyfolder;
this._binfolder = _binfolder;
}
b4j.macsigner.keycreator parent;
String _keyfolder;
String _binfolder;
String _keytool = "";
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
// keytool is taken from the given bin folder, while openssl below is called by its bare name.
_keytool = anywheresoftware.b4a.keywords.Common.File.Combine(_binfolder,"keytool");
_args = new anywheresoftware.b4a.objects.collections.List();
// The distinguished name is built from the name, org and country fields; with the defaults it is
// CN=Unknown,O=Unknown,C=Unknown. The key is RSA 2048, valid for 14000 days, and one password
// guards both key and store.
_args.setObject((java.util.List)(anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("-genkey"),(Object)("-dname"),(Object)("CN="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",parent._name)+",O="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",parent._org)+",C="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",parent._country)),(Object)("-keystore"),(Object)(parent._keystorefile),(Object)("-keypass"),(Object)(parent._password),(Object)("-alias"),(Object)(parent._alias),(Object)("-validity"),(Object)("14000"),(Object)("-keysize"),(Object)("2048"),(Object)("-keyalg"),(Object)("RSA"),(Object)("-storepass"),(Object)(parent._password)}).getObject()));
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._b4xpages._mainpage()._runprocess(_keytool,_keyfolder,_args)));
this.state = 16;
return;
case 16:
this.state = 1;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 1:
this.state = 6;
// A nonzero keytool exit ends the sub with False before the import, which needs the keystore.
if (_result.ExitCode!=0) { 
this.state = 3;
}
if (true) break;

case 3:
this.state = 6;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.False);
return;

case 6:
this.state = 7;
_args = new anywheresoftware.b4a.objects.collections.List();
// Converts sign.keystore into the PKCS12 file sign.p12, using the same password for source and
// destination.
_args.setObject((java.util.List)(anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("-importkeystore"),(Object)("-srckeystore"),(Object)(parent._keystorefile),(Object)("-destkeystore"),(Object)(parent._privatekeyfile),(Object)("-deststoretype"),(Object)("PKCS12"),(Object)("-srcstorepass"),(Object)(parent._password),(Object)("-deststorepass"),(Object)(parent._password)}).getObject()));
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._b4xpages._mainpage()._runprocess(_keytool,_keyfolder,_args)));
this.state = 17;
return;
case 17:
this.state = 7;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 7:
this.state = 12;
if (_result.ExitCode!=0) { 
this.state = 9;
}
if (true) break;

case 9:
this.state = 12;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.False);
return;

case 12:
this.state = 13;
_args = new anywheresoftware.b4a.objects.collections.List();
// Exports sign.p12 to sign.p12.pem. The -nodes option leaves the private key unencrypted in the
// PEM, so the next openssl call reads it without a password.
_args.setObject((java.util.List)(anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-in"),(Object)(parent._privatekeyfile),(Object)("-out"),(Object)(parent._privatekeyfile+".pem"),(Object)("-nodes"),(Object)("-passin"),(Object)("pass:"+parent._password)}).getObject()));
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._b4xpages._mainpage()._runprocess("openssl",_keyfolder,_args)));
this.state = 18;
return;
case 18:
this.state = 13;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
if (true) break;

case 13:
this.state = 22;
if (_result.ExitCode!=0) { 
this.state = 15;
}
if (true) break;

case 15:
this.state = 22;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.False);
return;

case 22:
this.state = -1;
_args = new anywheresoftware.b4a.objects.collections.List();
// Creates the signing request from the PEM key; the subject is fixed and does not use the name,
// org or country fields.
_args.setObject((java.util.List)(anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("req"),(Object)("-new"),(Object)("-key"),(Object)(parent._privatekeyfile+".pem"),(Object)("-out"),(Object)(parent._certcsr),(Object)("-subj"),(Object)("/CN=UNKNOWN,C=UNKNOWN")}).getObject()));
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._b4xpages._mainpage()._runprocess("openssl",_keyfolder,_args)));
this.state = 23;
return;
case 23:
this.state = -1;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
// The last step returns the exit-code test directly: True only for exit code 0.
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_result.ExitCode==0);
return;
}
}
}
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
// Must follow innerInitialize, which creates _prefdialog through the class globals. The dialog is
// attached to the main page root at 300 by 300 dip, and its fields come from key.json in the
// assets.
_prefdialog._initialize(this.ba,_b4xpages._mainpage()._root,"Key Settings",anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (300)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (300)));
_prefdialog._loadfromjson(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"key.json"));
return "";
}
public String  _loadsettings() throws Exception{
// Takes the KeyCreator entry of the main page settings, or a new empty map when that entry is
// absent, and then fills missing values through _updatevars.
_pref = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_b4xpages._mainpage()._settings.GetDefault("KeyCreator",anywheresoftware.b4a.keywords.Common.createMap(new Object[0]).getObject())));
_updatevars();
return "";
}
public String  _savesettings(anywheresoftware.b4a.objects.collections.Map _settings) throws Exception{
// Stores the map behind _pref under KeyCreator, the key that _loadsettings reads.
_settings.Put((Object)("KeyCreator"),(Object)(_pref.getObject()));
return "";
}
public String  _updatevars() throws Exception{
// Each value falls back to a default when missing, and the Put calls write the values back, so
// afterwards _pref holds all four keys. An empty map yields Unknown for name, org and country and
// 123456 for the password.
_name = BA.ObjectToString(_pref.GetDefault((Object)("Name"),(Object)("Unknown")));
_org = BA.ObjectToString(_pref.GetDefault((Object)("Org"),(Object)("Unknown")));
_country = BA.ObjectToString(_pref.GetDefault((Object)("Country"),(Object)("Unknown")));
_password = BA.ObjectToString(_pref.GetDefault((Object)("Password"),(Object)("123456")));
_pref.Put((Object)("Name"),(Object)(_name));
_pref.Put((Object)("Org"),(Object)(_org));
_pref.Put((Object)("Country"),(Object)(_country));
_pref.Put((Object)("Password"),(Object)(_password));
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender, then always reports SubNotFound, so no sub is dispatched by this method.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
