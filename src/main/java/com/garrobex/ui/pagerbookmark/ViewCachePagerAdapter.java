package com.garrobex.ui.pagerbookmark;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * PagerAdapter that keeps the position and View of each item by the item's key.
 **/
public abstract class ViewCachePagerAdapter extends PagerAdapter implements ViewPager.OnAdapterChangeListener, ViewPager.OnPageChangeListener
{

	// Provide ViewComponents by position to allow for identification of items
	protected final Map<Object, Pair<Integer, View>> itemViews = new HashMap<>();
	/**
	 * Set by the first startUpdate that comes from a ViewPager.
	 */
	protected ViewPager viewPager;

	// If this is set, it is passed to finishRemoval() upon IDLE scroll state, then cleared
	protected Integer pendingPosition;

	/**
	 * Create a new instance of the view for a page.
	 * @param container the containing View in which the page will be shown
	 * @param position the page position to be instantiated
	 * @return returns the View of the item
	 */
	public abstract View createItemView(ViewGroup container, int position);

	/**
	 * Returns the unique key (not a View) for the item at position.
	 * @param position the position of the item
	 * @return returns an Object representing the item
	 */
	public abstract Object getItemKey(int position);

	/**
	 * Called once scrolling is idle to finish a pending removal.
	 * @param position the pending position.
	 * */
	public abstract void finishRemoval(int position);

	@Override
	public boolean isViewFromObject(View view, Object key)
	{
		// Keys are the objects instantiateItem returns. A key matches only the view cached for it.
		if(itemViews.containsKey(key))
			return itemViews.get(key).second == view;
		return false;
	}

	@Override
	public void startUpdate(ViewGroup container)
	{
		super.startUpdate(container);

		// Listeners are registered once, since viewPager stays set afterwards.
		if(viewPager == null && container instanceof ViewPager)
		{
			viewPager = (ViewPager) container;
			viewPager.addOnAdapterChangeListener(this);
			viewPager.addOnPageChangeListener(this);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View v = createItemView(container, position);
		// createItemView may return a view already in container. Adding it again would throw,
		// because a view can have only one parent.
		if(v.getParent() != container)
		{
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			container.addView(v, lp);
		}

		Object key = getItemKey(position);
		// A duplicate key replaces the earlier entry.
		itemViews.put(key, Pair.create(position, v));

		return key;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// object must be a key still held in itemViews.
		container.removeView(itemViews.get(object).second);
		itemViews.remove(object);
	}

	@Override
	public int getItemPosition(Object object)
	{
		int childCount = getCount();
		Integer currentPosition = null;
		for(int i = 0; i < childCount; ++i)
		{
			if(getItemKey(i).equals(object))
			{
				currentPosition = i;
				break;
			}
		}

		// A key no longer in the data makes the ViewPager destroy its page.
		if(currentPosition == null)
			return POSITION_NONE;

		Pair<Integer, View> oldPositionPair = itemViews.get(object);
		int oldPosition = oldPositionPair.first;
		if(currentPosition == oldPosition)
			return POSITION_UNCHANGED;

		// Records the new position; for example, a key cached at 3 and now at 2 is stored as 2.
		// The next call then reports it unchanged.
		itemViews.put(object, Pair.create(currentPosition, oldPositionPair.second));
		return currentPosition;
	}

	@Override
	public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter)
	{
		// Drops the listeners once this adapter leaves its pager.
		if(viewPager == this.viewPager && oldAdapter == this && newAdapter != this)
		{
			this.viewPager.removeOnAdapterChangeListener(this);
			this.viewPager.removeOnPageChangeListener(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// A pending removal waits until scrolling stops. finishRemoval runs once, then
		// notifyDataSetChanged makes the pager query getItemPosition again.
		if(state == ViewPager.SCROLL_STATE_IDLE)
		{
			if(pendingPosition != null)
			{
				finishRemoval(pendingPosition);
				pendingPosition = null;
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPageSelected(int position)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}
}
