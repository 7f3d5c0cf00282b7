/*
 * Describes an offered update and the terms it must be taken on, as held in
 * MainActivity.updateInfo.
 */
package update

data class UpdateInfo(
    val available: Boolean,
    val force: Boolean,
    val versionName: String,
    val changelog: String,
    val bazaarUrl: String,
    val bazaarOnly: Boolean,
)
