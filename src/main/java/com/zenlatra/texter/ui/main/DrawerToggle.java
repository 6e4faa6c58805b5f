/*
 * Drawer listener that slides the content view and a separate navigation view along with the start
 * drawer. onDrawerSlide shifts both views by the drawer's measured width times the slide offset.
 * syncState measures the layout and reapplies the offset for the current open or closed state, and
 * a configuration change calls it.
 */
package com.zenlatra.texter.ui.main;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer listener that pushes the content and navigation views along as the start drawer of a {@link
 * androidx.drawerlayout.widget.DrawerLayout} slides.
 */
public abstract class DrawerToggle implements DrawerLayout.DrawerListener {
	private DrawerLayout drawerLayout;
	private View contentView;
	private View navigationView;

	public DrawerToggle(Activity activity, @NonNull DrawerLayout drawerLayout, @IdRes int
			contentId,
	                    @IdRes int navigationDrawerId) {
		this.drawerLayout = drawerLayout;
		contentView = activity.findViewById(contentId);
		navigationView = activity.findViewById(navigationDrawerId);
	}

	private boolean isOpen() {
		return drawerLayout.isDrawerOpen(Gravity.START);
	}

	public void close() {
		// Closing is requested only when the start drawer is open.
		if (isOpen()) 		drawerLayout.closeDrawer(Gravity.START);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	@CallSuper
	@Override public void onDrawerSlide(View drawerView, float offset) {
		// The layout's second child is taken as the start drawer. With a width of 300 and an
		// offset of 0.5, the content moves right by 150 and the navigation view sits at 150.
		float startDrawerWidth = drawerLayout.getChildAt(1).getMeasuredWidth();
		float translateStart = offset * startDrawerWidth;
		contentView.setTranslationX(translateStart);
		navigationView.setTranslationX(startDrawerWidth - translateStart);
	}

	public void open() {
		drawerLayout.openDrawer(Gravity.START);
	}

	public void syncState() {
		// Measuring first gives the drawer child a measured width before onDrawerSlide reads it.
		drawerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
		onDrawerSlide(drawerLayout, isOpen() ? 1f : 0f);
	}

	@CallSuper @Override public void onDrawerOpened(View drawerView) {}

	@CallSuper @Override public void onDrawerClosed(View drawerView) {}

	@CallSuper @Override public void onDrawerStateChanged(int newState) {}
}
