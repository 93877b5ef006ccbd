// Stand-in for the B4X XUIViewsUtils library module; the program only runs its globals.
package b4j.macsigner;

public class xuiviewsutils {
	public static String _process_globals() throws Exception {
		return "";
	}
}
