package com.garrobex.common.content;

/**
 * The content shown for the profile(s) a list covers, filtered by criteria.
 */
public interface ProfileSource extends ContentLoader {
}
