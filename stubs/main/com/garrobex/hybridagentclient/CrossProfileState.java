/*
 * Stand-in for the cross-profile agent's client library (another program). The agent links a
 * personal and a work profile; this build has no second profile, so cross-profile stays off.
 */
package com.garrobex.hybridagentclient;

public enum CrossProfileState {
    UNKNOWN,
    ENABLED,
    DISABLED_RECHECK,
    DISABLED
}
