/*
 * Declares the calls a picker makes on the app for each document view: after building its
 * controls, after refreshing its content, before rendering with a position, and on removal. Each
 * call passes the picker, the document and the view.
 */
package com.altero.pugpig.ui;

import android.view.View;

import com.altero.pugpig.net.Document;

/**
 * Implemented by the app to style and follow a picker's document views.
 */
public interface DocumentPickerDelegate {

    void documentPickerDidAddControlsForDocument(AbstractDocumentPicker picker, Document document, View view);

    void documentPickerDidRefreshDocument(AbstractDocumentPicker picker, Document document, View view);

    /** The value is the picker's own measure of where the view is (the linear picker: its distance in items from the scroll position). */
    void documentPickerWillRenderDocument(AbstractDocumentPicker picker, Document document, View view, float position);

    /** Returns false to keep the view in its parent. */
    boolean documentPickerDidRemoveDocument(AbstractDocumentPicker picker, Document document, View view);
}
