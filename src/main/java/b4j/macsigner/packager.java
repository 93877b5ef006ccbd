/*
 * Holds a finished process's exit code and outputs; Initialize sets 0 and empty strings.
 */
package b4j.macsigner;

//B4J=true
public class packager {
// The outcome of a process that the main page ran.
public static class _runprocessresult{
public boolean IsInitialized;
public int ExitCode;
public String StdOut;
public String StdErr;
public void Initialize() {
IsInitialized = true;
ExitCode = 0;
StdOut = "";
StdErr = "";
}
}
}
