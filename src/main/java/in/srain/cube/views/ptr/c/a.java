/*
 * Three pairs of static methods, a, b and c. Each takes a tag and a message, and one method in
 * each pair also takes varargs; every body shown is empty.
 */
package in.srain.cube.views.ptr.c;

public class a {
	private static int a = 0;

	public static void a(String tag, String msg) {
	}

	public static void a(String tag, String msg, Object... args) {
	}

	public static void b(String tag, String msg) {
	}

	public static void b(String tag, String msg, Object... args) {
	}

	public static void c(String tag, String msg) {
	}

	public static void c(String tag, String msg, Object... args) {
	}
}
