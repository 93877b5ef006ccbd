/*
 * Every helper posts its work with Platform.runLater and blocks on a future, so tests call the
 * helpers from their own thread while the page is only touched on the JavaFX thread. Timeouts turn
 * a hang into a failure: 60 s for each fx call, 120 s for each resumable sub, and 2 minutes of
 * polling for a log line.
 */
package b4j.macsigner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

/** Starts the program once through main, as a user would, and works its main page on the JavaFX thread. */
class TestApp {
	/**
	 * The Java bin folder given to the page: stubs/bin under the working directory.
	 */
	static final String BIN = Path.of("stubs/bin").toAbsolutePath().toString();
	static b4xmainpage page;

	/**
	 * synchronized together with the null check, so test classes in one JVM share a single launch.
	 */
	static synchronized b4xmainpage start() throws Exception {
		if (page == null) {
			// launch blocks until the program exits, so it runs on a daemon thread that does not
			// keep the JVM alive.
			Thread t = new Thread(() -> Application.launch(main.class));
			t.setDaemon(true);
			t.start();
			// Polls up to 300 times every 100 ms, which is 30 s.
			for (int i = 0; i < 300 && b4xpages._delegate == null; i++) Thread.sleep(100);
			page = fx(() -> b4xpages._mainpage());
			fx(() -> page._txtjava._textfield.getText()); // the page is created in start; this runs after it
		}
		return page;
	}

	static <T> T fx(Callable<T> c) throws Exception {
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable e) {
				f.completeExceptionally(e);
			}
		});
		return f.get(60, TimeUnit.SECONDS);
	}

	/** Waits for the resumable sub that the call returns to complete, and gives its value. */
	static Object await(Callable<Common.ResumableSubWrapper> call) throws Exception {
		CompletableFuture<Object> f = new CompletableFuture<>();
		fx(() -> {
			// The wait is registered inside fx, on the thread where the sub completes, before the
			// call's sub can complete.
			Common.WaitFor("complete", page.ba, new BA.ResumableSub() {
				public void resume(BA ba, Object[] result) {
					f.complete(result[0]);
				}
			}, call.call());
			return null;
		});
		return f.get(120, TimeUnit.SECONDS);
	}

	static void set(b4xfloattextfield field, Object text) throws Exception {
		fx(() -> {
			field._textfield.setText(text.toString());
			return null;
		});
	}

	/** Clears the log and presses the button with that text, the newest one where a dialog shows it too. */
	static void click(String text) throws Exception {
		fx(() -> {
			page._txtlog.clear();
			return null;
		});
		press(text);
	}

	static void press(String text) throws Exception {
		Button b = null;
		for (int i = 0; i < 100 && b == null; i++) {
			// reduce keeps the last match, the newest button with that caption. The lookup retries
			// for up to 10 s while a dialog appears.
			b = fx(() -> (Button) ((Pane) page._root.getObject()).lookupAll(".button").stream()
					.filter(n -> text.equals(((Button) n).getText())).reduce((x, y) -> y).orElse(null));
			if (b == null) Thread.sleep(100);
		}
		Button button = b;
		assertTrue(button != null, "no button " + text);
		fx(() -> {
			button.fire();
			return null;
		});
	}

	/** The text fields of the dialog on top. */
	static TextField[] dialogFields() throws Exception {
		return onDialog(d -> d.lookupAll(".text-field").toArray(new TextField[0]));
	}

	/** The texts of the labels of the dialog on top. */
	static String dialogText() throws Exception {
		return onDialog(d -> d.lookupAll(".label").stream().map(n -> ((Labeled) n).getText()).reduce("", String::concat));
	}

	private static <T> T onDialog(Function<Node, T> f) throws Exception {
		// The pause gives the dialog time to show; the last child of root is taken as the dialog.
		Thread.sleep(300);
		return fx(() -> {
			Pane root = (Pane) page._root.getObject();
			return f.apply(root.getChildren().get(root.getChildren().size() - 1));
		});
	}

	/** Waits until the log holds the text, and gives the log. */
	static String waitLog(String text) throws Exception {
		String log = "";
		// Polls every 100 ms up to 1200 times, which is 2 minutes.
		for (int i = 0; i < 1200 && !log.contains(text); i++) {
			Thread.sleep(100);
			log = fx(() -> page._txtlog.getText());
		}
		assertTrue(log.contains(text), "log has no \"" + text + "\":\n" + log);
		return log;
	}

	static int sh(Path dir, String command) throws Exception {
		// inheritIO sends the command's output to the test's own output; the result is the exit
		// code.
		return new ProcessBuilder("sh", "-c", command).directory(dir.toFile()).inheritIO().start().waitFor();
	}

	static Path write(Path file, String text) throws Exception {
		// Missing parent folders are created first, and an existing file is overwritten.
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}
}
