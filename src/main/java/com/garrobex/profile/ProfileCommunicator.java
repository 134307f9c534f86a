package com.garrobex.profile;

/**
 * Told when communication with the other profile is switched on (1) or off (2).
 */
public interface ProfileCommunicator {

    void communicationChanged(int state, Object identity);
}
