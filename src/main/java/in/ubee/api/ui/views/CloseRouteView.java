/*
 * Wraps a layout inflated from a given resource and finds its buttons and message by the
 * platform's button1, button2, button3 and message ids. One click listener is shared by all three
 * buttons. setShowGoalReached switches between the first button alone and the second button with
 * the message.
 */
package in.ubee.api.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class CloseRouteView extends FrameLayout{
	
	private View primaryButton, secondaryButton, tertiaryButton;
	private View messageView;

	public CloseRouteView(Context context, int layoutResId, int gravity, int xOffset, int yOffset) {
		super(context);
		View view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
		primaryButton = view.findViewById(android.R.id.button1);
		secondaryButton = view.findViewById(android.R.id.button2);
		tertiaryButton = view.findViewById(android.R.id.button3);
		messageView = view.findViewById(android.R.id.message);
		// The inflated root is placed by the given gravity and shifted only from the top-left,
		// since the right and bottom margins are zero.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,gravity);
		params.setMargins(xOffset, yOffset, 0, 0);
		addView(view,params);
		measure(0,0);
	}
	
	public void setOnButtonClickListener(OnClickListener listener) {
		
		primaryButton.setOnClickListener(listener);
		secondaryButton.setOnClickListener(listener);
		tertiaryButton.setOnClickListener(listener);
	}
	
	/**
	 * The third button's visibility is left unchanged in both cases.
	 */
	public void setShowGoalReached(boolean showGoalReached){
		
		if(showGoalReached){
			primaryButton.setVisibility(View.GONE);
			secondaryButton.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.VISIBLE);
		}else{
			primaryButton.setVisibility(View.VISIBLE);
			secondaryButton.setVisibility(View.GONE);
			messageView.setVisibility(View.GONE);
		}
	}
}
