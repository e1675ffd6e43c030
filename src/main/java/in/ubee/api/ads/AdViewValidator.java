/*
 * Checks that an AdView has a type and a loader and that its layout contains every subview its ad
 * type needs. Each native type requires its own set of view ids from the AdViewLoader, and the
 * image views among them must be WebImageView instances. Display and smart banner types need no
 * checks. A failed check throws, so a bad layout is found when validate runs, not later when the
 * view is filled.
 */
package in.ubee.api.ads;

import android.view.View;

import in.ubee.api.private_.Preconditions;
import in.ubee.api.ui.views.WebImageView;

/**
 * Performs ad layout validation checks for types that are defined in this library.
 */
public final class AdViewValidator extends Preconditions {

    public static void validate(final AdView view) throws IllegalArgumentException, NullPointerException {
        // The non-null checks come first because the switch and the loader lookups below
        // dereference these values.
        checkNotNull(view, "Advertisement View");
        checkNotNull(view.getType(), "AdType");
        checkNotNull(view.getLoader(), "AdViewLoader");

        final AdViewLoader loader = view.getLoader();

        // An AdType with no case here falls to default and is rejected, so each new type needs a
        // case.
        switch (view.getType()) {
            case NATIVE_LARGE:
                checkNotNull(view.findViewById(loader.getImageViewId()), "Ad View Content ImageView");
                checkNotNull(view.findViewById(loader.getIconViewId()), "Ad View Icon ImageView");
                checkNotNull(view.findViewById(loader.getTitleViewId()), "Ad View Title TextView");
                checkNotNull(view.findViewById(loader.getDescriptionViewId()), "Ad View Description TextView");
                checkNotNull(view.findViewById(loader.getHighlightTextViewId()), "Ad View Highlight TextView");
                checkNotNull(view.findViewById(loader.getButtonTextViewId()), "Ad View Button View");
                // Presence is checked before type, so a missing view is reported by its own name
                // instead of the generic image view message.
                validateImageView(view.findViewById(loader.getIconViewId()));
                validateImageView(view.findViewById(loader.getImageViewId()));
                break;
            case NATIVE_SMALL:
                checkNotNull(view.findViewById(loader.getImageViewId()), "Ad View Content ImageView");
                checkNotNull(view.findViewById(loader.getTitleViewId()), "Ad View Title TextView");
                checkNotNull(view.findViewById(loader.getButtonTextViewId()), "Ad View Button View");
                validateImageView(view.findViewById(loader.getImageViewId()));
                break;
            case NATIVE_COUPON:
                checkNotNull(view.findViewById(loader.getImageViewId()), "Ad View Content ImageView");
                checkNotNull(view.findViewById(loader.getPriceTextViewId()), "Ad View Price TextView");
                checkNotNull(view.findViewById(loader.getOriginalPriceTextViewId()), "Ad View Original Price TextView");
                checkNotNull(view.findViewById(loader.getDiscountPercentageTextViewId()), "Ad View Discount percentage TextView");
                validateImageView(view.findViewById(loader.getImageViewId()));
                break;
            case DISPLAY_FULLSCREEN:
            case DISPLAY_FULLSCREEN_LANDSCAPE:
            case DISPLAY_FULLSCREEN_TABLET:
            case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
            case DISPLAY_BANNER_FULL_IAB:
            case DISPLAY_BANNER_LARGE:
            case DISPLAY_BANNER_SMALL:
            case DISPLAY_BANNER_TABLET:
            case DISPLAY_BANNER_SMALL_LANDSCAPE:
            case SMART_BANNER:
            case DISPLAY_TILE:
                /* Do nothing. Nothing to validate. */
                break;
            default:
                throw new IllegalArgumentException("Invalid advertisement type received");
        }
    }
    /**
     * Requires a WebImageView; a plain ImageView throws IllegalArgumentException naming the
     * required class.
     */
    private static void validateImageView(final View view) {
        // instanceof is false for null too, so a null view would also fail here.
        if (!(view instanceof WebImageView)) {
            throw new IllegalArgumentException("Invalid image view type. "
                    + "Must be a subclass of " + WebImageView.class.getCanonicalName());
        }
    }
}
