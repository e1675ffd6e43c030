/*
 * AbsoluteLayout subclass that adds only a single-argument constructor passing the context up.
 */
package com.meltetra.qmad.adutil;

import android.content.Context;
import android.widget.AbsoluteLayout;

public class adLayout extends AbsoluteLayout {
	public adLayout(Context context){
		super(context);
	};
}
