/*
 * Holds at most one remembered layout, the slide layout hidden behind a plain video layout, plus
 * static helpers that classify slide layouts and map them to their video counterparts.
 */
package com.oblerex.conference7.util;

public class FakeViewHolder {
	private BaseView.VIEWS mView = BaseView.VIEWS.VIEW_UNKNOWN;
	private boolean mViewAvailable = false;
	
	public boolean hasFakeView() {
		return this.mViewAvailable;
	}
	
	public void setView(BaseView.VIEWS v) {
		// Storing VIEW_UNKNOWN clears the holder instead, so hasFakeView is true only while a real
		// view is held.
		if (v == BaseView.VIEWS.VIEW_UNKNOWN) {
			this.clean();
		} else {
			this.mViewAvailable = true;
			this.mView = v;
		}
	}
	
	public BaseView.VIEWS getView() {
		return this.mView;
	}
	
	public void clean() {
		this.mViewAvailable = false;
		this.mView = BaseView.VIEWS.VIEW_UNKNOWN;
	}
	
	public static BaseView.VIEWS generateFakeView(BaseView.VIEWS v) {
		BaseView.VIEWS fake_view = v;
		// Views that are not slide layouts come back unchanged; for example,
		// generateFakeView(VIEW_3V_S) gives VIEW_4V.
		if (v == BaseView.VIEWS.VIEW_3V_S || v == BaseView.VIEWS.VIEW_4V_S) {
			fake_view = BaseView.VIEWS.VIEW_4V;
		} else if (v == BaseView.VIEWS.VIEW_2V_S) {
			fake_view = BaseView.VIEWS.VIEW_2V;
		} else if (v == BaseView.VIEWS.VIEW_1V_S) {
			fake_view = BaseView.VIEWS.VIEW_1V;
		}
		return fake_view;
	}
	
	public static boolean isSlideView(BaseView.VIEWS v) {
		// VIEWS_0V_S is not counted as a slide view here.
		if (v == BaseView.VIEWS.VIEW_3V_S || v == BaseView.VIEWS.VIEW_4V_S || v == BaseView.VIEWS.VIEW_2V_S || v == BaseView.VIEWS.VIEW_1V_S) {
			return true;
		}
		return false;
	}
}
