// Stand-in for the B4J runtime's NodeWrapper: only the event wrapper the form's CloseRequest hands on.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.event.Event;

public class NodeWrapper {
	public static class ConcreteEventWrapper extends AbsObjectWrapper<Event> {
	}
}
