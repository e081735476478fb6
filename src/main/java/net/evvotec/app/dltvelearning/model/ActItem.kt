/*
 * Mutable record whose every field has a default, so it can be created empty and filled in later.
 */
package net.evvotec.app.dltvelearning.model

data class ActItem(
        var key: String = "",
        var title: String = "",
        var desc: String = "",
        var remark: String = "",
        var channel: String = "",
        var rule: Int = 0,
        var repeat: Int = 1,
        var rest: String = "min",
        var type: String = "",
        var point: Int = 0,
        var done: Int = 0

)
