/*
 * Callback pair through which AdRequestManager delivers a loaded ad or an AdError.
 */
package in.ubee.api.ads;

import in.ubee.api.models.AdModel;

public interface AdRequestListener {
    public void onAdLoaded(final AdModel model);
    public void onAdFailed(final AdError adError);
}
