/*
 * Declares an empty class with no members or behavior.
 */
package com.syvonex.playerui

class PlayerEnumSwitchMappings {
}
