package in.ubee.android;

public final class R {

    public static final class attr {
        public static final int typeface = 2130771983;
        public static final int ubAdType = 2130771968;
        public static final int ubAutoRefreshInterval = 2130771970;
        public static final int ubBackgroundButton = 2130771982;
        public static final int ubBalloonLayout = 2130771989;
        public static final int ubButtonTextStyle = 2130771978;
        public static final int ubCloseButton = 2130771990;
        public static final int ubCloseButtonGravity = 2130771973;
        public static final int ubCloseButtonPadding = 2130771974;
        public static final int ubDescriptionTextStyle = 2130771976;
        public static final int ubDevelopmentEnabled = 2130771972;
        public static final int ubDiscountPercentageTextStyle = 2130771979;
        public static final int ubHallColor = 2130771988;
        public static final int ubHighlightColor = 2130771985;
        public static final int ubHighlightTextStyle = 2130771977;
        public static final int ubLoadOnAttach = 2130771969;
        public static final int ubNonPromotionalPriceTextStyle = 2130771981;
        public static final int ubPromotionalPriceTextStyle = 2130771980;
        public static final int ubRouteColor = 2130771987;
        public static final int ubStoreColor = 2130771984;
        public static final int ubTextColor = 2130771986;
        public static final int ubTimeout = 2130771971;
        public static final int ubTitleTextStyle = 2130771975;
    }

    public static final class color {
        public static final int ub_black_translucid = 2131034112;
        public static final int ub_gray_background = 2131034116;
        public static final int ub_gray_ballon = 2131034113;
        public static final int ub_gray_dark = 2131034115;
        public static final int ub_gray_foreground = 2131034117;
        public static final int ub_green_highlight = 2131034114;
        public static final int ub_native_button = 2131034153;
        public static final int ub_native_button_focused = 2131034119;
        public static final int ub_native_button_normal = 2131034118;
        public static final int ub_native_button_pressed = 2131034120;
    }

    public static final class dimen {
        public static final int ub_button_height = 2131099648;
        public static final int ub_icon_big = 2131099652;
        public static final int ub_icon_small = 2131099651;
        public static final int ub_margin = 2131099649;
        public static final int ub_margin_small = 2131099650;
    }

    public static final class drawable {
        public static final int ub_background_ad = 2130837571;
        public static final int ub_background_button = 2130837572;
        public static final int ub_balloon = 2130837573;
        public static final int ub_button_close_box = 2130837574;
        public static final int ub_button_close_box_normal = 2130837575;
        public static final int ub_button_close_box_pressed = 2130837576;
        public static final int ub_button_close_normal = 2130837577;
        public static final int ub_button_close_route = 2130837578;
        public static final int ub_button_close_route_pressed = 2130837579;
        public static final int ub_button_native_focused = 2130837580;
        public static final int ub_button_native_normal = 2130837581;
        public static final int ub_button_native_pressed = 2130837582;
        public static final int ub_button_reached_goal = 2130837583;
        public static final int ub_button_reached_goal_normal = 2130837584;
        public static final int ub_button_reached_goal_pressed = 2130837585;
        public static final int ub_button_route = 2130837586;
        public static final int ub_button_route_normal = 2130837587;
        public static final int ub_button_route_pressed = 2130837588;
        public static final int ub_discount_percentage = 2130837589;
        public static final int ub_interstitial_ad_close_button = 2130837590;
        public static final int ub_interstitial_ad_close_button_normal = 2130837591;
        public static final int ub_interstitial_ad_close_button_pressed = 2130837592;
        public static final int ub_native_ad_large_icon_placeholder = 2130837593;
        public static final int ub_native_ad_large_placeholder = 2130837594;
        public static final int ub_native_ad_small_icon_placeholder = 2130837595;
        public static final int ub_navigation_arrow_icon = 2130837596;
        public static final int ub_navigation_icon = 2130837597;
        public static final int ub_smart_banner_texture = 2130837598;
        public static final int ub_smart_banner_texture_tile = 2130837599;
    }

    public static final class id {
        public static final int default_interval = 2131165207;
        public static final int default_timeout = 2131165211;
        public static final int disabled = 2131165208;
        public static final int display_banner_full_iab = 2131165193;
        public static final int display_banner_large = 2131165194;
        public static final int display_banner_small = 2131165195;
        public static final int display_banner_small_landscape = 2131165196;
        public static final int display_banner_tablet = 2131165197;
        public static final int display_fullscreen = 2131165198;
        public static final int display_fullscreen_landscape = 2131165199;
        public static final int display_fullscreen_tablet = 2131165200;
        public static final int display_fullscreen_tablet_landscape = 2131165201;
        public static final int display_smart_banner = 2131165202;
        public static final int display_tile = 2131165203;
        public static final int max_interval = 2131165209;
        public static final int min_interval = 2131165210;
        public static final int min_timeout = 2131165212;
        public static final int native_coupon = 2131165204;
        public static final int native_large = 2131165205;
        public static final int native_small = 2131165206;
        public static final int ub_button = 2131165187;
        public static final int ub_content_image = 2131165189;
        public static final int ub_description = 2131165185;
        public static final int ub_discount_percentage = 2131165190;
        public static final int ub_highlight = 2131165186;
        public static final int ub_icon = 2131165188;
        public static final int ub_original_price = 2131165192;
        public static final int ub_price = 2131165191;
        public static final int ub_title = 2131165184;
    }

    public static final class layout {
        public static final int ub_balloon = 2130903055;
        public static final int ub_close_route = 2130903056;
        public static final int ub_native_coupon_list_item = 2130903057;
        public static final int ub_native_list_item_large = 2130903058;
        public static final int ub_native_list_item_small = 2130903059;
    }

    public static final class string {
        public static final int ub_description = 2131230725;
        public static final int ub_discount_percentage = 2131230722;
        public static final int ub_error_different_floors = 2131230728;
        public static final int ub_error_graph_not_found = 2131230729;
        public static final int ub_goal_reached = 2131230730;
        public static final int ub_highlight = 2131230721;
        public static final int ub_icon = 2131230727;
        public static final int ub_non_promotional_price = 2131230724;
        public static final int ub_promotional_price = 2131230723;
        public static final int ub_sponsored = 2131230731;
        public static final int ub_text_button = 2131230726;
        public static final int ub_title = 2131230720;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int Theme_UBAdActivity = 2131296258;
        public static final int UBNativeAd = 2131296259;
        public static final int UBNativeAd_ButtonText = 2131296263;
        public static final int UBNativeAd_Description = 2131296262;
        public static final int UBNativeAd_DiscountPercentage = 2131296264;
        public static final int UBNativeAd_Highlight = 2131296261;
        public static final int UBNativeAd_NonPromotionalPrice = 2131296265;
        public static final int UBNativeAd_PromotionalPrice = 2131296266;
        public static final int UBNativeAd_Title = 2131296260;
    }

    public static final class styleable {
        public static final int AdvertisementView_ubAdType = 0;
        public static final int AdvertisementView_ubAutoRefreshInterval = 2;
        public static final int AdvertisementView_ubBackgroundButton = 14;
        public static final int AdvertisementView_ubButtonTextStyle = 10;
        public static final int AdvertisementView_ubCloseButtonGravity = 5;
        public static final int AdvertisementView_ubCloseButtonPadding = 6;
        public static final int AdvertisementView_ubDescriptionTextStyle = 8;
        public static final int AdvertisementView_ubDevelopmentEnabled = 4;
        public static final int AdvertisementView_ubDiscountPercentageTextStyle = 11;
        public static final int AdvertisementView_ubHighlightTextStyle = 9;
        public static final int AdvertisementView_ubLoadOnAttach = 1;
        public static final int AdvertisementView_ubNonPromotionalPriceTextStyle = 13;
        public static final int AdvertisementView_ubPromotionalPriceTextStyle = 12;
        public static final int AdvertisementView_ubTimeout = 3;
        public static final int AdvertisementView_ubTitleTextStyle = 7;
        public static final int[] AdvertisementView = {R.attr.ubAdType, R.attr.ubLoadOnAttach, R.attr.ubAutoRefreshInterval, R.attr.ubTimeout, R.attr.ubDevelopmentEnabled, R.attr.ubCloseButtonGravity, R.attr.ubCloseButtonPadding, R.attr.ubTitleTextStyle, R.attr.ubDescriptionTextStyle, R.attr.ubHighlightTextStyle, R.attr.ubButtonTextStyle, R.attr.ubDiscountPercentageTextStyle, R.attr.ubPromotionalPriceTextStyle, R.attr.ubNonPromotionalPriceTextStyle, R.attr.ubBackgroundButton};
        public static final int IndoorMapView_ubStoreColor = 0;
        public static final int IndoorMapView_ubHighlightColor = 1;
        public static final int IndoorMapView_ubTextColor = 2;
        public static final int IndoorMapView_ubRouteColor = 3;
        public static final int IndoorMapView_ubHallColor = 4;
        public static final int IndoorMapView_ubBalloonLayout = 5;
        public static final int IndoorMapView_ubCloseButton = 6;
        public static final int[] IndoorMapView = {R.attr.ubStoreColor, R.attr.ubHighlightColor, R.attr.ubTextColor, R.attr.ubRouteColor, R.attr.ubHallColor, R.attr.ubBalloonLayout, R.attr.ubCloseButton};
        public static final int TypefacedTextView_typeface = 0;
        public static final int[] TypefacedTextView = {R.attr.typeface};
    }
}
