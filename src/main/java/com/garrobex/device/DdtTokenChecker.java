/*
 * Decides whether the DDT feature may run by asking the "TokenService" binder for the "ddt.tkn"
 * token, deriving a user role from its payload and testing that role against a caller-supplied
 * bitmask. isDdtPermitted is the entry point, and it rewrites the static fields ddtToken, userRole
 * and userRoleName as it goes, so they keep the result of the last check. A denied role is turned
 * into a grant on a device reported as insecure, and any grant is withdrawn when diagnostics are
 * disabled. isSfilabBuild caches its build-flavour test in sfilabState.
 */
package com.garrobex.device;

import android.os.ServiceManager;
import android.util.Log;

import com.garrobex.tokenservice.ITokenService;

public class DdtTokenChecker {
    private static final String TAG = "com.garrobex.h.c";
    /**
     * Label kept until a check rewrites it, e.g. "DDT_Carrier_Tester" for role 1 or
     * "DDT_NO_TOKEN_INSECURE".
     */
    private static String ddtToken = "NO_DDT_TOKEN";
    private static int userRole = 4;
    private static String userRoleName = "Acme";
    /**
     * Cache for isSfilabBuild: -1 means not yet computed, 1 means the flavour matched and 0 means
     * it did not.
     */
    private static int sfilabState = -1;

    private DdtTokenChecker() {
    }

    /**
     * Checks if DDT feature is permitted for the user role.
     *
     * @param permittedRoles a bitmask of permitted user roles.
     * @return true if DDT is permitted for current user role.
     */
    public static boolean isDdtPermitted(int permittedRoles) {
        boolean isPermitted = false;
        boolean isTokenPresent = false;
        String tokenPayload = null;

        // A Throwable here is logged and swallowed; if getTokenPayload throws after the presence
        // check, isTokenPresent stays true with a null payload, so the method returns false below.
        try {
            ITokenService service =
                    ITokenService.Stub.asInterface(ServiceManager.getService("TokenService"));
            isTokenPresent = (service.isTokenPresent("ddt.tkn") == 1);

            if (isTokenPresent) {
                tokenPayload = service.getTokenPayload("ddt.tkn");
            }
        } catch (Throwable e) {
            Log.w(TAG, "isTokenPresent error: " + e.getMessage());
        }

        if (!isTokenPresent) {
            Log.d(TAG, "ddt token is absent");
        }

        if (isTokenPresent) {
            if (tokenPayload == null) {
                Log.e(TAG, "Token payload empty. Unable to determine user role.");
                // Returns before the insecure-device override, so a token without a payload is
                // denied even on an insecure device.
                return false;
            }

            Log.d(TAG, "Token payload: " + tokenPayload);
            userRole = parseUserRole(tokenPayload);
            // Spaces become underscores, e.g. role 3 gives "External Beta Tester", then
            // "DDT_External_Beta_Tester".
            ddtToken = "DDT_" + getRoleName(userRole).replace(" ", "_");

            isPermitted = isRolePermitted(permittedRoles, userRole);
        }

        // Covers both an absent token and a role outside the mask, and records role 0 for the
        // granted access.
        if (!isPermitted && isDdtBypassedOnInsecureDevice()) {
            userRole = 0;
            isPermitted = true;
        }

        // Runs last so a disabled diagnostics property vetoes grants from both the token path and
        // the insecure-device path.
        if (isPermitted && !SystemProps.isDiagnosticsEnabled()) {
            isPermitted = false;
        }

        return isPermitted;
    }

    private static boolean isDdtBypassedOnInsecureDevice() {
        if (!SystemProps.isDeviceSecure()) {
            Log.d(TAG, "ddt token check ignored on insecure device");
            ddtToken = "DDT_NO_TOKEN_INSECURE";

            return true;
        }

        return false;
    }

    private static boolean isRolePermitted(int permittedRoles, int userRole) {
        // A zero mask permits every role, including 4 and unknown values that the switch below
        // would reject.
        if (permittedRoles == 0) {
            Log.d(TAG, "DDT Feature permitted for user role " + getRoleName(userRole));

            return true;
        }
        int bitmaskMappedRole;

        // Map the user role to its bit in the permitted roles mask.
        switch (userRole) {
            // Role 0 maps to bit 1, role 3 to bit 2 and role 1 to bit 4; e.g. mask 6 permits roles
            // 3 and 1 but not 0.
            case 3:
                bitmaskMappedRole = 2;
                break;

            case 1:
                bitmaskMappedRole = 4;
                break;

            case 0:
                bitmaskMappedRole = 1;
                break;

            default:
                Log.e(TAG, "isUserRoleSupported() failed due to invalid role");
                return false;
        }

        boolean isPermitted = ((permittedRoles & bitmaskMappedRole) == bitmaskMappedRole);
        Log.d(TAG,
                "DDT feature permitted for user role " + getRoleName(userRole) +
                        (isPermitted ? ": true" : ": false"));

        return isPermitted;
    }

    /**
     * "carrier" is tested before "ext", so a payload holding both yields 1; any other payload
     * yields 0.
     */
    private static int parseUserRole(String tokenPayload) {
        if (tokenPayload.contains("carrier")) {
            userRoleName = getRoleName(1);
            return 1;
        } else if (tokenPayload.contains("ext")) {
            userRoleName = getRoleName(3);
            return 3;
        } else {
            userRoleName = "Acme";
            return 0;
        }
    }

    public static boolean isSfilabBuild() {
        if (sfilabState == -1) {
            String flavor = getBuildFlavor();
            if (flavor != null && flavor.contains("sfilab")) {
                Log.i(TAG, "Special sfilab build found");
                sfilabState = 1;
            } else {
                sfilabState = 0;
            }
        }
        // Only the flavour test is cached; the production flag is read again on every call.
        return (sfilabState == 1 || isProductionFlag());
    }

    private static String getBuildFlavor() {
        String bkey = SystemProps.get("ro.build.flavor");
        if (bkey == null || bkey.isEmpty()) {
            Log.e(TAG, "ro.build.flavor is not available");
        }
        return bkey;
    }

    private static boolean isProductionFlag() {
        return SystemProps.getBoolean("ro.boot.inproductionflag", false);
    }

    /**
     * Returns a readable name for the given user role.
     * @param role the user role.
     * @return the name of the user role.
     */
    public static String getRoleName(int role) {
        switch (role) {
            case 0:
                return "Acme Employee";
            case 4:
                return "End Customer";
            case 1:
                return "Carrier Tester";
            case 3:
                return "External Beta Tester";
            default:
                return "Unknown";
        }
    }
}
