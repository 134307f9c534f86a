package com.garrobex.pim.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A toolbar delegate that creates the PIM styled app bar view.
 */
public class AppBarContainer extends com.garrobex.ui.appbar.ToolbarDelegate {
    @Override
    protected com.garrobex.ui.appbar.AppBarView createAppBarView(Context context, AttributeSet attrs,
                                                                   int defStyleAttr, int defStyleRes) {
        // Hands off to createPIMAppBarView, which is typed to return the PIM AppBarView, so
        // subclasses override that method instead.
        return createPIMAppBarView(context, attrs, defStyleAttr, defStyleRes);
    }

    public AppBarContainer(ViewGroup host, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(host, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The host, style attribute and style resource passed to the delegate reach here unchanged.
     */
    protected AppBarView createPIMAppBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new AppBarView(context, attrs, defStyleAttr, defStyleRes);
    }
}
