/*
 * Drives every job of the main page end to end, through its buttons and dialogs, using TestApp's
 * helpers. A shared temporary folder holds a fake build beside App.jar and a keys folder. The
 * tests run by @Order because each one uses what an earlier one left: the keys, the package, the
 * signed zip and the submission id. A job is judged by the "<Job>: True" or "<Job>: False" line
 * that _jobcompleted logs, and by the files it leaves; the checks also call openssl, keytool,
 * unzip and grep through sh.
 */
package b4j.macsigner;

import static b4j.macsigner.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Each job through the main page, in the order a user runs them: each works on what the one before left. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {
	@TempDir
	static Path dir;
	/**
	 * keys holds the created keys, jar is the fake App.jar, and pkg is the folder beside the jar
	 * that Package fills.
	 */
	static Path keys, jar, pkg;
	/**
	 * Taken from the Notarize log and used by the Info and Log test.
	 */
	static String submission;

	@BeforeAll
	static void startProgram() throws Exception {
		// start launches the program only once per JVM, so this class can share the page with
		// other test classes.
		start();
		keys = Files.createDirectories(dir.resolve("keys"));
		jar = dir.resolve("app/App.jar");
		pkg = jar.resolveSibling("package");
		Path build = jar.resolveSibling("temp/build");
		// Package reads the module and main class from the -m argument of run.command;
		// packageBuildsTheAppImage then finds b4j.example in Info.plist.
		write(build.resolve("run.command"), "#!/bin/sh\ncd bin\n./java -m mymod/b4j.example.main\n");
		write(build.resolve("bin/release_java_modules.txt"), "--add-modules=java.base");
		write(build.resolve("bin/java"), "#!/bin/sh\n");
		write(build.resolve("bin/python3.11"), "python");
		write(build.resolve("lib/libjli.dylib"), "dylib");
		write(build.resolve("legal/libnot.dylib"), "legal");
		write(jar, "jar");
		write(jar.resolveSibling("App.icns"), "icns");
		// Its VMArgs value is expected to come back as java-options in the app's cfg file.
		write(jar.resolveSibling("packager.json"), "{\"VMArgs\": \"-Xmx1g\"}");
		set(page._txtjava, BIN);
		set(page._txtkeys, keys);
		set(page._txtjar, jar);
		set(page._txtappname, "MyApp");
		set(page._txtappleid, "jo@example.com");
		set(page._txtpassword, "abcd-efgh-ijkl-mnop");
		set(page._txtteam, "ABCDE12345");
	}

	/**
	 * Opens the Create Keys dialog and expects four text fields.
	 */
	static TextField[] keySettings() throws Exception {
		click("Create Keys");
		TextField[] f = dialogFields();
		assertEquals(4, f.length);
		return f;
	}

	@Test
	@Order(1)
	void createKeys() throws Exception {
		TextField[] f = keySettings();
		String[] typed = {"Jo Doe", "Doe Inc", "US", "secret77"};
		fx(() -> {
			// The fields are filled in dialog order; index 3 is read back below as the password.
			for (int i = 0; i < 4; i++) f[i].setText(typed[i]);
			return null;
		});
		press("Ok");
		// This is the line _jobcompleted logs when the job completes with true.
		waitLog("Create Keys: True");
		for (String n : new String[] {"sign.keystore", "sign.p12", "sign.p12.pem", "certSigningRequest.csr", "entitlements.plist",
				"AppleWWDRCA.cer", "AppleWWDRCAG2.cer", "AppleIncRootCertificate.cer", "AppleRootCA-G2.cer", "AppleRootCA-G3.cer"})
			assertTrue(Files.exists(keys.resolve(n)), n);
		// openssl exits with 0 only when the request's signature matches its key.
		assertEquals(0, sh(keys, "openssl req -verify -noout -in certSigningRequest.csr"));
		// The typed password reaches settings.json because every job saves the settings.
		assertTrue(Files.readString(Path.of(page._recentmanager._applicationsupportfolder, "settings.json")).contains("secret77"));
		// the next start reads them back into Key Settings
		fx(() -> page._loadsettings());
		TextField[] again = keySettings();
		assertEquals("Jo Doe", fx(() -> again[0].getText()));
		assertEquals("secret77", fx(() -> again[3].getText()));
		press("Cancel");
		// Cancel completes the job with false.
		waitLog("Create Keys: False");
	}

	@Test
	@Order(2)
	void createKeysCancelledTouchesNothing() throws Exception {
		Path empty = Files.createDirectories(dir.resolve("empty"));
		set(page._txtkeys, empty);
		keySettings();
		press("Cancel");
		waitLog("Create Keys: False");
		// An empty keys folder stays empty after a cancelled dialog.
		assertEquals(0, empty.toFile().list().length);
		// a folder that holds keys asks first, and its Cancel keeps them and creates nothing
		set(page._txtkeys, keys);
		// The old key's bytes, to compare after the cancelled overwrite.
		byte[] p12 = Files.readAllBytes(keys.resolve("sign.p12"));
		keySettings();
		press("Ok");
		assertTrue(dialogText().startsWith("Folder is not empty"));
		press("Cancel");
		waitLog("Create Keys: False");
		assertArrayEquals(p12, Files.readAllBytes(keys.resolve("sign.p12")));
	}

	@Test
	@Order(3)
	void packageBuildsTheAppImage() throws Exception {
		click("Package");
		waitLog("Package: True");
		Path app = pkg.resolve("MyApp.app/Contents");
		assertTrue(Files.isExecutable(app.resolve("MacOS/MyApp")));
		assertTrue(Files.exists(app.resolve("runtime/Contents/Home/bin/java")));
		assertTrue(Files.exists(app.resolve("Resources/MyApp.icns")));
		assertTrue(Files.readString(app.resolve("Info.plist")).contains("<string>b4j.example</string>"));
		assertTrue(Files.readString(app.resolve("app/MyApp.cfg")).contains("java-options=-Xmx1g"));
		// a second Package starts from an empty package folder
		write(pkg.resolve("old.txt"), "old");
		click("Package");
		waitLog("Package: True");
		assertFalse(Files.exists(pkg.resolve("old.txt")));
	}

	@Test
	@Order(4)
	void packageNeedsAModuleInRunCommand() throws Exception {
		// A jar with no build folder beside it fails first for the missing run.command. With a
		// run.command that has no -m module, it then fails on parsing.
		Path other = dir.resolve("other/App.jar");
		write(other, "jar");
		set(page._txtjar, other);
		click("Package");
		assertTrue(waitLog("Package: False").contains("run.command not found."));
		write(other.resolveSibling("temp/build/run.command"), "java -jar App.jar\n");
		click("Package");
		assertTrue(waitLog("Package: False").contains("Error parsing run.command"));
		set(page._txtjar, jar);
	}

	@Test
	@Order(5)
	void signWantsTheDeveloperCertificate() throws Exception {
		// The keys folder has no developerID_application.cer yet, so Sign shows a dialog and
		// fails.
		click("Sign");
		assertEquals("developerID_application.cer is missing.", dialogText());
		press("Ok");
		waitLog("Sign: False");
	}

	@Test
	@Order(6)
	void signSignsVerifiesAndZips() throws Exception {
		// Makes developerID_application.cer from the created key, self-signed, with the subject
		// whose common name certificateIdIsTheDeveloperIdEntry expects.
		assertEquals(0, sh(keys, "openssl req -x509 -key sign.p12.pem -days 30 -outform DER -out developerID_application.cer"
				+ " -subj '/CN=Developer ID Application: Jo Doe (ABCDE12345)/OU=ABCDE12345/O=Jo Doe/C=US'"));
		click("Sign");
		assertTrue(waitLog("Sign: True").startsWith("Signing package..."));
		// grep exits with 0 only if sign.p12 now uses Triple DES encryption.
		assertEquals(0, sh(keys, "openssl pkcs12 -legacy -info -nokeys -in sign.p12 -passin pass:secret77 2>&1 | grep -q KeyTripleDES"));
		// The zip holds the bundle's code signature.
		assertEquals(0, sh(pkg, "unzip -l MyApp.zip | grep -q ' MyApp.app/Contents/_CodeSignature/CodeResources$'"));
	}

	@Test
	@Order(7)
	void notarizeUploadsTheZip() throws Exception {
		click("Notarize");
		String log = waitLog("Notarize: True");
		assertTrue(log.contains("Uploading package to Apple server."));
		// The submission id is the first word after "id: " in the log.
		Matcher m = Pattern.compile("id: (\\S+)").matcher(log);
		assertTrue(m.find());
		submission = m.group(1);
	}

	@Test
	@Order(8)
	void infoAndLogReportTheSubmission() throws Exception {
		set(page._txtsubmission, submission);
		click("Info");
		assertTrue(waitLog("Info: True").contains("status: Accepted"));
		click("Log");
		assertTrue(waitLog("Log: True").contains("Ready for distribution"));
		set(page._txtsubmission, "no-such-id");
		click("Info");
		waitLog("Info: False");
	}

	@Test
	@Order(9)
	void listTeamsAndStaple() throws Exception {
		click("List Teams");
		assertTrue(waitLog("List Teams: True").contains("WWDRTeamID"));
		click("Staple");
		assertTrue(waitLog("Staple: True").contains("The staple and validate action worked!"));
	}

	@Test
	@Order(10)
	void notarizeWithoutZip() throws Exception {
		set(page._txtappname, "Other");
		click("Notarize");
		// No Other.zip exists in the package folder, so Notarize fails and names the missing path.
		assertTrue(waitLog("Notarize: False").contains("File not found: " + pkg.resolve("Other.zip")));
		set(page._txtappname, "MyApp");
	}

	@Test
	@Order(11)
	void certificateIdIsTheDeveloperIdEntry() throws Exception {
		assertEquals("Developer ID Application: Jo Doe (ABCDE12345)", page._codesign1._findcertificateid(keys.resolve("developerID_application.cer").toString()));
		// The failing call runs through fx because it writes to the page's log.
		assertEquals("", fx(() -> page._codesign1._findcertificateid(keys.resolve("sign.p12.pem").toString())));
		waitLog("Failed to parse certificate file.");
	}

	@Test
	@Order(12)
	void nestedCodeIsSignedBeforeItsBundleAndChangesFailTheVerify() throws Exception {
		String app = pkg.resolve("MyApp.app").toString(), home = app + "/Contents/runtime/Contents/Home/";
		// The runtime's files as expected to be signed, inner code before the bundle that holds
		// it.
		List<?> files = List.of(home + "bin/java", home + "bin/python3.11", home + "lib/libjli.dylib", app);
		// With true, the main executable is listed after the bundle.
		assertEquals(List.of(files.get(0), files.get(1), files.get(2), app, app + "/Contents/MacOS/MyApp"),
				fx(() -> page._codesign1._findfilesthatneedtobesigned(app, true, "MyApp").getObject()));
		// The signature from signSignsVerifiesAndZips checks out until a signed library is
		// changed.
		assertEquals(true, await(() -> page._codesign1._verifysignature(app, "MyApp")));
		write(Path.of(home + "lib/libjli.dylib"), "changed");
		assertEquals(false, await(() -> page._codesign1._verifysignature(app, "MyApp")));
		// signing drops the old signature and leaves the main executable to the bundle
		assertEquals(files, fx(() -> page._codesign1._findfilesthatneedtobesigned(app, false, "MyApp").getObject()));
		assertFalse(Files.exists(Path.of(app, "Contents/_CodeSignature")));
	}

	@Test
	@Order(13)
	void legacyOptionIsDroppedWhereOpensslLacksIt() throws Exception {
		// An openssl that fails on -legacy and passes every other call to /usr/bin/openssl.
		Path openssl = write(Path.of("target/testbin/openssl"), "#!/bin/sh\nfor a; do [ \"$a\" = -legacy ] && "
				+ "{ echo \"pkcs12: unknown option '-legacy'\" >&2; exit 1; }; done\nexec /usr/bin/openssl \"$@\"\n");
		openssl.toFile().setExecutable(true);
		Path fresh = Files.createDirectories(dir.resolve("fresh"));
		// A fresh PKCS12 key from keytool for the conversion.
		assertEquals(0, sh(fresh, "keytool -genkeypair -keystore sign.p12 -storetype PKCS12 -storepass secret77 -alias b4j -dname CN=x -keyalg RSA"));
		try {
			assertEquals(true, await(() -> page._codesign1._convertnewsigningkeytolegacy(fresh.toString(), "secret77")));
			// The conversion still succeeds, and the flag records that this openssl has no -legacy
			// option.
			assertFalse(page._codesign1._openssllegacy);
		} finally {
			// Removing the script and resetting the flag lets later runs use the real tool with
			// -legacy again.
			Files.delete(openssl);
			page._codesign1._openssllegacy = true;
		}
	}
}
