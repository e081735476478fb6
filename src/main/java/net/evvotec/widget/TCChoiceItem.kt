/*
 * Holds one selectable entry: a display title and its value.
 */
package net.evvotec.widget

data class TCChoiceItem(
        var title: String = "",
        var vale: String = ""
)
