package in.srain.cube.views.ptr.loadmore;

import android.view.View;

/**
 * Inside this interface, the b returned by a() is the nested b, which shadows the package-level
 * class b.
 */
public interface f {
	b a();

	interface a {
		View a(int flag);
	}

	interface b {
		void a();

		void a(a provider, View.OnClickListener onClickListener);

		void a(boolean flag);

		void b();

		void c();
	}

}
