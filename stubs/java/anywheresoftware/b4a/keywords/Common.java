// Stand-in for the B4J runtime's Common keywords: the static members the program calls, and the
// Wait For / Return of resumable subs.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import javafx.application.Platform;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
	public static final Regex Regex = new Regex();
	private static double density = 1;
	/** sender (the resumable sub that a wrapper stands for) -> {event, ba, waiting sub} */
	private static final IdentityHashMap<Object, Object[]> waiting = new IdentityHashMap<Object, Object[]>();

	public static class DateTime {
		public static final long TicksPerMinute = 60000;
	}

	public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
	}

	/** Parks rsub until event is raised by sender. */
	public static void WaitFor(String event, BA ba, BA.ResumableSub rsub, Object sender) {
		if (sender instanceof ResumableSubWrapper) sender = ((ResumableSubWrapper) sender).getObject();
		synchronized (waiting) {
			waiting.put(sender, new Object[] {event.toLowerCase(), ba, rsub});
		}
	}

	/** Raises complete with value from rsub later, on the JavaFX thread, so a Wait For made right after the call still sees it. */
	public static void ReturnFromResumableSub(final BA.ResumableSub rsub, final Object value) {
		Platform.runLater(() -> {
			Object[] w;
			synchronized (waiting) {
				w = waiting.get(rsub);
				if (w == null || !w[0].equals("complete")) return;
				waiting.remove(rsub);
			}
			try {
				((BA.ResumableSub) w[2]).resume((BA) w[1], new Object[] {value});
			} catch (Throwable t) {
				BA.printException(t, true);
			}
		});
	}

	public static void setDensity(double dpi) {
		density = dpi / 96;
	}

	public static int DipToCurrent(int dip) {
		return (int) Math.round(dip * density);
	}

	public static void LogDebug(String text) {
		System.out.println(text);
	}

	public static void LogImpl(String id, String text, int color) {
		System.out.println(text);
	}

	public static List ArrayToList(Object[] array) {
		List l = new List();
		l.setObject(new ArrayList<Object>(Arrays.asList(array)));
		return l;
	}

	/** Keys and values in turn. */
	public static Map createMap(Object[] data) {
		Map m = new Map();
		m.Initialize();
		for (int i = 0; i < data.length; i += 2) m.Put(data[i], data[i + 1]);
		return m;
	}

	/**
	 * The format argument is ignored here and the value is only turned into text, unlike B4J,
	 * where a format such as "$1.2" or "date" shapes the output.
	 */
	public static String SmartStringFormatter(String format, Object value) {
		return String.valueOf(value);
	}

	public static String BytesToString(byte[] data, int start, int length, String charset) {
		return new String(data, start, length, Charset.forName(charset));
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static boolean Not(boolean b) {
		return !b;
	}
}
