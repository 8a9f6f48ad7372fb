/*
 * Builds a frame that holds a full-screen document grid picker and a wish-list button, then fills
 * the picker from the intent's "documents" extra. Picking a document triggers showContents, which
 * lays a fresh table of contents over the picker. The wish-list popover is a fragment:
 * showWishlist adds it and places its view in the frame, and destroy, called back through
 * PPPopoverDelegate, takes both out again in reverse order.
 */
package com.altero.pugpig.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.DocumentGridPicker;
import com.altero.pugpig.ui.PPPopoverDelegate;
import com.altero.pugpig.ui.PPPopoverWishlist;
import com.altero.pugpig.ui.PPTableOfContentsDelegate;
import com.altero.pugpig.ui.TableOfContentsControl;
import com.altero.pugpig.util.URLUtils;

import java.util.ArrayList;

/**
 * An app's use of the library: the documents of the "documents" extra (a line each: MIME type,
 * source URL, unique name, name, cover URL, tab-separated) in a grid picker; a picked document's
 * contents in a table of contents, which back removes; a button that shows the wish-list popover.
 */
public class ExampleActivity extends Activity implements PPPopoverDelegate {
    /**
     * The activity's only content view; children are kept in the order picker, contents, button.
     */
    protected FrameLayout root;
    protected DocumentGridPicker picker;
    /**
     * Null while no table of contents is shown; onBackPressed tests this to choose between closing
     * the table and leaving the activity.
     */
    protected TableOfContentsControl contents;
    protected PPPopoverWishlist wishlist;
    /**
     * Whatever the popover last passed to setLayoutParams; showWishlist uses it when placing the
     * popover's view.
     */
    protected FrameLayout.LayoutParams wishlistLayoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        picker = new DocumentGridPicker(this);
        // The action is given by name as a string, so the compiler does not check it against
        // showContents.
        picker.addActionForControlEvents(this, "showContents", 2);
        // Added first, so the picker is child 0 and draws beneath everything added later.
        root.addView(picker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button wishlistButton = new Button(this);
        wishlistButton.setText("Wish-list");
        wishlistButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showWishlist();
            }
        });
        // Added after the picker so it draws above it, in the bottom end corner.
        root.addView(wishlistButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);

        ArrayList<Document> documents = new ArrayList<Document>();
        // The extra must be present, because split on the null that getStringExtra returns for a
        // missing extra throws; every line needs at least five tab-separated fields, or fields[4]
        // throws.
        for (String line : getIntent().getStringExtra("documents").split("\n")) {
            String[] fields = line.split("\t");
            // Field 1 is the source URL and field 0 the MIME type, so the order in a line differs
            // from the argument order; the cast is needed because initWithSourceURL returns
            // Object.
            documents.add((Document)new Document().initWithSourceURL(URLUtils.URLWithString(fields[1]), fields[0], fields[2], fields[3], URLUtils.URLWithString(fields[4])));
        }
        picker.setDocuments(documents);
    }

    protected void showContents() {
        // A null pageTypes list keeps every page, so the wrapper changes no pages and gives Atom
        // feeds the same page numbering.
        DocumentDataSource source = picker.selectedDocument().dataSource();
        if (source instanceof AtomFeedDataSource) {
            source = (DocumentDataSource)new KGFilteredDataSource().initWithDataSource((AtomFeedDataSource)source, null);
        }
        // Takes out any earlier table before a new one is built, so the frame never holds two.
        root.removeView(contents);
        contents = new TableOfContentsControl(this);
        new PPTableOfContentsDelegate().setupTableOfContents(contents, PPTableOfContentsDelegate.IconStyle.Left);
        // Sources of other document types must also implement DocumentExtendedDataSource, or this
        // cast throws ClassCastException.
        contents.setDataSource((DocumentExtendedDataSource)source);
        // Index 1 puts the table above the picker but below the button, so the order becomes
        // picker, contents, button and the wish-list button stays usable.
        root.addView(contents, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Back, while contents show, removes them and shows the grid again. */
    @Override
    public void onBackPressed() {
        if (contents != null) {
            root.removeView(contents);
            // With the field cleared, the next back press reaches super and finishes the activity.
            contents = null;
        } else {
            super.onBackPressed();
        }
    }

    protected void showWishlist() {
        wishlist = new PPPopoverWishlist();
        wishlist.setDelegate(this);
        // commitNow runs the add synchronously, so the fragment has been through its lifecycle
        // before the next line reads its view.
        getFragmentManager().beginTransaction().add(wishlist, null).commitNow();
        root.addView(wishlist.getView(), wishlistLayoutParams);
    }

    @Override
    public void destroy() {
        // The reverse of showWishlist: the view leaves the frame first, then the fragment is
        // removed.
        root.removeView(wishlist.getView());
        getFragmentManager().beginTransaction().remove(wishlist).commitNow();
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        wishlistLayoutParams = layoutParams;
    }
}
