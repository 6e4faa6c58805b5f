/*
 * Subclasses use view directly, so their calls must come between attachView and detachView, or be
 * guarded with isViewAttached.
 */
package com.zenlatra.texter.ui.base;

/**
 * Holds the view a presenter reports to; view is null while no view is attached.
 */
public abstract class BasePresenter<V> implements BaseContract.Presenter<V> {

	protected V view;

	@Override
	public void attachView(V view) {
		this.view = view;
	}

	@Override
	public void detachView() {
		this.view = null;
	}

	public boolean isViewAttached() {
		return view != null;
	}

}
