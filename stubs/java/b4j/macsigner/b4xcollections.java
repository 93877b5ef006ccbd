// Stand-in for the B4X B4XCollections library module: only the set that the program creates.
package b4j.macsigner;

import anywheresoftware.b4a.objects.collections.List;

public class b4xcollections {
	public static String _process_globals() throws Exception {
		return "";
	}

	/** A set of the list's items. */
	public static b4xset _createset2(List _items) throws Exception {
		b4xset s = new b4xset();
		for (int i = 0; i < _items.getSize(); i++) s._items.add(_items.Get(i));
		return s;
	}
}
