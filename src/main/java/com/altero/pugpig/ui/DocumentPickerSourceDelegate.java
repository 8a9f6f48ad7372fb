/*
 * Declares the four steps of a view's life as a DocumentPickerSource reports them: added when its
 * document arrives, refreshed after its content is filled, asked before each render, and removed
 * when the document leaves. The visibility set before rendering decides whether the cover loads.
 */
package com.altero.pugpig.ui;

import android.view.View;

import com.altero.pugpig.net.Document;

/**
 * The picker side of a DocumentPickerSource: adds, places, shows and removes the views it builds.
 */
public interface DocumentPickerSourceDelegate {

    void documentPickerSourceDidAddControlsForDocument(DocumentPickerSource source, Document document, View view);

    void documentPickerSourceDidRefreshDocument(DocumentPickerSource source, Document document, View view);

    void documentPickerSourceWillRenderDocument(DocumentPickerSource source, Document document, View view);

    void documentPickerSourceDidRemoveDocument(DocumentPickerSource source, Document document, View view);
}
