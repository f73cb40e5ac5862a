package in.srain.cube.views.ptr.loadmore;

import android.view.View;

/**
 * Its a overloads take a content View with either a k listener or an f.b handler plus a click
 * listener.
 */
public interface i {
	void a();

	void a(View contentView, k listener);
	
	boolean a(View contentView, f.b handler, View.OnClickListener onClickListener);
	
	void b();
}
