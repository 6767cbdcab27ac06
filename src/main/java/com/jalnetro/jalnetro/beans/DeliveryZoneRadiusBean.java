/*
 * Carries a delivery-zone result: an error code plus, in AddressResponse, the price, minimum order
 * amount and distances for the address. There are no setters, so values come only from
 * deserialization, and an absent field stays 0 or null.
 */
package com.jalnetro.jalnetro.beans;

/**
 * The delivery price for an address. errorCode 1000: beyond the farthest zone, 2000: the
 * restaurant has no zones. Distances in km.
 */
public class DeliveryZoneRadiusBean {
    private int errorCode;
    /**
     * Null unless the reply filled it.
     */
    private AddressResponse addressResponse;

    public int getErrorCode() {
        return errorCode;
    }

    public AddressResponse getAddressResponse() {
        return addressResponse;
    }

    public static class AddressResponse {
        private double price;
        private double deliveryMinAmount;
        private double maximumDistance;
        /**
         * A text form of the distance, kept apart from the numeric distance below.
         */
        private String displayDistance;
        private double distance;

        public double getPrice() {
            return price;
        }

        public double getDeliveryMinAmount() {
            return deliveryMinAmount;
        }

        public double getMaximumDistance() {
            return maximumDistance;
        }

        public String getDisplayDistance() {
            return displayDistance;
        }

        public double getDistance() {
            return distance;
        }
    }
}
