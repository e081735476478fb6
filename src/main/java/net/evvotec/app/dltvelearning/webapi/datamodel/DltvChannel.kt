/*
 * Plain channel holder without Gson annotations, where every field, including channel_active, is a
 * nullable string.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

data class DltvChannel(
    var channel_id: String?,
    var channel_name: String?,
    var channel_name_for: String?,
    var channel_logo_path: String?,
    var channel_url: String?,
    var channel_stream_url: String?,
    var channel_active: String?
)
