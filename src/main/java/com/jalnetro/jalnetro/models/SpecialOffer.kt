/*
 * Immutable record of a special offer's discount percent, offer type and minimum amount.
 */
package com.jalnetro.jalnetro.models

data class SpecialOffer(

        val specialOfferId: Long,
        val discountPercent: Int,
        val offerType: String,
        val offerTypeId: Long,
        val minimumAmount: Int
)
