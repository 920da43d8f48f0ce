/*
 * Mutable holder of four optional text fields, each null until assigned.
 */
package com.fenvivel.cityevents.models

class Country() {
    var code: String? = null
    var hint: String? = null
    var longName: String? = null
    var shortName: String? = null
}
