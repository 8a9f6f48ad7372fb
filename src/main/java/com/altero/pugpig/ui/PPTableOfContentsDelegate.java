/*
 * Themes and populates a table-of-contents control. setupTableOfContents reads colours, fonts and
 * insets from the current theme, stores the icon style, and registers this object as the control's
 * delegate. The control then calls back into it. The add-controls callback puts a tagged ImageView
 * into each article and section cell when icons are on. The render callback loads that icon from
 * the entry's icon link, swaps plain backgrounds for a ripple and applies per-page toc_style
 * colours. The height callback sizes each row to its wrapped title, but never below the icon size.
 * The icon style chosen at setup is the state that all callbacks share.
 */
package com.altero.pugpig.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPColorUtils;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;

public class PPTableOfContentsDelegate implements  TableOfContentsDelegate {

	/**
	 * Stays None until setupTableOfContents runs, and while it is None no icon views are added or
	 * filled.
	 */
	private IconStyle currentIconStyle = IconStyle.None;
	/**
	 * Taken from the theme once, at construction. Heights use this value, while setup and the icon
	 * views read the theme's current size.
	 */
	private final float currentTocIconSize;

	public PPTableOfContentsDelegate() {
		PPTheme theme = PPTheme.currentTheme();
		currentTocIconSize = theme.tocIconSize();
	}

	/**
	 * Any style other than None turns icons on. Unspecified adds icons without a left or right
	 * alignment rule and does not widen either gutter.
	 */
	public enum IconStyle {
		None, Left, Right, Unspecified
	}
	
	public class KGTableOfContentsTagsAdditions {
		/**
		 * The tag that marks the added icon view, so the render callback can find it again inside
		 * a recycled cell.
		 */
		public static final int PPPTableOfContentsIconTag = 9863;
		public static final int KGTableOfContentsSelectedLine = 6;
	}
	
	//
	// TableOfContents View configuration
	//
	
	/**
	 * Configure the table-of-contents view
	 * @param contents
	 */
	public void setupTableOfContents(TableOfContentsControl contents, IconStyle iconStyle) {
		// Must be stored before setDelegate at the end, because every callback reads it.
		currentIconStyle = iconStyle;

		PPTheme theme = PPTheme.currentTheme();
		
		// Set zoomed-dependent insets (and include icon size and margins, both left and right (to ensure text 
		// is centred horizontally).
		float iconPlusMargin = theme.tocIconSize() + theme.tocIconMargin();
		// The gutter grows only on the icon's side. For example, with gutter 10, icon 30 and
		// margin 5, Left gives a left inset of 45 and a right inset of 10.
		float leftGutter = theme.tocGutter() + ((currentIconStyle == IconStyle.Left) ? iconPlusMargin : 0);
		float rightGutter = theme.tocGutter() + ((currentIconStyle == IconStyle.Right) ? iconPlusMargin : 0);
		// Sections use top and bottom padding of 15 and 5, articles 10 and 10, each scaled by the
		// theme to the display density.
		contents.setSectionEdgeInsets(new EdgeInsets((int) theme.scaleToDisplayDensity(15),
				(int) leftGutter, (int) theme.scaleToDisplayDensity(5),	(int) rightGutter));
		contents.setArticleEdgeInsets(new EdgeInsets((int) theme.scaleToDisplayDensity(10),
				(int) leftGutter, (int) theme.scaleToDisplayDensity(10), (int) rightGutter));
		
		contents.setHidesFirstArticleBorderInSection(true);
		contents.setHidesLastArticleBorderInSection(true);
		
		contents.setHidesUnsectionedItems(false);
		
		//
		// Article cells
		//
		int articleBackgroundColor = theme.colorForKey("TableOfContents.Article.BackgroundColor");
		int articleTextColor = theme.colorForKey("TableOfContents.Article.TextColor");
		
		// If we are using automatic text colour calculate a legible one automatically.
		if (articleTextColor == 65793) {
			articleTextColor = PPColorUtils.textColorForBackgroundColor(articleBackgroundColor);
		}
		
		contents.articleTitleLabel.setFont(theme.fontForKey("TableOfContents.Article.Font"));
		contents.articleTitleLabel.setTextColor(articleTextColor);
		contents.articleTitleLabel.setBackgroundColor(articleBackgroundColor);
		// Titles are never truncated. contentsHeightForItemType measures with this same label, so
		// row heights match the wrapped text.
		contents.articleTitleLabel.setMaxLines(Integer.MAX_VALUE);
		contents.articleTitleLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		
		// The border colour is derived from the article background. All four border dimensions are
		// zero.
		contents.setArticleBorderColor(PPColorUtils.highlightColorForColor(articleBackgroundColor));
		contents.setArticleBorderDimensions(new EdgeInsets(0, 0, 0, 0));
		
		//
		// Section cells
		// 
		int sectionBackgroundColor = theme.colorForKey("TableOfContents.Section.BackgroundColor");
		int sectionTextColor = theme.colorForKey("TableOfContents.Section.TextColor");
		
		// If we are using automatic text colour calculate a legible one automatically.
		if (sectionTextColor == 65793)
			sectionTextColor = PPColorUtils.textColorForBackgroundColor(sectionBackgroundColor);
		
		contents.sectionTitleLabel.setFont(theme.fontForKey("TableOfContents.Section.Font"));
		contents.sectionTitleLabel.setTextColor(sectionTextColor);
		contents.sectionTitleLabel.setBackgroundColor(sectionBackgroundColor);
		contents.sectionTitleLabel.setMaxLines(Integer.MAX_VALUE);
		contents.sectionTitleLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		
		//
		// Selected row
		// 
		int backgroundColorSelected = theme.colorForKey("TableOfContents.SelectionBackgroundColor");
		int textColorSelected = theme.colorForKey("TableOfContents.SelectionTextColor");
		
		// If we are using automatic text colour calculate a legible one automatically.
		if (textColorSelected == 65793)
			textColorSelected = PPColorUtils.textColorForBackgroundColor(backgroundColorSelected);

		contents.setSelectedBackgroundColor(backgroundColorSelected);
		contents.setSelectedTextColor(textColorSelected);
		
		// Give the list itself the article background colour.
		contents.setBackgroundColor(articleBackgroundColor);
		
		// Populate the view
		contents.setDelegate(this);
	}
	
	@Override
	public void contentsDidAddControlsForItemType(final TableOfContentsControl contents, TableOfContentsItemType itemType, View superView) {
		// Only article and section cells get an icon view, and only when the icon style is not
		// None.
		if (currentIconStyle != IconStyle.None) {
			if (itemType == TableOfContentsItemType.Article || itemType == TableOfContentsItemType.Section) {	
		        PPTheme theme = PPTheme.currentTheme();		      		             
				ImageView iconView = new ImageView(superView.getContext());
		        iconView.setScaleType(ImageView.ScaleType.FIT_START);  
		        iconView.setTag(Integer.valueOf(KGTableOfContentsTagsAdditions.PPPTableOfContentsIconTag));
		        // The icon is a square of the theme's icon size, with the icon margin on both
		        // sides, which matches the iconPlusMargin added to the gutter during setup.
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) theme.tocIconSize(), (int) theme.tocIconSize());
		        params.setMargins((int) theme.tocIconMargin(), 0, (int) theme.tocIconMargin(), 0);
		        params.addRule(RelativeLayout.CENTER_VERTICAL);
		        if (currentIconStyle == IconStyle.Left) params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        if (currentIconStyle == IconStyle.Right) params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			    ((RelativeLayout) superView).addView(iconView, params); 
			}
		}
	}

	
	@Override
	public void contentsWillRenderItemType(final TableOfContentsControl contents, TableOfContentsItemType itemType,
			int pageNumber, View containerView) {
		if (itemType == TableOfContentsItemType.Article || itemType == TableOfContentsItemType.Section) {

			Label label = (Label) containerView.findViewWithTag(5);
			
			// Swap a plain colour background for a ripple of the same colour
			if (Build.VERSION.SDK_INT >= 21 && label.getBackground() instanceof ColorDrawable) {
				int color = ((ColorDrawable) label.getBackground()).getColor();
				label.setBackgroundResource(R.drawable.ripple);
				PPTheme.setMaterialBackgroundColor(label, color);
			}

			// And add an icon?
			if (currentIconStyle != IconStyle.None) {
				// Start with no icon!
				Bitmap icon = null;

				// Sections only get an icon when only sections are shown
				boolean loadsIcon = true;
				// Articles always load an icon. Sections load one only when the control shows
				// sections but not articles, so a section in a mixed list gets no icon.
				if ((contents.showsSectionItems && !contents.showsArticleItems) || itemType != TableOfContentsItemType.Section)
					loadsIcon = true;
				else
					loadsIcon = false;
				
				if (loadsIcon) {
					// Extract icon URL from data source
					if (contents.dataSource() instanceof KGFilteredDataSource) {
						KGFilteredDataSource dataSource = (KGFilteredDataSource) contents.dataSource();
						// The icon link is read from the page's entry, then fetched and decoded
						// during this render call.
						URL url = dataSource.entryForPageNumber(pageNumber).urlFromQuery("atom:link[@rel='icon']/@href");
						if (url != null) {
							byte[] rawdata = DataUtils.dataWithContentsOfURL(url);
							if (rawdata != null) {
								icon = BitmapUtils.decodeByteArray(rawdata);
							}
						}
					}
				}

				// Find view and set icon (which might be null, clearing any previous icon).
				ImageView iconView = (ImageView) containerView.findViewWithTag(KGTableOfContentsTagsAdditions.PPPTableOfContentsIconTag);
				if (iconView != null) iconView.setImageBitmap(icon);		
			}


			// A selected article row keeps its selection colours, so toc_style colours are skipped
			// for it. Section rows take them whether selected or not.
			boolean isRowSelected = (contents.selectedPageNumber == pageNumber);
			boolean isSectionItem = (itemType == TableOfContentsItemType.Section);
			if (!isRowSelected || isSectionItem) {
				// Only the first toc_style property of the page is used.
				ArrayList<String> properties = (ArrayList<String>) contents.dataSource().propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/toc_style");
				if (properties != null && properties.size() > 0) {
					String propertyString = properties.get(0);
					Dictionary propertyDictionary = PPStringUtils.dictionaryFromPugpigPropertyString(propertyString);

					String textColorString = null;
					String backgroundColorString = null;						
					// Sections look at sectioncolor and sectionbackgroundcolor first, then fall
					// back to color and backgroundcolor. Articles only use the latter pair.
					if (isSectionItem) {
						textColorString = (String) propertyDictionary.objectForKey("sectioncolor");
						backgroundColorString = (String) propertyDictionary.objectForKey("sectionbackgroundcolor");
					}

					if (textColorString == null) textColorString = (String) propertyDictionary.objectForKey("color");
					if (backgroundColorString == null) backgroundColorString = (String) propertyDictionary.objectForKey("backgroundcolor");

					//
					// Set color now
					//
					int textColor = (textColorString == null ? 65793 : PPColorUtils.colorFromString(textColorString));
					int backgroundColor = (backgroundColorString == null ? 65793 : PPColorUtils.colorFromString(backgroundColorString));

					if (textColor != 65793) label.setTextColor(textColor);
					if (backgroundColor != 65793) {
						PPTheme.setMaterialBackgroundColor(containerView, backgroundColor);
						PPTheme.setMaterialBackgroundColor(label, backgroundColor);
					}
				}
			}
		}
		
	}

	/**
	 * Specify heights of rows based on actual text size 
	 */
	@Override
	public float contentsHeightForItemType(TableOfContentsControl contents, TableOfContentsItemType itemType, int pageNumber,
			float defaultHeight) {
		if (itemType == TableOfContentsItemType.Article) {
			// A width of 0 (not yet laid out) is replaced by Float.MAX_VALUE, so the title is
			// measured without wrapping. The article insets are then subtracted.
			float width = (contents.getWidth() > 0 ? contents.getWidth() : Float.MAX_VALUE);
			float adjustedWidth = width - (contents.articleEdgeInsets.left + contents.articleEdgeInsets.right);
			Size labelSize = StringUtils.stringSizeWithLabel(contents.dataSource.titleForPageNumber(pageNumber), contents.articleTitleLabel, new Size(adjustedWidth, Float.MAX_VALUE));
			// The row is never shorter than the icon. For example, a measured height of 18 with an
			// icon size of 30 returns 30.
			if (currentIconStyle != IconStyle.None && labelSize.height < currentTocIconSize)
				labelSize.height = currentTocIconSize;
			return labelSize.height;

		}
		else 
		// Section
		if (itemType == TableOfContentsItemType.Section) {
			// Same measuring as for articles, but with the section insets, section label and
			// section title.
			float width = (contents.getWidth() > 0 ? contents.getWidth() : Float.MAX_VALUE);
			float adjustedWidth = width - (contents.sectionEdgeInsets.left + contents.sectionEdgeInsets.right);	
			Size labelSize = StringUtils.stringSizeWithLabel(contents.dataSource.sectionForPageNumber(pageNumber), contents.sectionTitleLabel, new Size(adjustedWidth, Float.MAX_VALUE));	
			if (currentIconStyle != IconStyle.None && labelSize.height < currentTocIconSize)
				labelSize.height = currentTocIconSize;
			return labelSize.height;
		}
		else
			return 0;
	}
}
