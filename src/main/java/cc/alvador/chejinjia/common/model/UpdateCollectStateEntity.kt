/*
 * Immutable value holding sf and hphm; favoriteTime defaults to empty.
 */
package cc.alvador.chejinjia.common.model

data class UpdateCollectStateEntity(
    val sf: String,
    val hphm: String,
    val favoriteTime: String = ""
)
