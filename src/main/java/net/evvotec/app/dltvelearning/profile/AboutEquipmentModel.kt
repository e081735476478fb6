/*
 * Data class with three nullable, mutable strings: about_name, url_image and about_title.
 */
package net.evvotec.app.dltvelearning.profile

data class AboutEquipmentModel (
        var about_name: String?,
        var url_image: String?,
        var about_title: String?
)
