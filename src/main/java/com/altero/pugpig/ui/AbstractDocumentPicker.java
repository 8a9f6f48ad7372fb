/*
 * Declares what both document pickers offer: a delegate, the document list and the selected
 * document, name and button display options, a blank error message and a layout pass. It extends
 * Control, so pickers also send control events.
 */
package com.altero.pugpig.ui;

import android.view.View;

import com.altero.pugpig.net.Document;

import java.util.ArrayList;

/**
 * What the grid and the linear picker have in common.
 */
public interface AbstractDocumentPicker extends Control {

    void setDelegate(DocumentPickerDelegate delegate);

    DocumentPickerDelegate delegate();

    void setDocuments(ArrayList documents);

    ArrayList documents();

    Document documentForView(View view);

    void setSelectedDocument(Document document);

    Document selectedDocument();

    void setShouldShowDocumentName(boolean value);

    boolean shouldShowDocumentName();

    void setShouldShowDownloadButton(boolean value);

    boolean shouldShowDownloadButton();

    void setBlankErrorMessage(String message);

    String blankErrorMessage();

    void layoutSubviews();
}
