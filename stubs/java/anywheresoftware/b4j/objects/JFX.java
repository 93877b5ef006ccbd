// Stand-in for the B4J runtime's JFX object; the program only creates it.
package anywheresoftware.b4j.objects;

public class JFX {
}
