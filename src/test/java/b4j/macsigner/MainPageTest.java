/*
 * Checks the page's process runner, with its exit codes, outputs, log lines and timeout, and
 * checks how main logs to the page and saves the settings when its form closes.
 */
package b4j.macsigner;

import static b4j.macsigner.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import anywheresoftware.b4a.keywords.Common;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainPageTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void startProgram() throws Exception {
		start();
	}

	@Test
	void runProcessGivesExitCodeAndBothOutputsAndLogsThem() throws Exception {
		packager._runprocessresult r = (packager._runprocessresult) await(() -> page._runprocess("sh", dir.toString(),
				Common.ArrayToList(new Object[] {"-c", "pwd; echo problem >&2; exit 3"})));
		assertEquals(3, r.ExitCode);
		// The temporary folder may be reached through a symbolic link, so pwd prints its real
		// path.
		assertEquals(dir.toRealPath() + "\n", r.StdOut);
		assertEquals("problem\n", r.StdErr);
		// For a non-zero exit, the log holds the command line followed by both outputs, trimmed.
		waitLog("sh -c pwd; echo problem >&2; exit 3\n" + dir.toRealPath() + "\nproblem");
	}

	@Test
	void processThatCannotStartOrOutlivesItsTimeoutFails() throws Exception {
		packager._runprocessresult r = (packager._runprocessresult) await(() -> page._runprocess("no-such-tool", dir.toString(),
				Common.ArrayToList(new Object[0])));
		assertEquals(-1, r.ExitCode);
		assertTrue(r.StdErr.contains("no-such-tool"), r.StdErr);
		long t = System.currentTimeMillis();
		// A 500 ms timeout against sleep 20 must kill the process long before 20 s; the 10 s bound
		// leaves room for slow machines.
		r = (packager._runprocessresult) await(() -> page._runprocess2("sleep", dir.toString(), Common.ArrayToList(new Object[] {"20"}), 500));
		assertEquals(-1, r.ExitCode);
		assertTrue(r.StdErr.contains("Timeout"), r.StdErr);
		assertTrue(System.currentTimeMillis() - t < 10000);
	}

	@Test
	void mainLogsToThePageAndClosingSavesTheSettings() throws Exception {
		fx(() -> main._mylog("hello from main"));
		waitLog("hello from main");
		Path settings = Path.of(page._recentmanager._applicationsupportfolder, "settings.json");
		// Deleting the file first shows that closing main's form writes it anew, including the key
		// creator's part.
		Files.deleteIfExists(settings);
		fx(() -> main._mainform_closed());
		assertTrue(Files.readString(settings).contains("\"KeyCreator\""));
	}
}
