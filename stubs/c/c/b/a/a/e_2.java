/* Stand-in for the mobile ads service's ad request and its builder: they carry nothing here. */
package c.c.b.a.a;

public class e_2 {

    public e_2(a_2 builder) {
    }

    public static class a_2 {
    }
}
