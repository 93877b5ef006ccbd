// Stand-in for the B4J runtime's BA: the sub table of a module or class and the raising of events
// to its subs. Only the members the program calls.
package anywheresoftware.b4a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class BA {
	public HashMap<String, Method> htSubs;
	public final Object target;
	public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();

	public BA(String packageName, String className, Object target) {
		this.target = target;
	}

	/** Every method named _x is the sub of the event x (lower case). */
	public void loadHtSubs(Class<?> c) {
		htSubs = new HashMap<String, Method>();
		for (Method m : c.getDeclaredMethods())
			if (m.getName().startsWith("_")) htSubs.put(m.getName().substring(1).toLowerCase(), m);
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/** Calls the sub of the event on the target, or the static sub when there is no target; a missing sub is ignored. */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... params) {
		// This stub never reads allowDuringPause or throwErrorIfMissing; the B4J runtime throws
		// for a missing sub when throwErrorIfMissing is true.
		Method m = htSubs == null ? null : htSubs.get(event.toLowerCase());
		if (m == null) return null;
		senderHolder.set(sender);
		try {
			return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		// Always false in this stub; in B4J this depends on whether the program runs in the
		// debugger's shell mode.
		return false;
	}

	public static void printException(Throwable t, boolean notUsed) {
		t.printStackTrace();
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public interface SubDelegator {
		Object SubNotFound = new Object();
		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}

	public interface IterableList {
		int getSize();
		Object Get(int index);
	}

	/** The state machine of a sub that holds a Wait For; resume runs it from its state. */
	public abstract static class ResumableSub {
		public int state;
		public abstract void resume(BA ba, Object[] result) throws Exception;
	}
}
