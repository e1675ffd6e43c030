/*
 * Supplies the view ids under which an ad view looks up its image, icon, text, price and button
 * children.
 */
package in.ubee.api.ads;

public interface AdViewLoader {
    int getImageViewId();

    int getTitleViewId();

    int getDescriptionViewId();

    int getHighlightTextViewId();

    int getPriceTextViewId();

    int getOriginalPriceTextViewId();

    int getButtonTextViewId();

    int getDiscountPercentageTextViewId();

    int getIconViewId();
}
