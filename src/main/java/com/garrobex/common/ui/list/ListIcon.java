package com.garrobex.common.ui.list;

/**
 * An icon shown beside an entry of a list, such as a sort option.
 */
public interface ListIcon {
}
