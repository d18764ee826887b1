package com.syvonex.player.sdk

/**
 * Content type for watching or playing.
 * @property analyticValue Analytics representation of this type.
 */
enum class EntityType(val analyticValue: String) {
    /**
     * analyticValue is the text reported to analytics. Renaming a constant leaves it unchanged.
     */
    EventHD("Event HD"),
    EventPano("Event Pano"),
    Clip("Clip"),
    PlayerHighlight("Player highlight"),
    GameHighlight("Game highlight"),
    TagBasedHighlight("Tag based highlight"),
    ClipBasedHighlight("Clip based highlight")
}
