/*
 * Builds the signer's window, a grid of labelled text fields above a row of job buttons and a
 * read-only log, and runs the job that each button names. A button raises its "<prefix>_click"
 * event through ba, which finds the matching sub in the table loaded by innerInitialize. That sub
 * reads the fields at the moment of the click, starts the job and hands the job's resumable sub to
 * _jobcompleted, which waits for it, saves the settings and logs the outcome. The settings are one
 * JSON map in the recent manager's folder: they are read when the page is created and written
 * after every job and on close. _runprocess2 runs an outside program on a worker thread and
 * resumes on the JavaFX thread with its exit code and outputs.
 */
package b4j.macsigner;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.FxBA;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

//B4J=true
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances: the reflection scan of this class runs once, and every later BA
     * reuses the same table.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Builds the BA only on the first call but raises class_globals on every call, so a second
     * _initialize gives all the fields new objects.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("b4j.macsigner", "b4j.macsigner.b4xmainpage", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // This runs _class_globals through the sub table, and the fields below stay null until it
        // does.
        ba.raiseEvent2(null, true, "class_globals", false);
    }

public B4XViewWrapper _root = null;
public b4j.macsigner.b4xdialog _dialog = null;
public b4j.macsigner.b4xfloattextfield _txtjava = null;
public b4j.macsigner.b4xfloattextfield _txtkeys = null;
public b4j.macsigner.b4xfloattextfield _txtjar = null;
public b4j.macsigner.b4xfloattextfield _txtappname = null;
public b4j.macsigner.b4xfloattextfield _txtappleid = null;
public b4j.macsigner.b4xfloattextfield _txtpassword = null;
public b4j.macsigner.b4xfloattextfield _txtteam = null;
public b4j.macsigner.b4xfloattextfield _txtsubmission = null;
public TextArea _txtlog = null;
/**
 * Replaced as a whole by _loadsettings; before each save the key creator is handed this map, so
 * its part ends up in the file.
 */
public Map _settings = null;
public String _settingsfile = "";
public b4j.macsigner.keycreator _keycreator1 = null;
public b4j.macsigner.jpackage _jpackage1 = null;
public b4j.macsigner.codesign _codesign1 = null;
public b4j.macsigner.notarize _notarize1 = null;
public b4j.macsigner.recentmanager _recentmanager = null;
/**
 * The job objects are created here but initialized only in _b4xpage_created.
 */
public String  _class_globals() throws Exception{
_dialog = new b4j.macsigner.b4xdialog();
_txtlog = new TextArea();
_settings = new Map();
_settingsfile = "settings.json";
_keycreator1 = new b4j.macsigner.keycreator();
_jpackage1 = new b4j.macsigner.jpackage();
_codesign1 = new b4j.macsigner.codesign();
_notarize1 = new b4j.macsigner.notarize();
_recentmanager = new b4j.macsigner.recentmanager();
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public void  _b4xpage_created(B4XViewWrapper _root1) throws Exception{
_root = _root1;
_dialog._initialize(ba,_root);
// Each _addfield call appends one row, so the fields appear in the order of these calls.
GridPane grid = new GridPane();
grid.setHgap(10);
grid.setVgap(6);
_txtjava = _addfield(grid,"Java bin folder");
_txtkeys = _addfield(grid,"Keys folder");
_txtjar = _addfield(grid,"Jar file");
_txtappname = _addfield(grid,"App name");
_txtappleid = _addfield(grid,"Apple ID");
_txtpassword = _addfield(grid,"App-specific password");
_txtteam = _addfield(grid,"Team id");
_txtsubmission = _addfield(grid,"Submission id");
FlowPane buttons = new FlowPane(8,8);
// Each pair is a caption and an event prefix. A click raises "<prefix>_click", and the sub table
// matches that name in lower case to the _btn..._click sub below. A caption can change freely, but
// a prefix must match a sub.
for (String[] b : new String[][]{{"Create Keys","btncreatekeys"},{"Package","btnpackage"},{"Sign","btnsign"},{"Notarize","btnnotarize"},{"Info","btninfo"},{"Log","btnlog"},{"List Teams","btnlistteams"},{"Staple","btnstaple"}}) {
final Button btn = new Button(b[0]);
final String event = b[1] + "_click";
// The button is passed as the sender of the event.
btn.setOnAction(e -> ba.raiseEvent(btn, event));
buttons.getChildren().add(btn);
}
_txtlog.setEditable(false);
VBox box = new VBox(10, grid, buttons, _txtlog);
// Only the log grows with the window; the fields and buttons keep their height.
VBox.setVgrow(_txtlog, Priority.ALWAYS);
box.setPadding(new Insets(10));
// Anchoring all four sides at zero makes the box fill the root pane as it is resized.
AnchorPane.setTopAnchor(box, 0.0);
AnchorPane.setBottomAnchor(box, 0.0);
AnchorPane.setLeftAnchor(box, 0.0);
AnchorPane.setRightAnchor(box, 0.0);
((Pane) _root.getObject()).getChildren().add(box);
// The jobs reach this page through b4xpages, so they are created once it is registered and shown.
_recentmanager._initialize(ba);
_keycreator1._initialize(ba);
_jpackage1._initialize(ba);
_codesign1._initialize(ba);
_notarize1._initialize(ba);
// This must come after the recent manager is initialized, since that sets the settings folder, and
// after the key creator, since it loads its own part of the settings.
_loadsettings();
}
/**
 * The hint is both the label and the prompt text. getRowCount is the number of rows already there,
 * so the new row goes below them.
 */
public b4j.macsigner.b4xfloattextfield  _addfield(GridPane _grid,String _hint) throws Exception{
b4j.macsigner.b4xfloattextfield _f = new b4j.macsigner.b4xfloattextfield();
_f._textfield.setPromptText(_hint);
_f._textfield.setPrefColumnCount(40);
_grid.addRow(_grid.getRowCount(), new Label(_hint), _f._textfield);
return _f;
}
/**
 * Closing saves the settings, so values changed since the last job are kept as well.
 */
public void  _b4xpage_closed() throws Exception{
_savesettings();
}
// The JSON object in the file as a Map, or an empty Map when there is no such file.
public Map  _readjsonmap(String _folder,String _file) throws Exception{
// If the file holds no valid JSON object, the JSONObject constructor throws.
if (File.Exists(_folder,_file) == false) return Common.createMap(new Object[0]);
return (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), new JSONObject(File.ReadString(_folder,_file)).toMap());
}
public String  _loadsettings() throws Exception{
// Replaces the map, so anything put into _settings before this call is lost.
_settings = _readjsonmap(_recentmanager._applicationsupportfolder,_settingsfile);
_keycreator1._loadsettings();
return "";
}
public String  _savesettings() throws Exception{
// The key creator gets the map first, so its values are in the JSON written next; toString(2)
// indents each level by two spaces.
_keycreator1._savesettings(_settings);
File.WriteString(_recentmanager._applicationsupportfolder,_settingsfile,new JSONObject(_settings.getObject()).toString(2));
return "";
}
public String  _mylog(String _line) throws Exception{
// Each line goes both to the program's log and to the page's text area.
Common.LogImpl("", _line, 0);
_txtlog.appendText(_line + "\n");
return "";
}
public String  _packagefolder() throws Exception{
// For example, a jar at /work/app/App.jar gives /work/app joined with the jpackage folder name.
// Sign, Notarize and Staple all read this folder, so they work on whatever Package built beside
// the jar.
return File.Combine(File.GetFileParent(_txtjar._gettext()),_jpackage1._packagefolder);
}
public void  _btncreatekeys_click() throws Exception{
_jobcompleted("Create Keys",_keycreator1._create(_txtkeys._gettext()));
}
public void  _btnpackage_click() throws Exception{
// packager.json beside the jar is optional; when it is missing, Package gets an empty map.
Map _packagerjson = _readjsonmap(File.GetFileParent(_txtjar._gettext()),"packager.json");
_jobcompleted("Package",_jpackage1._package(_txtjar._gettext(),_txtappname._gettext(),_packagerjson));
}
public void  _btnsign_click() throws Exception{
_jobcompleted("Sign",_codesign1._sign(_packagefolder(),_txtkeys._gettext(),_txtappname._gettext()));
}
public void  _btnnotarize_click() throws Exception{
_jobcompleted("Notarize",_notarize1._notarizeapp(_packagefolder(),_txtappname._gettext(),_txtappleid._gettext(),_txtpassword._gettext(),_txtteam._gettext()));
}
public void  _btninfo_click() throws Exception{
// Info and Log send the same query and differ only in the last argument.
_jobcompleted("Info",_notarize1._requestinfo(_txtsubmission._gettext(),_txtappleid._gettext(),_txtpassword._gettext(),_txtteam._gettext(),"info"));
}
public void  _btnlog_click() throws Exception{
_jobcompleted("Log",_notarize1._requestinfo(_txtsubmission._gettext(),_txtappleid._gettext(),_txtpassword._gettext(),_txtteam._gettext(),"log"));
}
public void  _btnlistteams_click() throws Exception{
_jobcompleted("List Teams",_notarize1._listteams(_txtappleid._gettext(),_txtpassword._gettext()));
}
public void  _btnstaple_click() throws Exception{
_jobcompleted("Staple",_notarize1._staple(_packagefolder(),_txtappname._gettext()));
}
/**
 * Waits for the job, saves the settings that it may have changed and logs whether it completed
 * True or False.
 */
public Common.ResumableSubWrapper  _jobcompleted(String _job,Common.ResumableSubWrapper _rs) throws Exception{
// Calling resume at once runs state 0 up to the Wait For and returns. The caller gets the wrapper
// before the job ends, and the click subs ignore it.
ResumableSub_JobCompleted rsub = new ResumableSub_JobCompleted(this,_job,_rs);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_JobCompleted extends BA.ResumableSub {
public ResumableSub_JobCompleted(b4j.macsigner.b4xmainpage parent,String _job,Common.ResumableSubWrapper _rs) {
this.parent = parent;
this._job = _job;
this._rs = _rs;
}
b4j.macsigner.b4xmainpage parent;
String _job;
Common.ResumableSubWrapper _rs;
boolean _success = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
// Waits for the complete event of _rs. The resume that brings the job's result enters state 1.
this.state = -1;
Common.WaitFor("complete", ba, this, (Object)(_rs));
this.state = 1;
return;
case 1:
this.state = -1;
// The job completes with a Boolean.
_success = (Boolean) result[0];
// The settings are saved after every job, whether it succeeded or failed.
parent._savesettings();
// For example, a cancelled Create Keys logs "Create Keys: False".
parent._mylog(_job + ": " + (_success ? "True" : "False"));
Common.ReturnFromResumableSub(this, _success);
return;
}
}
}
}
public Common.ResumableSubWrapper  _runprocess(String _exe,String _folder,List _args) throws Exception{
// Five times 60000 ticks per minute gives a timeout of 300000 ms.
return _runprocess2(_exe,_folder,_args,(int) (5*Common.DateTime.TicksPerMinute));
}
/**
 * Logs the command, runs exe in folder on another thread and completes with its
 * packager._runprocessresult; a process that can't start, or is stopped after timeout
 * milliseconds, gets the exit code -1.
 */
public Common.ResumableSubWrapper  _runprocess2(String _exe,String _folder,List _args,int _timeout) throws Exception{
ResumableSub_RunProcess2 rsub = new ResumableSub_RunProcess2(this,_exe,_folder,_args,_timeout);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_RunProcess2 extends BA.ResumableSub {
public ResumableSub_RunProcess2(b4j.macsigner.b4xmainpage parent,String _exe,String _folder,List _args,int _timeout) {
this.parent = parent;
this._exe = _exe;
this._folder = _folder;
this._args = _args;
this._timeout = _timeout;
}
b4j.macsigner.b4xmainpage parent;
String _exe;
String _folder;
List _args;
int _timeout;
java.util.ArrayList<String> _command = null;
b4j.macsigner.packager._runprocessresult _result = null;

@Override
public void resume(final BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
// The state becomes 1 before the worker starts, so the resume that the worker posts enters case 1.
this.state = 1;
_command = new java.util.ArrayList<String>();
_command.add(_exe);
// Each argument is converted to a string, in order; an empty list runs exe alone.
for (int i = 0; i < _args.getSize(); i++) _command.add(BA.ObjectToString(_args.Get(i)));
// The parts are joined with plain spaces and no quoting, so an argument that holds spaces looks
// like several words in the log. The process still gets that argument whole.
parent._mylog(String.join(" ", _command));
final BA.ResumableSub me = this;
// The wait runs off the JavaFX thread so the window stays responsive. Platform.runLater brings the
// result back to that thread, where state 1 writes to the log control.
new Thread(() -> {
final b4j.macsigner.packager._runprocessresult r = _execute(_command, _folder, _timeout);
Platform.runLater(() -> {
try {
me.resume(ba, new Object[] {r});
} catch (Exception e) {
// An exception thrown in state 1 has no caller to reach from here, so it is only printed.
BA.printException(e, true);
}
});
}).start();
return;
case 1:
this.state = -1;
_result = (b4j.macsigner.packager._runprocessresult) result[0];
// What a process that succeeded wrote is left to the caller; a failure shows both outputs.
if (_result.ExitCode != 0) {
if (_result.StdOut.length() > 0) parent._mylog(_result.StdOut.trim());
if (_result.StdErr.length() > 0) parent._mylog(_result.StdErr.trim());
}
Common.ReturnFromResumableSub(this, _result);
return;
}
}
}
static b4j.macsigner.packager._runprocessresult _execute(java.util.List<String> _command, String _folder, int _timeout) {
// Initialize sets exit code 0 and empty outputs. StdOut stays empty if an exception comes before
// it is read.
b4j.macsigner.packager._runprocessresult res = new b4j.macsigner.packager._runprocessresult();
res.Initialize();
java.io.File out = null, err = null;
try {
// The outputs go to temporary files rather than pipes, so a process that writes a lot never blocks
// on a full pipe that nobody reads.
out = java.io.File.createTempFile("stdout", ".txt");
err = java.io.File.createTempFile("stderr", ".txt");
Process p = new ProcessBuilder(_command).directory(new java.io.File(_folder)).redirectOutput(out).redirectError(err).start();
// Closing standard input means a program that reads it gets end of input at once instead of
// waiting.
p.getOutputStream().close();
boolean done = p.waitFor(_timeout, TimeUnit.MILLISECONDS);
// A process still running at the timeout is killed, and this waits for it to end before its files
// are read. For example, sleep 20 with 500 ms gives done false, ExitCode -1 and StdErr ending
// "Timeout after 500 ms".
if (!done) p.destroyForcibly().waitFor();
res.ExitCode = done ? p.exitValue() : -1;
res.StdOut = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
res.StdErr = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8) + (done ? "" : "Timeout after " + _timeout + " ms");
} catch (Exception e) {
// A program that cannot start ends up here, with exit code -1 and the exception's message. The
// tests find the program's name in that message, and a null message becomes "null".
res.ExitCode = -1;
res.StdErr = String.valueOf(e.getMessage());
} finally {
// The temporary files are deleted on every path, failure included.
if (out != null) out.delete();
if (err != null) err.delete();
}
return res;
}
}
/**
 * Deletes depth-first: files, and subfolders through recursion, go before the folder itself, which
 * is empty by the time it is deleted.
 */
public String  _recursivedelete(String _folder) throws Exception{
String _name = "";
final anywheresoftware.b4a.BA.IterableList group1 = File.ListFiles(_folder);
for (int index1 = 0; index1 < group1.getSize(); index1++) {
_name = BA.ObjectToString(group1.Get(index1));
if (File.IsDirectory(_folder,_name)) {
_recursivedelete(File.Combine(_folder,_name));
} else {
File.Delete(_folder,_name);
}
}
File.Delete(_folder,"");
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender for this thread and answers SubNotFound for every name, so no sub runs
// through this delegator.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
