package com.garrobex.ui.pagerbookmark;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base class for navigation elements shown as decor of a ViewPager. If you need to create one yourself, you may extend this
 */
@ViewPager.DecorView
public class PagerNavigationBase extends RelativeLayout
{
	/**
	 * Passes all style arguments straight to RelativeLayout. Subclasses build on this single
	 * constructor.
	 */
	public PagerNavigationBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
