package in.ubee.android.loader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.ubee.android.view.AdvertisementView;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter Wrapper that has integrated advertisement system
 * 
 * This <code>BaseAdapter</code> abstracts advertisement display within pure lists.
 * It holds inflated <code>AdvertisementViews</code> in an internal SparseArray, so they are controlled and reused.
 */
public class AdvertisementAdapter extends BaseAdapter implements AdViewListener {

    /**
     * Marks an advertisement row in getView; as a view type, an ad row takes the one after the
     * wrapped adapter's types
     */
    private static final int TYPE_AD = 853125;
    
    /**
     * Non advertisement length
     */
    private int mListSize;
    
    /**
     * Total loaded advertisement
     */
    private int mAdLoadedCount;
     
    /**
     * Layout inflater used when advertisement is needed
     */
    private LayoutInflater mInflater;
    
    /**
     * Base adapter that this wrapper is based on
     */
    private BaseAdapter mAdapter;
    
    /**
     * Layout id for advertisement
     */
    private int mAdViewLayoutId;
    
    /**
     * Number of list items between advertisements
     */
    private int mAdsInterval;
    
    /**
     * List of positions at which an ad should be displayed
     */
    private List<Integer> mAdPositions;
    
    /**
     * Maintains a hold over the freshest views on the advertisement space
     */
    private SparseArray<AdvertisementView> mAdViewsHolder;
    
    /**
     * Builds the ad positions and records the wrapped count right away, so getCount and getView
     * have a consistent state before the first layout. adsInterval becomes the step of
     * generateAdPositions and has to be positive for that loop to advance.
     */
    public AdvertisementAdapter(Context context, BaseAdapter adapter, int adLayoutId, int adsInterval) {
        this.mAdapter = adapter;
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mAdViewLayoutId = adLayoutId;
        this.mAdsInterval = adsInterval;
        this.mAdPositions = new ArrayList<Integer>();
        this.mAdViewsHolder = new SparseArray<AdvertisementView>();
        this.reload();
    }

    /**
     * Reloads the whole alignments and viewsholder for advertisements
     */
    private void reload() {
        // New positions are computed before mAdPositions is replaced because recreateViewHash
        // compares the new size against the old list. mListSize is recorded so
        // notifyDataSetChanged reloads only when the wrapped count changes.
        List<Integer> ads = this.generateAdPositions(mAdsInterval);
        recreateViewHash(ads, mAdPositions);
        mListSize = mAdapter.getCount();
        mAdPositions = ads;
    }

    /**
     * Drops the held views of the old ad positions from index max(0, new size - 1) up to old size
     * - 1. It decrements mAdLoadedCount for each loaded one so getCount stays in step with the
     * views still held. E.g. old positions 3, 7, 11, 15 and 2 new ones check keys 7, 11 and 15.
     */
    private void recreateViewHash(List<Integer> newAdPositions, List<Integer> oldAdPositions) {
        int oldSize = oldAdPositions.size();
        int lastNewIndex = newAdPositions.size() - 1;
        int firstIndex = 0;
        if (lastNewIndex > firstIndex) {
            firstIndex = lastNewIndex;
        }
        
        for (int i=firstIndex; i < oldSize; i++) {
            AdvertisementView v = mAdViewsHolder.get(oldAdPositions.get(i));
            if (v != null) {
                mAdViewsHolder.remove(oldAdPositions.get(i));
                
                if (v.isLoaded()) {
                    mAdLoadedCount--;
                }
            }
        }
    }

    /**
     * Generates a list of positional integers
     * 
     * @param period 
     *      Integer period after which an ad will be displayed on that position
     * @return 
     *      A list of positions on which an ad will appear
     */
    private List<Integer> generateAdPositions(int period) {
        List<Integer> ads = new ArrayList<Integer>();
        
        int listSize = mAdapter.getCount(); 
        // Every placed ad pushes later rows down by one, so ads.size() adds the ads already
        // placed. E.g. 10 items, period 3: i = 0, 3, 6, 9 gives positions 3, 7, 11, 15. An empty
        // wrapped adapter gives no positions.
        for (int i=0; i < listSize; i = (i + period)) {
            ads.add((period + i + ads.size()));
        }
        
        return ads;
    }
    
    /**
     * Verifies if the position argument allows showing an Advertisement
     */
    private boolean isAdRegisteredPosition(int position) {
        for (int adPosition : mAdPositions) {
            if (adPosition == position) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Verifies if the position argument is in fact an Ad
     */
    private boolean isAdType(int position) {
        // Only a loaded view counts as an ad. A registered position whose ad is still loading
        // keeps showing the wrapped item.
        AdvertisementView v = mAdViewsHolder.get(position);
        return v != null && (v.isLoaded());
    }
    
    @Override
    public void onAdError(AdView view, AdError error) {
        // Override this if you need custom behavior on AdError.
    }

    @Override
    public void onAdLeftApplication(AdView view) {
        // Override this if you need custom behavior on leaving application.
    }

    @Override
    public void onAdViewReady(AdView view) {
        
        // Counts the loaded views held, so an ad that refreshes is not counted twice
        mAdLoadedCount = 0;
        for (int i = 0; i < mAdViewsHolder.size(); i++) {
            if (mAdViewsHolder.valueAt(i).isLoaded()) {
                mAdLoadedCount++;
            }
        }
        
        // Observers are registered on the wrapped adapter, so this reaches the list through
        // mAdapter.notifyDataSetChanged in the override below.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View result = null;
        switch(this.isAdType(position) ? TYPE_AD : this.getItemViewType(position)) {
            
            case TYPE_AD:
                result = mAdViewsHolder.get(position);
                break;
                
            // Default, let the adapter handle this
            default:
                
                // An AdvertisementView belongs to mAdViewsHolder, so it is never handed to the
                // wrapped adapter for reuse.
                if (convertView == null || (convertView instanceof AdvertisementView)) {
                    result = mAdapter.getView(this.getPosition(position), null, parent);
                } else {
                    result = mAdapter.getView(this.getPosition(position), convertView, parent);
                }
                
                // A registered position renders the wrapped item now and starts loading its ad.
                // Once the listener fires, later calls see a loaded view and take the TYPE_AD
                // branch. The isLoading check avoids a second request on the same view.
                if (this.isAdRegisteredPosition(position)) {
                    AdvertisementView v = mAdViewsHolder.get(position);
                    if (v == null) {
                        v = (AdvertisementView) mInflater.inflate(mAdViewLayoutId, null);
                        mAdViewsHolder.put(position, v);
                    }
                    
                    if (!v.isLoading()) {
                        v.setAdListener(this);
                        v.loadAd();
                    }
                }
        }
        
        return result;
    }
    
    /**
     * Gets the position in the wrapped adapter for the given list position,
     * discounting the loaded advertisements placed before it
     */
    private int getPosition(int position) {
        // Subtracts the ad positions at or before this row, capped at the loaded count. E.g.
        // positions 3, 7, 11 with two loaded: row 9 maps to 7, row 12 maps to 10.
        int result = position;
        if (!this.isAdType(position)) {
            int adCount = 0;
            for (int adPosition : mAdPositions) {
                if (mAdLoadedCount == adCount) {
                    break;
                } else if (adPosition <= position) {
                    adCount++;
                }
            }
            
            result = position - adCount;
        }
        
        return result;
    }
    
    @Override
    public int getItemViewType(int position) {
        return (this.isAdType(position)) ? mAdapter.getViewTypeCount() : mAdapter.getItemViewType(this.getPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // The ad type is counted once, from the start: a list sizes its recycler to this count when
        // the adapter is set.
        return mAdapter.getViewTypeCount() + 1;
    }
    
    @Override
    public int getCount() {
        int result = 0;
        // An empty wrapped adapter yields 0 even with loaded ads, so ads never show on their own.
        if (mAdapter.getCount() != 0) {
            result = mAdapter.getCount() + mAdLoadedCount;
        }
        
        return result;
    }

    @Override
    public void notifyDataSetChanged() {
        // super reaches no observers here because registration is delegated; the wrapped adapter's
        // notify is what informs the list.
        super.notifyDataSetChanged();
        
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() != mListSize) {
            this.reload();
        }
    }

    @Override
    public Object getItem(int position) {
        // Ads have no data item, so callers get null for them.
        return (this.isAdType(position)) ? null : mAdapter.getItem(this.getPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return (this.isAdType(position)) ? mAdViewsHolder.get(position).getId() : mAdapter.getItemId(this.getPosition(position));
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }
    
    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }
    
    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Ads are always enabled, while areAllItemsEnabled reports only the wrapped adapter.
        return (this.isAdType(position)) ? true : mAdapter.isEnabled(this.getPosition(position));
    }
    
    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }
    
    public BaseAdapter getAdapter() {
        return mAdapter;
    }
}
