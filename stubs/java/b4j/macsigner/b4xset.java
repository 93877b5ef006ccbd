// Stand-in for the B4X B4XSet class: a set of items with the lookup the program calls.
package b4j.macsigner;

import java.util.LinkedHashSet;

public class b4xset {
	public final LinkedHashSet<Object> _items = new LinkedHashSet<Object>();

	public boolean _contains(Object _item) throws Exception {
		return _items.contains(_item);
	}
}
