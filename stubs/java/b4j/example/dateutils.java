// Stand-in for the B4X DateUtils library module; the program only runs its globals.
package b4j.example;

public class dateutils {
	public static String _process_globals() throws Exception {
		return "";
	}
}
