// Stand-in for the hlibs library's tick (no registry serves hlibs): the time in whole seconds.
package e.a.g.g;

public class a {
    public static int a() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
