// Stand-in for the B4J runtime's B4AClass: the base of every B4X class, holding its BA.
package anywheresoftware.b4a;

public class B4AClass {
	public abstract static class ImplB4AClass {
		public BA ba;
	}
}
