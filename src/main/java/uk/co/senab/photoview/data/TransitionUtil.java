/*
 * Builds a TransitionData from a visible view's on-screen location and current size. It returns
 * null for an empty id, a null view or a view that is not VISIBLE, and it never sets url.
 */
package uk.co.senab.photoview.data;

import android.text.TextUtils;
import android.view.View;

public class TransitionUtil {

	public static TransitionData getTransitionFromView(View view, String id) {

		// validation
		if (TextUtils.isEmpty(id) || view == null
				|| view.getVisibility() != View.VISIBLE) {
			return null;
		}

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		TransitionData data = new TransitionData();
		data.id = id;
		data.left = location[0];
		data.top = location[1];
		data.width = view.getWidth();
		data.height = view.getHeight();
		return data;
	}
}
