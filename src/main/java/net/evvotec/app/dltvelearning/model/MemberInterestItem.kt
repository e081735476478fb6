/*
 * Selectable interest entry whose fields all default, allowing no-argument construction.
 */
package net.evvotec.app.dltvelearning.model

data class MemberInterestItem(
        var title: String = "",
        var selected: Boolean = false,
        var interestType: Int? = 0
)
