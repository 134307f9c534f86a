package com.garrobex.ui.pagerbookmark;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * PagerNavigationStrip is a navigation element placed inside a ViewPager. It shows a back and a forward button,
 * and optionally a centred child, and moves the ViewPager to the previous or next page upon click.
 */
public class PagerNavigationStrip extends PagerNavigationBase implements ViewPager.OnAdapterChangeListener, ViewPager.OnPageChangeListener
{
	// Notify back and forward actions to a user
	public interface OnNavigateListener
	{
		/**
		 * Both fire on every click of the matching button, even on the first or last page where
		 * the pager does not move.
		 */
		void onBackClicked();
		void onForwardClicked();
	}

	// This is called whenever the set of Pages changes
	protected final DataSetObserver dataSetObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			super.onChanged();
			// A change in page count can hide or show the buttons; for example, going from 1 page
			// to 2 reveals the forward button.
			updateChildVisibilities();
		}
	};

	// Listen to clicks on children
	protected final OnClickListener childClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			onChildClicked(v);
		}
	};
	/**
	 * Nearest ViewPager ancestor, found in onAttachedToWindow. It is null until then.
	 */
	protected ViewPager viewPager;
	/**
	 * startView is always the left child and endView the right one. getBackView and getForwardView
	 * map them to back and forward by layout direction.
	 */
	protected View startView;
	protected View centerView;
	protected View endView;
	protected OnNavigateListener onNavigateListener;

	// When created via setters, we need to use these parameters
	protected Drawable backButtonDrawable;
	protected Drawable forwardButtonDrawable;
	protected String backButtonText;
	protected String forwardButtonText;
	/**
	 * Boxed so that null means never set. In that case configureChild reads the value from the
	 * child instead of imposing one.
	 */
	protected Integer backButtonForegroundColor;
	protected Integer forwardButtonForegroundColor;
	protected Integer backButtonPadding;
	protected Integer forwardButtonPadding;
	// Used to set the dimensions of the back and forward child
	protected RelativeLayout.LayoutParams backLayoutParams;
	/**
	 * These same instances become the default buttons' LayoutParams, so the dimension setters
	 * change those buttons' params directly.
	 */
	protected RelativeLayout.LayoutParams forwardLayoutParams;
	// Width the centre view had before it was narrowed, or null if it is not narrowed
	private Integer centerViewOriginalWidth;

	/**
	 * Creates the strip from XML
	 * @param context The context
	 * @param attrs The XML attributes, may be null
	 */
	public PagerNavigationStrip(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0, 0);
	}

	/**
	 * Creates the strip and reads its styled attributes
	 * @param context The context
	 * @param attrs The XML attributes, may be null
	 * @param defStyleAttr The default style attribute
	 * @param defStyleRes The default style resource
	 */
	public PagerNavigationStrip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		// Initializing layout params
		backLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backLayoutParams.addRule(CENTER_VERTICAL);
		forwardLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		forwardLayoutParams.addRule(CENTER_VERTICAL);

		// In RTL the back button sits on the right and forward on the left, matching getBackView
		// and getForwardView.
		if(context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
		{
			backLayoutParams.addRule(ALIGN_PARENT_RIGHT);
			forwardLayoutParams.addRule(ALIGN_PARENT_LEFT);
		}
		else
		{
			backLayoutParams.addRule(ALIGN_PARENT_LEFT);
			forwardLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		}

		// No child exists yet, so the setters below only record values, because the apply methods
		// ignore a null view. configureChild applies them when the buttons are added. The
		// dimensions go straight into the layout params.
		if(attrs != null)
		{
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerNavigationStrip);
			// First, get custom button dimensions if they're there
			if(a.hasValue(R.styleable.PagerNavigationStrip_viewpager_backButtonDimension))
				setBackButtonDimension((int) a.getDimension(R.styleable.PagerNavigationStrip_viewpager_backButtonDimension, 0));
			if(a.hasValue(R.styleable.PagerNavigationStrip_viewpager_forwardButtonDimension))
				setForwardButtonDimension((int) a.getDimension(R.styleable.PagerNavigationStrip_viewpager_forwardButtonDimension, 0));

			// Second, get all custom drawables and texts for the buttons
			if(a.hasValue(R.styleable.PagerNavigationStrip_viewpager_backButtonDrawable))
				setBackButtonDrawable(a.getResourceId(R.styleable.PagerNavigationStrip_viewpager_backButtonDrawable, 0));
			if(a.hasValue(R.styleable.PagerNavigationStrip_viewpager_forwardButtonDrawable))
				setForwardButtonDrawable(a.getResourceId(R.styleable.PagerNavigationStrip_viewpager_forwardButtonDrawable, 0));
			if(a.hasValue(R.styleable.PagerNavigationStrip_viewpager_backButtonText))
				setBackButtonText(a.getResourceId(R.styleable.PagerNavigationStrip_viewpager_backButtonText, 0));
			if(a.hasValue(R.styleable.PagerNavigationStrip_viewpager_forwardButtonText))
				setForwardButtonText(a.getResourceId(R.styleable.PagerNavigationStrip_viewpager_forwardButtonText, 0));

			// Third, get colors and paddings for said elements if they've been set
			if(a.hasValue(R.styleable.PagerNavigationStrip_viewpager_backButtonForegroundColor))
				setBackButtonForegroundColor(a.getColor(R.styleable.PagerNavigationStrip_viewpager_backButtonForegroundColor, 0));
			if(a.hasValue(R.styleable.PagerNavigationStrip_viewpager_forwardButtonForegroundColor))
				setForwardButtonForegroundColor(a.getColor(R.styleable.PagerNavigationStrip_viewpager_forwardButtonForegroundColor, 0));
			if(a.hasValue(R.styleable.PagerNavigationStrip_viewpager_backButtonPadding))
				setBackButtonPadding((int) a.getDimension(R.styleable.PagerNavigationStrip_viewpager_backButtonPadding, 0));
			if(a.hasValue(R.styleable.PagerNavigationStrip_viewpager_forwardButtonPadding))
				setForwardButtonPadding((int) a.getDimension(R.styleable.PagerNavigationStrip_viewpager_forwardButtonPadding, 0));

			a.recycle();
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		super.addView(child, index, params);
		// Runs after the view is attached, since validateChildren and placeChild rely on
		// getParent() and the child count.
		configureChild(child, params);
	}

	@Override
	public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter)
	{
		if(oldAdapter != null)
			oldAdapter.unregisterDataSetObserver(dataSetObserver);
		if(newAdapter != null)
			newAdapter.registerDataSetObserver(dataSetObserver);

		// Also refreshes visibilities for the new adapter. Without an adapter there is nothing
		// to refresh.
		if(newAdapter != null)
			updateChildVisibilities();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Selection decides which buttons show; for example, page 0 hides back.
		updateChildVisibilities();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * Sets the width and height in px of the back button
	 * @param dimension The dimension to be set
	 */
	public void setBackButtonDimension(int dimension)
	{
		if(backLayoutParams.width != dimension || backLayoutParams.height != dimension)
		{
			// Width and height are always set equal, which is why getBackButtonDimension returns
			// only the width.
			backLayoutParams.width = dimension;
			backLayoutParams.height = dimension;
			requestLayout();
		}
	}

	/**
	 * Sets the width and height in px of the forward button
	 * @param dimension The dimension to be set
	 */
	public void setForwardButtonDimension(int dimension)
	{
		if(forwardLayoutParams.width != dimension || forwardLayoutParams.height != dimension)
		{
			forwardLayoutParams.width = dimension;
			forwardLayoutParams.height = dimension;
			requestLayout();
		}
	}

	/**
	 * Sets the drawable of the back button
	 * @param id The drawable resource id to set
	 */
	public void setBackButtonDrawable(int id)
	{
		setBackButtonDrawable(getContext().getDrawable(id));
	}

	/**
	 * Sets the drawable of the forward button
	 * @param id The drawable resource id to set
	 */
	public void setForwardButtonDrawable(int id)
	{
		setForwardButtonDrawable(getContext().getDrawable(id));
	}

	/**
	 * Sets the drawable of the back button
	 * @param drawable The drawable to set
	 */
	public void setBackButtonDrawable(Drawable drawable)
	{
		// Stored even when no back view exists yet, so configureChild can apply it later.
		applyDrawable(getBackView(), drawable);
		this.backButtonDrawable = drawable;
	}

	/**
	 * Sets the drawable of the forward button
	 * @param drawable The drawable to set
	 */
	public void setForwardButtonDrawable(Drawable drawable)
	{
		applyDrawable(getForwardView(), drawable);
		this.forwardButtonDrawable = drawable;
	}

	/**
	 * Sets the text from a string resource id on the back navigation element
	 * @param id The id of the string
	 */
	public void setBackButtonText(int id)
	{
		setBackButtonText(getContext().getString(id));
	}

	/**
	 * Sets the text from a string resource id on the forward navigation element
	 * @param id The id of the string
	 */
	public void setForwardButtonText(int id)
	{
		setForwardButtonText(getContext().getString(id));
	}

	/**
	 * Sets a text string on the back navigation element
	 * @param text The text to set
	 */
	public void setBackButtonText(String text)
	{
		// text must not be null. An unchanged text is skipped, because applyText may swap the view
		// between Button and ImageButton.
		if(!text.equals(backButtonText))
		{
			applyText(getBackView(), text);
			backButtonText = text;
		}
	}

	/**
	 * Sets a text string on the forward navigation element
	 * @param text The text to set
	 */
	public void setForwardButtonText(String text)
	{
		if(!text.equals(forwardButtonText))
		{
			applyText(getForwardView(), text);
			forwardButtonText = text;
		}
	}

	/**
	 * Sets the foreground color(s) of the back navigation element
	 * @param color The color to set
	 */
	public void setBackButtonForegroundColor(int color)
	{
		// A null field means never set, so the first call always applies. Otherwise the Integer is
		// unboxed and compared to color.
		if(backButtonForegroundColor == null || backButtonForegroundColor != color)
		{
			applyForegroundColor(getBackView(), color);
			backButtonForegroundColor = color;
		}
	}

	/**
	 * Sets the foreground color(s) of the forward navigation element
	 * @param color The color to set
	 */
	public void setForwardButtonForegroundColor(int color)
	{
		if(forwardButtonForegroundColor == null || forwardButtonForegroundColor != color)
		{
			applyForegroundColor(getForwardView(), color);
			forwardButtonForegroundColor = color;
		}
	}

	/**
	 * Sets the padding of the back button
	 * @param padding The padding to set
	 */
	public void setBackButtonPadding(int padding)
	{
		// A null field means never set, so the first call always applies.
		if(backButtonPadding == null || backButtonPadding != padding)
		{
			applyPadding(getBackView(), padding);
			backButtonPadding = padding;
		}
	}

	/**
	 * Sets the padding of the forward button
	 * @param padding The padding to set
	 */
	public void setForwardButtonPadding(int padding)
	{
		if(forwardButtonPadding == null || forwardButtonPadding != padding)
		{
			applyPadding(getForwardView(), padding);
			forwardButtonPadding = padding;
		}
	}

	/**
	 * Sets the notifier called upon navigation button click
	 * @param onNavigateListener The listener to notify, or null
	 */
	public void setOnNavigateListener(OnNavigateListener onNavigateListener)
	{
		this.onNavigateListener = onNavigateListener;
	}

	/**
	 * Returns the attached ViewPager. It is only set once {@code onAttachedToWindow()} has been called, before that
	 * this returns null. This means you probably don't want to call it in the constructor.
	 * @return The {@link android.support.v4.view.ViewPager} this element has attached itself to at runtime.
	 */
	public ViewPager getViewPager()
	{
		return viewPager;
	}

	/**
	 * Gets the back View component, dynamically checking for RTL layouts
	 * @return The back View
	 */
	public View getBackView()
	{
		// Checked on each call, so the result follows the current configuration rather than the
		// one at construction.
		if(getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
			return endView;

		return startView;
	}

	/**
	 * Gets the forward View component, dynamically checking for RTL layouts
	 * @return The forward View
	 */
	public View getForwardView()
	{
		if(getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
			return startView;

		return endView;
	}

	/**
	 * Gets the currently set back button dimensions
	 * @return The dimension
	 */
	public int getBackButtonDimension()
	{
		return backLayoutParams.width;
	}

	/**
	 * Gets the currently set forward button dimensions
	 * @return The dimension
	 */
	public int getForwardButtonDimension()
	{
		return forwardLayoutParams.width;
	}

	/**
	 * Gets the currently set back button drawable
	 * @return The Drawable
	 */
	public Drawable getBackButtonDrawable()
	{
		return backButtonDrawable;
	}

	/**
	 * Gets the currently set forward button drawable
	 * @return The Drawable
	 */
	public Drawable getForwardButtonDrawable()
	{
		return forwardButtonDrawable;
	}

	/**
	 * Gets the currently set back button text
	 * @return The text
	 */
	public String getBackButtonText()
	{
		// Empty until set, or until read from a child in configureChild.
		if(backButtonText == null)
			return "";
		return backButtonText;
	}

	/**
	 * Gets the currently set forward button text
	 * @return The text
	 */
	public String getForwardButtonText()
	{
		if(forwardButtonText == null)
			return "";
		return forwardButtonText;
	}

	/**
	 * Gets the currently used back button foreground color
	 * @return The color
	 */
	public int getBackButtonForegroundColor()
	{
		// 0 stands for unset here. As a colour it is fully transparent black.
		if(backButtonForegroundColor == null)
			return 0;
		return backButtonForegroundColor;
	}

	/**
	 * Gets the currently used forward button foreground color
	 * @return The color
	 */
	public int getForwardButtonForegroundColor()
	{
		if(forwardButtonForegroundColor == null)
			return 0;
		return forwardButtonForegroundColor;
	}

	/**
	 * Gets the currently used back button padding
	 * @return The padding
	 */
	public int getBackButtonPadding()
	{
		if(backButtonPadding == null)
			return 0;
		return backButtonPadding;
	}

	/**
	 * Gets the currently used forward button padding
	 * @return The padding
	 */
	public int getForwardButtonPadding()
	{
		if(forwardButtonPadding == null)
			return 0;
		return forwardButtonPadding;
	}

	/**
	 * Inserts a view in layout, and configures it
	 * @param child The child view to insert
	 * @param index The index at which it is to be inserted
	 * @param params The layout parameters of the view
	 * @param preventRequestLayout Whether to prevent a layout request
	 * @return Whether the view was added
	 */
	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout)
	{
		// addViewInLayout does not go through addView, so children added this way are configured
		// here as well.
		boolean result = super.addViewInLayout(child, index, params, preventRequestLayout);
		configureChild(child, params);
		return result;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Find the first ViewPager in the hierarchy
		ViewParent parent = getParent();
		// Walks up to the nearest ViewPager. The loop ends at the view root's parent, which is not
		// a View.
		while(parent instanceof View)    // Meaning, we're not at Window level yet
		{
			if(parent instanceof ViewPager)
			{
				viewPager = (ViewPager) parent;
				break;
			}
			parent = parent.getParent();
		}
		// A strip placed outside any ViewPager fails on attach.
		if(viewPager == null)
			throw new IllegalStateException("PagerNavigationStrip is designed to be a descendant of a ViewPager");

		// We have now found a ViewPager, register to its events and initialize our hierarchy
		viewPager.addOnAdapterChangeListener(this);
		viewPager.addOnPageChangeListener(this);

		// Default buttons are created only for slots XML did not fill. Their params carry an
		// alignment rule, so placeChild puts them on the correct side.
		if(getForwardView() == null)
			addView(createForwardView(), forwardLayoutParams);
		if(getBackView() == null)
			addView(createBackView(), backLayoutParams);
		// Must run last: it registers the data observer and needs both buttons.
		onAdapterChanged(viewPager, null, viewPager.getAdapter());
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		if(viewPager != null)
		{
			if(viewPager.getAdapter() != null)
				viewPager.getAdapter().unregisterDataSetObserver(dataSetObserver);
			viewPager.removeOnAdapterChangeListener(this);
			viewPager.removeOnPageChangeListener(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Drops references to removed children before they would be measured.
		validateChildren();

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Runs after super.onMeasure because it reads measured widths. It requires both side
		// views, which onAttachedToWindow provides.
		ensureCenterViewMeasurement();
	}

	/**
	 * Creates a new default back view. It's important to note that the user may not know its purpose if this created
	 * on its own. You should override this to make it look like its purpose, or define your own back View in XML
	 * @return A Button if a back text is set, an ImageButton otherwise
	 */
	protected View createBackView()
	{
		// Picks by text so applyText has a TextView to write into. A Button is a TextView; an
		// ImageButton is an ImageView.
		boolean hasText = !TextUtils.isEmpty(backButtonText);
		return hasText ? new Button(getContext()) : new ImageButton(getContext());
	}

	/**
	 * Creates a new default forward view. It's important to note that the user may not know its purpose if this created
	 * on its own. You should override this to make it look like its purpose, or define your own forward View in XML
	 * @return A Button if a forward text is set, an ImageButton otherwise
	 */
	protected View createForwardView()
	{
		boolean hasText = !TextUtils.isEmpty(forwardButtonText);
		return hasText ? new Button(getContext()) : new ImageButton(getContext());
	}

	/**
	 * Checks the child count, and throws if it is over 3
	 */
	protected void checkChildCount()
	{
		final int childCount = getChildCount();
		// Three slots exist: back, forward and centre.
		if(childCount > 3)
			throw new IllegalStateException("PagerNavigationStrip is designed to have 3 or less children. Detected child count: " + childCount);
	}

	/**
	 * Validates all children relevant internal references, such as {@code startView}, {@code endView}, and makes sure
	 * their parent is their PagerNavigationStrip.
	 */
	protected void validateChildren()
	{
		// Drop references to views that are no longer our children
		if(centerView != null && centerView.getParent() != this)
		{
			centerView = null;
			centerViewOriginalWidth = null;
		}
		// A view removed with removeView keeps its reference until here, which frees its slot for
		// a replacement.
		if(startView != null && startView.getParent() != this)
			startView = null;
		if(endView != null && endView.getParent() != this)
			endView = null;

		// Now, throw if we accidentally added too many children
		checkChildCount();
	}

	/**
	 * Will assign proper fundamental settings to a manually added child, most importantly going through event connectors
	 * and making sure it ends up in the proper place of the hierarchy.
	 * @param child The child View
	 * @param params The child's LayoutParams
	 */
	protected void configureChild(View child, ViewGroup.LayoutParams params)
	{
		// Must run before placeChild. applyText removes a button and adds a new one, and the stale
		// reference would make placeChild throw for a second aligned child.
		validateChildren();

		// Sort and return, and add the proper things to a child that would need them
		placeChild(child, params);

		// Differentiate children to fill in data appropriately
		if(child == getForwardView())
		{
			// Get the drawable
			if(forwardButtonDrawable != null)
				applyDrawable(child, forwardButtonDrawable);
			else
			{
				// With no stored value, the child's own drawable is adopted so the getters report
				// what XML set. getCompoundDrawablesRelative returns start, top, end, bottom:
				// forward uses end and back uses start.
				if(child instanceof ImageView)
					forwardButtonDrawable = ((ImageView) child).getDrawable();
				else if(child instanceof TextView)
					forwardButtonDrawable = ((TextView) child).getCompoundDrawablesRelative()[2];
			}

			// Get its text
			if(!TextUtils.isEmpty(forwardButtonText))
				applyText(child, forwardButtonText);
			else if(child instanceof TextView)
				forwardButtonText = String.valueOf(((TextView) child).getText());

			// Get the color(s), if any
			if(forwardButtonForegroundColor != null)
				applyForegroundColor(child, forwardButtonForegroundColor);
			else
			{
				if(child instanceof ImageView)
				{
					// Only an explicit tint is adopted. Without one, the colour stays unset.
					ColorStateList tintList = ((ImageView) child).getImageTintList();
					if(tintList != null)
						forwardButtonForegroundColor = tintList.getDefaultColor();
				}
				else if(child instanceof TextView)
					forwardButtonForegroundColor = ((TextView) child).getCurrentTextColor();
			}

			// Get the paddings, if any
			if(forwardButtonPadding != null)
				applyPadding(child, forwardButtonPadding);
			else
				forwardButtonPadding = child.getPaddingEnd();    // We'll take its end padding, as it's our forward child
		}
		else if(child == getBackView())
		{
			// Get the drawable
			if(backButtonDrawable != null)
				applyDrawable(child, backButtonDrawable);
			else
			{
				if(child instanceof ImageView)
					backButtonDrawable = ((ImageView) child).getDrawable();
				else if(child instanceof TextView)
					backButtonDrawable = ((TextView) child).getCompoundDrawablesRelative()[0];
			}

			// Get its text
			if(!TextUtils.isEmpty(backButtonText))
				applyText(child, backButtonText);
			else if(child instanceof TextView)
				backButtonText = String.valueOf(((TextView) child).getText());

			// Get the color(s), if any
			if(backButtonForegroundColor != null)
				applyForegroundColor(child, backButtonForegroundColor);
			else
			{
				if(child instanceof ImageView)
				{
					ColorStateList tintList = ((ImageView) child).getImageTintList();
					if(tintList != null)
						backButtonForegroundColor = tintList.getDefaultColor();
				}
				else if(child instanceof TextView)
					backButtonForegroundColor = ((TextView) child).getCurrentTextColor();
			}

			// Get the paddings, if any
			if(backButtonPadding != null)
				applyPadding(child, backButtonPadding);
			else
				backButtonPadding = child.getPaddingStart();    // We'll take its start padding, as it's our back child
		}

		// The back and forward children get this listener, replacing any they had. The centre
		// view keeps its own.
		if(child == getForwardView() || child == getBackView())
			child.setOnClickListener(childClickListener);
	}

	/**
	 * Will place the given child and with params in the relevant variable for our PagerNavigationStrip, following
	 * some basic guidelines. First, its LayoutParams rules decide where to place it, regardless of the layout
	 * direction: a centred child becomes our {@code centerView}, a left aligned one our {@code startView} and a
	 * right aligned one our {@code endView}. Otherwise the centre is filled first, then the forward and back places,
	 * depending on the layout direction.
	 *
	 * @param child The added child, be it programmatically or in XML
	 * @param params The params this child has along with it
	 */
	protected void placeChild(View child, ViewGroup.LayoutParams params)
	{
		// First thing's first. Find out where to put the child, independently of layout direction
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
		int layoutDirection = getContext().getResources().getConfiguration().getLayoutDirection();

		// params may be null. Then only the default placement below applies.
		if(relativeParams != null)
		{
			// Rules are checked in a fixed order. A child with both CENTER_IN_PARENT and an
			// alignment rule counts as the centre view.
			final int[] rules = relativeParams.getRules();

			// A set verb rule holds -1 (RelativeLayout.TRUE). Fetch CENTER_IN_PARENT first
			if(rules[CENTER_IN_PARENT] == RelativeLayout.TRUE)
			{
				// Special case, since we'll be leaving the centre view alone
				if(centerView != null)
					throw new IllegalStateException("PagerNavigationStrip is designed to have 1 parent centred child, but a second one was detected");

				// An explicitly centred child keeps its own params.
				centerView = child;
				return;
			}
			// Then ALIGN_PARENT_LEFT
			else if(rules[ALIGN_PARENT_LEFT] == RelativeLayout.TRUE)
			{
				// Special case, since we'll be leaving the start view alone
				if(startView != null)
					throw new IllegalStateException("PagerNavigationStrip is designed to have 1 left aligned child, but a second one was detected");

				// ALIGN_PARENT_LEFT always means startView whatever the direction, so in RTL this
				// child becomes the forward button.
				child.setLayoutParams(relativeParams);
				startView = child;
				return;
			}
			// Then ALIGN_PARENT_RIGHT
			else if(rules[ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE)
			{
				// Special case, since we'll be leaving the end view alone
				if(endView != null)
					throw new IllegalStateException("PagerNavigationStrip is designed to have 1 right aligned child, but a second one was detected");

				child.setLayoutParams(relativeParams);
				endView = child;
				return;
			}
		}

		// Make it the centre view if there is none yet
		if(centerView == null)
		{
			// Copies the child's size, or wraps content when params is null, then adds centring.
			// The first child without rules always becomes the centre.
			RelativeLayout.LayoutParams centeredParams = params == null
					? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
					: new RelativeLayout.LayoutParams(params);
			centeredParams.addRule(CENTER_IN_PARENT);

			child.setLayoutParams(centeredParams);
			centerView = child;
			return;
		}

		// Now check RTL or not, and place appropriately
		if(layoutDirection == LAYOUT_DIRECTION_RTL)
		{
			// In RTL the forward View is our start view, and vice-versa
			if(startView == null)
			{
				// The second child without rules becomes forward and the third back. In LTR,
				// children A, B and C give centre A, forward B on the right and back C on the
				// left.
				child.setLayoutParams(forwardLayoutParams);
				startView = child;
			}
			else
			{
				child.setLayoutParams(backLayoutParams);
				endView = child;
			}
		}
		else    // Assume LTR for anything else
		{
			if(endView == null)
			{
				child.setLayoutParams(forwardLayoutParams);
				endView = child;
			}
			else
			{
				child.setLayoutParams(backLayoutParams);
				startView = child;
			}
		}
	}

	/**
	 * Updates child visibilities based on the current count and position of the ViewPager's adapter. Will throw if
	 * the parent ViewPager, its adapter, or the back or forward View are null.
	 */
	protected void updateChildVisibilities()
	{
		if(viewPager == null)
			throw new IllegalStateException("PagerNavigationStrip got to updateChildVisibilities() without its ViewPager set");
		// Reached from attach, page selection and data changes. The pager must have an adapter at
		// each of these.
		final PagerAdapter pageAdp = viewPager.getAdapter();
		if(pageAdp == null)
			throw new IllegalStateException("PagerNavigationStrip got to updateChildVisibilities() without its ViewPager's adapter set");

		// Be paranoid
		final View backView = getBackView();
		final View forwardView = getForwardView();
		if(backView == null || forwardView == null)
			throw new IllegalStateException("PagerNavigationStrip got to updateChildVisibilities() without a back and a forward View");

		final int count = pageAdp.getCount();
		final int currentItem = viewPager.getCurrentItem();

		// INVISIBLE rather than GONE keeps the hidden button's space, so the centre view does not
		// shift.
		backView.setVisibility(getBackVisibility(count, currentItem));
		forwardView.setVisibility(getForwardVisibility(count, currentItem));
	}

	/**
	 * Notifies the listener and moves the ViewPager to the next or previous page upon click
	 * @param v The clicked element
	 */
	protected void onChildClicked(View v)
	{
		if(viewPager == null)
			throw new IllegalStateException("PagerNavigationStrip got to onChildClicked() without its ViewPager set");
		final PagerAdapter pageAdp = viewPager.getAdapter();
		if(pageAdp == null)
			throw new IllegalStateException("PagerNavigationStrip got to onChildClicked() without its ViewPager's adapter set");

		final int currentItem = viewPager.getCurrentItem();

		if(v == getForwardView())
		{
			// The listener is told before the bounds check, so it fires even when the page cannot
			// move.
			if(onNavigateListener != null)
				onNavigateListener.onForwardClicked();

			// With 5 pages at item 4, forward moves nothing. At item 2 it smooth-scrolls to 3.
			if(currentItem < pageAdp.getCount() - 1)
				viewPager.setCurrentItem(currentItem + 1, true);
		}
		else if(v == getBackView())
		{
			if(onNavigateListener != null)
				onNavigateListener.onBackClicked();

			if(currentItem > 0)
				viewPager.setCurrentItem(currentItem - 1, true);
		}
	}

	/**
	 * Limits the width of the {@code centerView} so that it fits between the back and forward views, taking the wider
	 * of the two on both sides. This will cause a layout request if the width is changed.
	 */
	protected void ensureCenterViewMeasurement()
	{
		// Be paranoid
		if(startView == null || endView == null)
			throw new IllegalStateException("PagerNavigationStrip got to ensureCenterViewMeasurement() without a back and a forward View");

		// Nothing to do, really
		if(centerView == null)
			return;

		// Leave room for the wider of the forward and the back views on both sides
		int startWidth = Math.max(startView.getMeasuredWidth(), endView.getMeasuredWidth());

		// The wider side is reserved twice so the centre stays centred. For example, a 1080 px
		// strip with back 120 px and forward 150 px leaves 1080 - 2*150 = 780 px, so a 900 px
		// centre view is narrowed to 780.
		int widthLeft = Math.max(0, getMeasuredWidth() - startWidth * 2);

		ViewGroup.LayoutParams centerParams = centerView.getLayoutParams();
		if(centerViewOriginalWidth != null && widthLeft > centerParams.width)
		{
			// Space grew since the narrowing, so the original width is restored and measured again.
			centerParams.width = centerViewOriginalWidth;
			centerViewOriginalWidth = null;
			requestLayout();
		}
		else if(centerView.getMeasuredWidth() > widthLeft)
		{
			// Changes the child's params until space grows again. The layout request then
			// measures again with the narrowed width.
			if(centerViewOriginalWidth == null)
				centerViewOriginalWidth = centerParams.width;
			centerParams.width = widthLeft;
			requestLayout();
		}
	}

	/**
	 * Will apply a drawable to the view, given its type.
	 * @param view The view to apply the drawable to
	 * @param drawable The drawable to apply
	 */
	protected void applyDrawable(View view, Drawable drawable)
	{
		// A view that is neither an ImageView nor a TextView, including null, is left unchanged.
		if(view instanceof ImageView)
			((ImageView) view).setImageDrawable(drawable);
		else if(view instanceof TextView)
		{
			TextView textView = (TextView) view;
			// The drawable goes on the end side for forward and the start side for back. The other
			// compound drawables are cleared.
			if(view == getForwardView())
				textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
			else if(view == getBackView())
				textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
		}
	}

	/**
	 * Will apply a string to a navigation button, replacing the button if its type does not fit the text
	 * @param child The view to apply it to
	 * @param string The string to apply
	 */
	protected void applyText(View child, String string)
	{
		boolean childIsTextView = child instanceof TextView;
		boolean childHasText = !TextUtils.isEmpty(string);

		// childHasText && !childIsTextView : text needs a TextView
		// !childHasText && childIsTextView : no text, so no TextView
		boolean replaceChild = (childHasText && !childIsTextView) || (!childHasText && childIsTextView);
		// A null child, meaning no button yet, is skipped.
		if(child != null)
		{
			if(replaceChild)
			{
				// The replacement keeps the visibility of the button it replaces.
				int visibility = child.getVisibility();
				removeView(child);
				// Slot references still point to the removed child until the next
				// validateChildren, so these comparisons still identify it.
				if(child == getForwardView())
				{
					// Stored before createForwardView, which picks Button or ImageButton from this
					// text.
					forwardButtonText = string;

					child = createForwardView();
					// addView runs configureChild, which applies the stored drawable, colour and
					// padding to the new view.
					addView(child, forwardLayoutParams);
				}
				else if(child == getBackView())
				{
					backButtonText = string;

					child = createBackView();
					addView(child, backLayoutParams);
				}
				child.setVisibility(visibility);
			}
			// child now refers to the replacement when one was made.
			if(child instanceof TextView)
				((TextView) child).setText(string);
		}
	}

	/**
	 * Will apply a foreground color to the given view. Does nothing if the view is not an ImageView or a TextView
	 * @param view The view
	 * @param color The color
	 */
	protected void applyForegroundColor(View view, int color)
	{
		// The colour becomes a single-state tint list.
		if(view instanceof ImageView)
			((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
		else if(view instanceof TextView)
		{
			TextView textView = (TextView) view;
			Drawable[] drawables = textView.getCompoundDrawablesRelative();
			Drawable drawable = null;

			textView.setTextColor(color);
			// Tints only the compound drawable on this button's side.
			if(view == getForwardView())
				drawable = drawables[2];
			else if(view == getBackView())
				drawable = drawables[0];

			// In case no drawable was assigned
			if(drawable != null)
				drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Will apply proper padding to any given View
	 * @param view The View to pad
	 * @param padding The padding to apply
	 */
	protected void applyPadding(View view, int padding)
	{
		// The same value on all four sides. Relative padding lets start and end follow layout
		// direction.
		if(view != null)
			view.setPaddingRelative(padding, padding, padding, padding);
	}

	/**
	 * Computes the visibility of the forward button
	 * @param adapterCount The total ViewPager adapter count
	 * @param position The currently selected adapter position
	 * @return the visibility of the forward button
	 */
	protected int getForwardVisibility(int adapterCount, int position)
	{
		// With 3 pages, hidden at position 2 and shown at 0 and 1. With 0 or 1 page it is always
		// hidden.
		return adapterCount < 2 || position == adapterCount - 1 ? View.INVISIBLE : View.VISIBLE;
	}

	/**
	 * Computes the visibility of the back button
	 * @param adapterCount The total ViewPager adapter count
	 * @param position The currently selected adapter position
	 * @return the visibility of the back button
	 */
	protected int getBackVisibility(int adapterCount, int position)
	{
		// With 3 pages, hidden at position 0 and shown at 1 and 2. With 0 or 1 page it is always
		// hidden.
		return adapterCount < 2 || position == 0 ? View.INVISIBLE : View.VISIBLE;
	}
}
