package in.ubee.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.android.loader.AdvertisementViewLoader;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;

/**
 * {@link AdView} with custom graphic behaviour
 */
public class AdvertisementView extends AdView {
    
    /**
     * Smart banner type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_SMART_BANNER = 0;
    
    /**
     * Native small type <code>ubAdType</code>
     */
    public static final int TYPE_NATIVE_LIST_ITEM_SMALL = 1;
    
    /**
     * Native large type <code>ubAdType</code>
     */
    public static final int TYPE_NATIVE_LIST_ITEM_LARGE = 2;
    
    /**
     * Native coupon type <code>ubAdType</code>
     */
    public static final int TYPE_NATIVE_COUPON_LIST_ITEM = 3;
    
    /**
     * Display banner small type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_BANNER_SMALL = 4;
    
    /**
     * Display banner small landscape type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_BANNER_SMALL_LANDSCAPE = 5;
    
    /**
     * Display banner large type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_BANNER_LARGE = 6;
    
    /**
     * Display tile type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_TILE = 7;
    
    /**
     * Display fullscreen type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_FULLSCREEN = 8;
    
    /**
     * Display fullscreen landscape type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_FULLSCREEN_LANDSCAPE = 9;
    
    /**
     * Display banner tablet type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_BANNER_TABLET = 10;
    
    /**
     * Display fullscreen tablet type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_FULLSCREEN_TABLET = 11;
    
    /**
     * Display fullscreen tablet landscape type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_FULLSCREEN_TABLET_LANDSCAPE = 12;
    
    /**
     * Display full iab banner type <code>ubAdType</code>
     */
    public static final int TYPE_DISPLAY_BANNER_FULL_IAB = 13;
    
    /**
     * Type of AdView
     */
    private int mType = -1;
    
    /**
     * Defines the resource id for title style
     */
    private int mTitleTextStyle = -1;

    /**
     * Defines the resource id for description style
     */
    private int mDescriptionTextStyle = -1;

    /**
     * Defines the resource id for highlight style
     */
    private int mHighlightTextStyle = -1;

    /**
     * Defines the resource id for button style
     */
    private int mButtonTextStyle = -1;

    /**
     * Defines the resource id for discount percentage style
     */
    private int mDiscountPercentageTextStyle = -1;

    /**
     * Defines the resource id for price style
     */
    private int mPriceTextStyle = -1;

    /**
     * Defines the resource id for original price style
     */
    private int mOriginalPriceTextStyle = -1;
    
    /**
     * Defines the drawable for button background
     */
    private Drawable mBackgroundButton = null;

    /**
     * Built from code without attributes: mType stays -1, and nothing is inflated or styled.
     * Calling getTypeFromAttr on such a view throws.
     */
    public AdvertisementView(Context context) {
        super(context);
        
        if (!isInEditMode()) {
            this.setLoader(new AdvertisementViewLoader());
            this.setLoadOnAttach(false);
        }
    }

    /**
     * XML constructor. ubAdType is required: getLayoutResId throws IllegalArgumentException for -1
     * or an unknown value. This runs before the edit mode check, so layout previews fail the same
     * way.
     */
    public AdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdvertisementView);
        
        // The raw integer is compared in switches against the TYPE_ constants. Those numbers must
        // match the values declared for ubAdType in attrs.xml.
        mType = a.getInt(R.styleable.AdvertisementView_ubAdType, -1);
        
        // -1 marks an absent style, and loadStyles skips those.
        mTitleTextStyle = a.getResourceId(R.styleable.AdvertisementView_ubTitleTextStyle, -1);
        mDescriptionTextStyle = a.getResourceId(R.styleable.AdvertisementView_ubDescriptionTextStyle, -1);
        mHighlightTextStyle = a.getResourceId(R.styleable.AdvertisementView_ubHighlightTextStyle, -1);
        mButtonTextStyle = a.getResourceId(R.styleable.AdvertisementView_ubButtonTextStyle, -1);
        mDiscountPercentageTextStyle = a.getResourceId(R.styleable.AdvertisementView_ubDiscountPercentageTextStyle, -1);
        mPriceTextStyle = a.getResourceId(R.styleable.AdvertisementView_ubPromotionalPriceTextStyle, -1);
        mOriginalPriceTextStyle = a.getResourceId(R.styleable.AdvertisementView_ubNonPromotionalPriceTextStyle, -1);
        mBackgroundButton = a.getDrawable(R.styleable.AdvertisementView_ubBackgroundButton);
        
        // All attribute reads happen here, before a.recycle() at the end; a TypedArray must not be
        // read after it is recycled.
        boolean isLoadOnAttach = a.getBoolean(R.styleable.AdvertisementView_ubLoadOnAttach, false);
        int timeout = a.getInteger(R.styleable.AdvertisementView_ubTimeout, TIMEOUT_DEFAULT);
        int autoRefreshInterval = a.getInteger(R.styleable.AdvertisementView_ubAutoRefreshInterval, AUTO_REFRESH_INTERVAL_DEFAULT);
        
        // Inflation must come before loadStyles, which finds the title, price and button views
        // among the children just inflated. Display types inflate nothing, so their styles find no
        // views.
        Integer layoutId = this.getLayoutResId();
        if (layoutId != null) {
            LayoutInflater.from(context).inflate(layoutId, this);
        }
        
        this.loadStyles();
        
        // isInEditMode is true in layout tool previews, so loader and request settings are only
        // applied in a running app.
        if (!isInEditMode()) {
            // Without ubDevelopmentEnabled, this falls back to the default request's setting for
            // this context.
            boolean isDevelopmentEnabled = a.getBoolean(
                    R.styleable.AdvertisementView_ubDevelopmentEnabled, 
                    AdRequest.defaultRequest(context).isDevelopmentEnabled()
            );
                        
            this.setType(this.getTypeFromAttr());
            this.setLoader(new AdvertisementViewLoader());
            this.setLoadOnAttach(isLoadOnAttach);
            this.setTimeout(timeout);
            this.setAutoRefreshInterval(autoRefreshInterval);
            this.setDevelopmentEnabled(isDevelopmentEnabled);
        }
        
        // Field recycled after use
        a.recycle();
    }

    /**
     * Attributes are passed only to super; as in the one argument constructor, mType stays -1 and
     * no styles are read.
     */
    public AdvertisementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        if (!isInEditMode()) {
            this.setLoader(new AdvertisementViewLoader());
            this.setLoadOnAttach(false);
        }
    }
    
    /**
     * Loads styles through attributes
     */
    @SuppressLint("NewApi")
    private void loadStyles() {
        // Each style applies only when its attribute was set and the matching child exists in the
        // inflated layout.
        TextView textView = null;
        
        // loading style for title
        if (mTitleTextStyle != -1) {
            textView = (TextView) this.findViewById(R.id.ub_title);
            if (textView != null) {
                textView.setTextAppearance(this.getContext(), mTitleTextStyle);
            }
        }

        // loading style for description
        if (mDescriptionTextStyle != -1) {
            textView = (TextView) this.findViewById(R.id.ub_description);
            if (textView != null) {
                textView.setTextAppearance(this.getContext(), mDescriptionTextStyle);
            }
        }

        // loading style for highlight
        if (mHighlightTextStyle != -1) {
            textView = (TextView) this.findViewById(R.id.ub_highlight);
            if (textView != null) {
                textView.setTextAppearance(this.getContext(), mHighlightTextStyle);
            }
        }

        // loading style for discount percentage
        if (mDiscountPercentageTextStyle != -1) {
            textView = (TextView) this.findViewById(R.id.ub_discount_percentage);
            if (textView != null) {
                textView.setTextAppearance(this.getContext(), mDiscountPercentageTextStyle);
            }
        }

        // loading style for price
        if (mPriceTextStyle != -1) {
            textView = (TextView) this.findViewById(R.id.ub_price);
            if (textView != null) {
                textView.setTextAppearance(this.getContext(), mPriceTextStyle);
            }
        }

        // loading style for original price
        if (mOriginalPriceTextStyle != -1) {
            textView = (TextView) this.findViewById(R.id.ub_original_price);
            if (textView != null) {
                textView.setTextAppearance(this.getContext(), mOriginalPriceTextStyle);
            }
        }
        
        // loading style for button
        textView = (TextView) this.findViewById(R.id.ub_button);
        // The button background is applied even when no button text style was given.
        if (textView != null) {
            // loading style for button
            if (mButtonTextStyle != -1) {
                textView.setTextAppearance(this.getContext(), mButtonTextStyle);
            }

            // loading background for button
            if (mBackgroundButton != null) {
                // setBackground exists from API 16; older versions need setBackgroundDrawable. The
                // SuppressLint on the method covers this branch.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    textView.setBackgroundDrawable(mBackgroundButton);
                } else {
                    textView.setBackground(mBackgroundButton);
                }
            }
        }
    }

    /**
     * Based on the attrs.xml definitions, we get an advertisement type based on the 
     * integer defined by attributes
     */
    public AdType getTypeFromAttr() {
        AdType result;
        // Only called from the XML constructor. The -1 left by the other constructors reaches the
        // default branch and throws.
        switch(mType) {
            case TYPE_DISPLAY_SMART_BANNER:
                result = AdType.SMART_BANNER;
                break;
                
            case TYPE_NATIVE_LIST_ITEM_SMALL:
                result = AdType.NATIVE_SMALL;
                break;

            case TYPE_NATIVE_LIST_ITEM_LARGE:
                result = AdType.NATIVE_LARGE;
                break;

            case TYPE_NATIVE_COUPON_LIST_ITEM:
                result = AdType.NATIVE_COUPON;
                break;

            case TYPE_DISPLAY_BANNER_SMALL:
                result = AdType.DISPLAY_BANNER_SMALL;
                break;

            case TYPE_DISPLAY_BANNER_SMALL_LANDSCAPE:
                result = AdType.DISPLAY_BANNER_SMALL_LANDSCAPE;
                break;

            case TYPE_DISPLAY_BANNER_LARGE:
                result = AdType.DISPLAY_BANNER_LARGE;
                break;

            case TYPE_DISPLAY_TILE:
                result = AdType.DISPLAY_TILE;
                break;

            case TYPE_DISPLAY_FULLSCREEN:
                result = AdType.DISPLAY_FULLSCREEN;
                break;

            case TYPE_DISPLAY_FULLSCREEN_LANDSCAPE:
                result = AdType.DISPLAY_FULLSCREEN_LANDSCAPE;
                break;

            case TYPE_DISPLAY_BANNER_TABLET:
                result = AdType.DISPLAY_BANNER_TABLET;
                break;

            case TYPE_DISPLAY_FULLSCREEN_TABLET:
                result = AdType.DISPLAY_FULLSCREEN_TABLET;
                break;

            case TYPE_DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
                result = AdType.DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
                break;

            case TYPE_DISPLAY_BANNER_FULL_IAB:
                result = AdType.DISPLAY_BANNER_FULL_IAB;
                break;
                
            default:
                throw new IllegalArgumentException("Invalid Advertisement type received");
        }
        
        return result;
    }
    
    /**
     * Gets the id for creating the layout view based on the ad type given in the xml
     * 
     * @return the layout id for native types, or <i>null</i> for display types.
     *      Throws an <code>IllegalArgumentException</code> if the type is invalid.
     */
    public Integer getLayoutResId() {
        Integer result = null;
        // Native types return a layout to inflate into this view. Display types return null so
        // nothing is inflated, and unknown values throw.
        switch(mType) {
            case TYPE_NATIVE_LIST_ITEM_SMALL:
                result = R.layout.ub_native_list_item_small;
                break;

            case TYPE_NATIVE_LIST_ITEM_LARGE:
                result = R.layout.ub_native_list_item_large;
                break;

            case TYPE_NATIVE_COUPON_LIST_ITEM:
                result = R.layout.ub_native_coupon_list_item;
                break;

            case TYPE_DISPLAY_SMART_BANNER:
            case TYPE_DISPLAY_BANNER_SMALL:
            case TYPE_DISPLAY_BANNER_SMALL_LANDSCAPE:
            case TYPE_DISPLAY_BANNER_LARGE:
            case TYPE_DISPLAY_TILE:
            case TYPE_DISPLAY_FULLSCREEN:
            case TYPE_DISPLAY_FULLSCREEN_LANDSCAPE:
            case TYPE_DISPLAY_BANNER_TABLET:
            case TYPE_DISPLAY_FULLSCREEN_TABLET:
            case TYPE_DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
            case TYPE_DISPLAY_BANNER_FULL_IAB:
                // Ignore, no xml inflate wrapper provided here!
                break;
        
            default:
                throw new IllegalArgumentException("Invalid Advertisement type received");
        }
        
        return result;
    }
}
