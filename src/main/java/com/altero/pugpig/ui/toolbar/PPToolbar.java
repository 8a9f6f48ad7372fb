/*
 * A bar that puts a stretching title first and passes clicks on String-tagged children to a
 * delegate, by tag. Enabling icons takes two steps: setIconValidity records a state per tag, and
 * resetIcons applies every recorded state.
 */
package com.altero.pugpig.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A bar with a title and the icon buttons declared as its children in the layout, each tagged
 * with its icon name.
 */
public class PPToolbar extends LinearLayout {

	private final TextView title;
	private final HashMap<String, Boolean> iconValidity = new HashMap<>();

	public PPToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		title = new TextView(context);
		// Zero width with weight 1 gives the title all the space the icons leave. It is added in
		// the constructor, before the layout's own children are inflated, so it comes first.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setDelegate(final PPToolbarDelegate delegate) {
		for (int i = 0; i < getChildCount(); i++) {
			View icon = getChildAt(i);
			// Only children with a String tag get a listener, so the untagged title is skipped;
			// calling again replaces each listener.
			if (icon.getTag() instanceof String)
				icon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						delegate.handleIconClick((String) v.getTag());
					}
				});
		}
	}

	public void setIconValidity(String icon, boolean valid) {
		iconValidity.put(icon, valid);
	}

	// Disables and dims each icon set invalid, enables the others.
	public void resetIcons() {
		for (Map.Entry<String, Boolean> entry : iconValidity.entrySet()) {
			// Looks each recorded tag up among this bar's views. Entries are never cleared, so
			// every reset reapplies all of them.
			View icon = findViewWithTag(entry.getKey());
			icon.setEnabled(entry.getValue());
			// Invalid icons are dimmed to 40% opacity.
			icon.setAlpha(entry.getValue() ? 1f : 0.4f);
		}
	}
}
