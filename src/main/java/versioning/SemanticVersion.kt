/*
 * Version parts and prerelease label, compared by value as a data class.
 */
package versioning

data class SemanticVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val prerelease: String,
)
