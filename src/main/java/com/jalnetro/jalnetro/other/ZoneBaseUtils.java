package com.jalnetro.jalnetro.other;

import com.jalnetro.jalnetro.beans.UserAddressesBean;

/**
 * Zone-based delivery (mode 1) prices by the address's distance; mode 0 prices by postcode.
 */
public class ZoneBaseUtils {

    private static final int ZONE_BASE_DELIVERY_MODE = 1;

    public static boolean isZoneBaseDeliveryMode(int deliveryPriceModeId) {
        return deliveryPriceModeId == ZONE_BASE_DELIVERY_MODE;
    }

    /**
     * The street part of the address, before its first comma, followed by ", " so that the floor
     * can be appended. "Nørrebrogade 10, 2200 København N" gives "Nørrebrogade 10, ".
     */
    public static String createZoneBaseAddress1(UserAddressesBean address) {
        String description = address.getDescription();
        int comma = description.indexOf(',');
        return (comma < 0 ? description : description.substring(0, comma)) + ", ";
    }

    /**
     * The rest of the address after its first comma, trimmed: "2200 København N" for the example
     * above, "" without a comma.
     */
    public static String createZoneBaseAddress2(UserAddressesBean address) {
        String description = address.getDescription();
        int comma = description.indexOf(',');
        return comma < 0 ? "" : description.substring(comma + 1).trim();
    }
}
