package com.garrobex.pim.appbar;

import android.text.TextUtils;
import android.widget.TextView;

import com.garrobex.ui.appbar.ToolbarHelper;

/**
 * A helper factory that produces title and subtitle controls that are restricted to single
 * lines.
 */
public class SingleLineTextFactory extends ToolbarHelper {
    /**
     * Constructs a single line text factory with the specified host view.
     * @param appBarView app bar view
     */
    public SingleLineTextFactory(com.garrobex.ui.appbar.AppBarView appBarView) {
        super(appBarView);
    }

    @Override
    protected TextView createTitleView() {
        TextView theTitle = super.createTitleView();
        // The title is capped at one line, and overlong text is ellipsized at the end.
        theTitle.setMaxLines(1);
        theTitle.setEllipsize(TextUtils.TruncateAt.END);

        return theTitle;
    }

    @Override
    protected TextView createSubtitleView() {
        TextView theSubtitle = super.createSubtitleView();
        // The subtitle gets the same rule: one line, ellipsized at the end.
        theSubtitle.setMaxLines(1);
        theSubtitle.setEllipsize(TextUtils.TruncateAt.END);

        return theSubtitle;
    }
}
