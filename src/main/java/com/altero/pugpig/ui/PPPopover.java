/*
 * Declares what a popover fragment takes from its host: the document, the page token, the host
 * delegate, and a handler for touches outside the popover.
 */
package com.altero.pugpig.ui;

import android.view.MotionEvent;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.datasource.PPUniquePageToken;

/**
 * A fragment shown as a popover by a PPPopoverDelegate host.
 */
public interface PPPopover {

	void setDocument(Document document);

	void setPageToken(PPUniquePageToken pageToken);

	boolean onOutsideTouch(MotionEvent event);

	void setDelegate(PPPopoverDelegate delegate);
}
