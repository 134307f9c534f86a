package com.garrobex.common.ui.delegate;

/**
 * An interface used to indicate a delegate type.
 */
public interface Delegate {
}
