// Stand-in for the B4X CSSUtils library module; the program only runs its globals.
package b4j.example;

public class cssutils {
	public static String _process_globals() throws Exception {
		return "";
	}
}
