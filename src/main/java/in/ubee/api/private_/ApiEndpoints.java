package in.ubee.api.private_;

/**
 * Contains endpoints for server API
 */
public final class ApiEndpoints
{
//region PrivateApis

    /**
     * Base url used in all maps API queries.
     */
    public static final String mapsBaseUrl = withBaseUrl(getMapsBaseUrl());

    /**
     * Base url used in all ads API queries.
     */
    public static final String adsBaseUrl = withBaseUrl(getAdsBaseUrl());

    /**
     * Base url used in all location API queries.
     */
    public static final String locationBaseUrl = withBaseUrl(getLocationBaseUrl());

    /**
     * Requests token from maps API.
     */
    public static final StringTemplate oauthTokenRequest =
            StringTemplate.post(mapsBaseUrl + "/oauth/token");

    /**
     * Request retails list.
     */
    private static final StringTemplate retailsRequest = StringTemplate.get(mapsBaseUrl + "/retails");

    /**
     * Requests image of retail with given ID.
     */
    private static final StringTemplate retailImageRequest =
            StringTemplate.get(mapsBaseUrl + "/retails/%s/image");

    /**
     * Requests thumb of retail with given ID.
     */
    private static final StringTemplate retailThumbRequest =
            StringTemplate.get(mapsBaseUrl + "/retails/%s/image/thumb");

    /**
     * Requests retail navigation data with given ID.
     */
    private static final StringTemplate navigationDataRequest =
            StringTemplate.get(mapsBaseUrl + "/retails/%s/navigation_data");

    /**
     * Requests retail navigation graph with given ID.
     */
    private static final StringTemplate navigationGraphRequest =
            StringTemplate.get(mapsBaseUrl + "/retails/%s/navigation_graph");

    /**
     * Crowd fingerprints endpoint.
     */
    private static final StringTemplate fingerprintsRequest =
            StringTemplate.post(mapsBaseUrl + "/crowd/fingerprints");

    /**
     * Requests maps for retail with given ID.
     */
    private static final StringTemplate retailMapsRequest =
            StringTemplate.get(mapsBaseUrl + "/retails/%s/retail_maps");

    /**
     * Requests SVG data for map from retail with given ID.
     */
    private static final StringTemplate retailMapSvgRequest =
            StringTemplate.get(mapsBaseUrl + "/retails/%s/retail_maps/%s/image/svg");

    /**
     * Requests areas for retail with given ID.
     */
    private static final StringTemplate areasRequest =
            StringTemplate.get(mapsBaseUrl + "/retails/%s/areas");

    /**
     * Requests token for ads API.
     */
    public static final StringTemplate adsOauthTokenRequest =
            StringTemplate.post(adsBaseUrl + "/oauth/token");

    /**
     * Requests ad for the client.
     */
    private static final StringTemplate adForRequest =
            StringTemplate.get(adsBaseUrl + "/ad_for");

    /**
     * Requests feed data.
     */
    private static final StringTemplate feedRequest =
            StringTemplate.get(adsBaseUrl + "/feed");

    /**
     * Requests ads categories.
     */
    private static final StringTemplate categoriesRequest =
            StringTemplate.get(adsBaseUrl + "/categories");

    /**
     * Requests near push ad.
     */
    private static final StringTemplate nearPushRequest =
            StringTemplate.get(adsBaseUrl + "/retails/near/push");

    /**
     * Requests location.
     */
    private static final StringTemplate locateRequest =
            StringTemplate.post(locationBaseUrl + "/location/locate");
//endregion PrivateApis

    /**
     * When the system property "ubee.base.url" is set (e.g. "http://127.0.0.1:8089"), it
     * replaces the scheme, host and port of the URL, which keeps its path; unset, the URL is
     * returned as it is.
     */
    private static String withBaseUrl(String url)
    {
        String baseUrl = System.getProperty("ubee.base.url");
        if (baseUrl == null || baseUrl.length() == 0) {
            return url;
        }
        return baseUrl + url.replaceFirst("^[a-z]+://[^/]*", "");
    }

    public static String getAdsBaseUrl()
    {
        switch (DebugFlags.getEnvironment())
        {
            case DEVELOP:
                return "https://ads.sdkvendor.example:443/api/v1";
            case STAGING:
                return "https://ads.sdkvendor.example:443/api/v1";
            case RELEASE:
                return "https://ads.sdkvendor.example:443/api/v1";
            case PRODUCTION:
                return "https://ads.sdkvendor.example:443/api/v1";
            default:
                return "https://ads.sdkvendor.example:443/api/v1";
        }
    }

    public static String getMapsBaseUrl()
    {
        switch (DebugFlags.getEnvironment())
        {
            case DEVELOP:
                return "http://192.168.25.21:9000/api/v1";
            case STAGING:
                return "http://office.sdkvendor.example:9000/api/v1";
            case RELEASE:
                return "https://maps.sdkvendor.example:443/api/v1";
            case PRODUCTION:
                return "https://maps.sdkvendor.example:443/api/v1";
            default:
                return "https://maps.sdkvendor.example:443/api/v1";
        }
    }

    public static String getLocationBaseUrl()
    {
        switch (DebugFlags.getEnvironment())
        {
            case DEVELOP:
                return "https://location.sdkvendor.example:443/v2";
            case STAGING:
                return "https://location.sdkvendor.example:443/v2";
            case RELEASE:
                return "https://location.sdkvendor.example:443/v2";
            case PRODUCTION:
                return "https://location.sdkvendor.example:443/v2";
            default:
                return "https://location.sdkvendor.example:443/v2";
        }
    }

    /**
     * Produces retails request query string.
     *
     * @param accessToken Access token to be included as "access_token" query
     *                         parameter of constructed URI.
     *
     * @return Prepared retails request query string.
     */
    public static StringTemplate getRetailsRequest(String accessToken)
    {
        return new StringTemplate(retailsRequest)
                .addParam("access_token", accessToken)
                .finish();

    }

    /**
     * Produces retail image request query string.
     *
     * @param retailId Retail ID to request image.
     *
     * @param version Up to which version image should be requested.
     *
     * @param accessToken Access token to be included as "access_token" query
     *                         parameter of constructed URI.
     *
     * @return Prepared retail image request query string.
     */
    public static StringTemplate getRetailImageRequest(String retailId, long version,
                                                       String accessToken)
    {
        return new StringTemplate(retailImageRequest)
                .format(retailId)
                .addParam("access_token", accessToken)
                .addParam("version", version)
                .finish();
    }

    /**
     * Produces retail thumb request query string.
     *
     * @param retailId Retail ID to request thumb.
     *
     * @param accessToken Access token to be included as "access_token" query
     *                         parameter of constructed URI.
     *
     * @return Prepared retail thumb request query string.
     */
    public static StringTemplate getRetailThumbRequest(String retailId, long version,
                                                       String accessToken)
    {
        return new StringTemplate(retailThumbRequest)
                .format(retailId)
                .addParam("access_token", accessToken)
                .addParam("version", version)
                .finish();
    }

    /**
     * Produces retail navigation data request query string.
     *
     * @param retailId Retail ID to request navigation data.
     *
     * @return Prepared retail navigation data request query string.
     */
    public static StringTemplate getNavigationDataRequest(String retailId)
    {
        return new StringTemplate(navigationDataRequest)
                .format(retailId)
                .finish();
    }

    /**
     * Produces retail navigation graph request query string.
     *
     * @param retailId Retail ID to request navigation graph.
     *
     * @return Prepared retail navigation graph request query string.
     */
    public static StringTemplate getNavigationGraphRequest(String retailId, String accessToken)
    {
        return new StringTemplate(navigationGraphRequest)
                .format(retailId)
                .addParam("access_token", accessToken)
                .finish();
    }

    /**
     * Produces retail maps request query string.
     *
     * @param retailId Retail ID to maps to be returned.
     *
     * @return Prepared retail maps request query string.
     */
    public static StringTemplate getRetailMapsRequest(String retailId, String accessToken)
    {
        return new StringTemplate(retailMapsRequest)
                .format(retailId)
                .addParam("access_token", accessToken)
                .finish();
    }

    /**
     * Produces retail map SVG request query string.
     *
     * @param retailId Retail ID to which request belongs.
     *
     * @param mapId Map ID to request.
     *
     * @param version Up to which version image should be requested.
     *
     * @return Prepared retail map SVG request query string.
     */
    public static StringTemplate getRetailMapSvgRequest(String retailId, String mapId,
                                                        long version, String accessToken)
    {
        return new StringTemplate(retailMapSvgRequest)
                .format(retailId, mapId)
                .addParam("version", version)
                .addParam("access_token", accessToken)
                .finish();
    }

    /**
     * Produces areas request query string.
     *
     * @param retailId Retail ID to request areas.
     *
     * @return Prepared areas request query string.
     */
    public static StringTemplate getAreasRequest(String retailId, String accessToken)
    {
        return new StringTemplate(areasRequest)
                .format(retailId)
                .addParam("access_token", accessToken)
                .finish();
    }

    /**
     * Produces ad for request query string.
     *
     * @return Prepared ad for request query string.
     */
    public static StringTemplate getAdForRequest(String accessToken)
    {
        return new StringTemplate(adForRequest)
                .addParam("access_token", accessToken)
                .finish();
    }

    /**
     * Produces feed request query string.
     *
     * @return Prepared feed request query string.
     */
    public static StringTemplate getFeedRequest(String accessToken)
    {
        return new StringTemplate(feedRequest)
                .addParam("access_token", accessToken)
                .finish();
    }

    /**
     * Produces categories request query string.
     *
     * @return Prepared categories request query string.
     */
    public static StringTemplate getCategoriesRequest(String accessToken)
    {
        return new StringTemplate(categoriesRequest)
                .addParam("access_token", accessToken)
                .finish();
    }

    /**
     * Produces locate request query string.
     *
     * @return Prepared locate request query string.
     */
    public static StringTemplate getLocateRequest()
    {
        return new StringTemplate(locateRequest).finish();
    }

    public static StringTemplate getAdsConfigRequest()
    {
        return StringTemplate.get(withBaseUrl("https://s3.amazonaws.com/mobile-api/"
                + "Android/v1.4/Config/ads.conf"));
    }

    public static StringTemplate getCrowdsourcingConfigRequest()
    {
        return StringTemplate.get(withBaseUrl("https://s3.amazonaws.com/mobile-api/"
                + "Android/v1.4/Config/crowdsourcing.conf"));
    }

    public static StringTemplate getServiceConfigRequest()
    {
        return StringTemplate.get(withBaseUrl("https://s3.amazonaws.com/mobile-api/"
                + "Android/v1.4/Config/service.conf"));
    }

    public static StringTemplate getLocationConfigRequest()
    {
        return StringTemplate.get(withBaseUrl("https://s3.amazonaws.com/mobile-api/"
                + "Android/v1.4/Config/location.conf"));
    }
}
