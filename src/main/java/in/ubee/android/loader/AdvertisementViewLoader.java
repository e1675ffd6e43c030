/*
 * Tells an ad view which child view id holds each part of an ad, such as its image, title, price
 * or button, by returning fixed ids from the library's resources. AdvertisementView installs one
 * as its loader in each constructor, except in edit mode.
 */
package in.ubee.android.loader;

import in.ubee.android.R;
import in.ubee.api.ads.AdViewLoader;

/**
 * Loads view elements for a parent ad view
 */
public class AdvertisementViewLoader implements AdViewLoader {
    
    /**
     * Default constructor
     */
    public AdvertisementViewLoader() { }
    
    @Override
    public int getImageViewId() {
        return R.id.ub_content_image;
    }

    @Override
    public int getIconViewId() {
        return R.id.ub_icon;
    }

    @Override
    public int getTitleViewId() {
        // This id and the text ids below match the views AdvertisementView.loadStyles looks up to
        // apply text styles, so renaming one means changing both places.
        return R.id.ub_title;
    }

    @Override
    public int getDescriptionViewId() {
        return R.id.ub_description;
    }

    @Override
    public int getHighlightTextViewId() {
        return R.id.ub_highlight;
    }

    @Override
    public int getButtonTextViewId() {
        // loadStyles also sets the button background on the view with this id.
        return R.id.ub_button;
    }

    @Override
    public int getDiscountPercentageTextViewId() {
        return R.id.ub_discount_percentage;
    }

    @Override
    public int getPriceTextViewId() {
        return R.id.ub_price;
    }

    @Override
    public int getOriginalPriceTextViewId() {
        return R.id.ub_original_price;
    }

}
