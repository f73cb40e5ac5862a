package in.srain.cube.views.ptr.loadmore;

/**
 * Single-method interface that i.a(View, k) accepts as its listener argument.
 */
public interface k {
	void a();
}
