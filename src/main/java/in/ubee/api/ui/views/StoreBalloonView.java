/*
 * Shows a store's name in an inflated balloon 250dp wide, with a hidden second text for messages,
 * and reports anchor and offset values for placing the balloon over the store. Anchor and text
 * positions come from the store's text rectangle. Width and height offsets come from the measured
 * size, so the layout is measured in the constructor. A message stays until replaced, or can be
 * hidden after a delay.
 */
package in.ubee.api.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.ubee.api.private_.BalloonAnchor;
import in.ubee.api.private_.BalloonOffset;
import in.ubee.models.Store;

@SuppressLint("ViewConstructor")
public class StoreBalloonView extends FrameLayout implements BalloonAnchor, BalloonOffset{
	
	private TextView nameView, messageView;
	private View button;
	private Store store;
	private final Runnable hideMessage = new Runnable() {
		
		@Override
		public void run() {
			messageView.setVisibility(View.GONE);
		}
	};
	
	public StoreBalloonView(Context context, Store store, int layoutResId) {
		super(context);
		inflateLayout(layoutResId);
		bindStore(store);
	}
	
	public void setOnButtonClickListener(OnClickListener listener){
		
		button.setOnClickListener(listener);
	}
	
	private void inflateLayout(int layoutResId){
		
		View view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
		
		button = view.findViewById(android.R.id.button1);
		nameView = view.findViewById(android.R.id.text1);
		messageView = view.findViewById(android.R.id.text2);
		messageView.setVisibility(GONE);
		// Density converts dp to pixels, and the result is truncated to int; at density 2.0 the
		// balloon is 500 pixels wide.
		int width = (int) (getContext().getResources().getDisplayMetrics().density*250); //250dp;
		addView(view, new LayoutParams(width,LayoutParams.WRAP_CONTENT));
		// Measuring with unspecified specs right away gives getMeasuredWidth and getMeasuredHeight
		// real values before the balloon is first laid out.
		measure(0,0);
	}
	
	private void bindStore(Store store){
		
		this.store = store;
		nameView.setText(this.store.getName());
	}
	
	/**
	 * The message stays visible here, since only showDescriptionFor schedules hideMessage.
	 */
	public void setDescription(String description){
	
		messageView.setText(description);
		messageView.setVisibility(View.VISIBLE);
	}
	
	public void showDescriptionFor(String description, long timeout){
		
		setDescription(description);
		// A message set again within the timeout gets the whole new timeout.
		removeCallbacks(hideMessage);
		postDelayed(hideMessage, timeout);
	}
	
	@Override
	public float getContentWidth() {
		
		return getMeasuredWidth();
	}

	@Override
	public float getContentHeight() {
		
		return getMeasuredHeight();
	}

	@Override
	public float getAnchorX() {
		
		return store.getTextRectX();
	}

	@Override
	public float getAnchorY() {
		
		return store.getTextRectY();
	}

	@Override
	public boolean isFlipVertical() {

		return false;
	}
	
	@Override
	public boolean isFlipHorizontal() {
	
		return false;
	}

	@Override
	public float getHalfWidth() {
	
		// Integer division before widening to float: a measured width of 501 gives 250.
		return getMeasuredWidth()/2;
	}

	@Override
	public float getHeightOffset() {

		return getMeasuredHeight();
	}

	@Override
	public float getTextX() {
		
		return store.getTextRectX();
	}

	@Override
	public float getTextY() {

		// Takes half the text height off Y: a Y of 100 with a height of 20 gives 90.
		return store.getTextRectY() - store.getTextRectHeight()/2.0F;
	}

	@Override
	public boolean isAnimated() {
		return false;
	}
}
