/*
 * Declares nothing of its own; it only extends Presenter.
 */
package com.sollenex.android.common.search.listener;

import com.sollenex.temp.classes.Presenter;

public interface SearchCallback extends Presenter {
}
