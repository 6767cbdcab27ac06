/*
 * Holds masked card details plus an outcome (result flag, error text, error list and code); every
 * field has a default, so it can be built with no arguments.
 */
package com.jalnetro.jalnetro.beans

data class CreditCardBean(
        var maskedNumber: String = "",
        var expDate: String = "",
        var token: String = "",
        var countryOfIssuance: String = "",
        var cardType: String = "",
        var result: Boolean = false,
        var error: String = "",
        var errors: Array<String> = emptyArray(),
        var errorCode: Int = 0,
        )
