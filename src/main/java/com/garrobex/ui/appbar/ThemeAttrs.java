package com.garrobex.ui.appbar;

/**
 * Theme attributes the app bar reads: aliases of R.attr.
 */
final class ThemeAttrs {

    private ThemeAttrs() {
    }

    static final class Attrs {
        static final int toolbarStyle = R.attr.toolbarStyle;
        static final int appbar_style = R.attr.appbar_style;
    }
}
