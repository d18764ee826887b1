package com.syvonex.player.sdk

/**
 * User type which can be used for analytics.
 * @property analyticValue Analytics representation of this type.
 */
enum class UserType(val analyticValue: String) {
    /**
     * Constant names are parcelled and restored by valueOf, so renaming one breaks reading older
     * parcels.
     */
    PPV("PPV"),
    Subscription("Subscription"),
    Free("Free"),
    Member("Member")
}
