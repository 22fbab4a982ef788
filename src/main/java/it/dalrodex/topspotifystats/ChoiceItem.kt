/*
 * Holds one option row's icon resource, title, description and the mode id sent when it is chosen.
 */
package it.dalrodex.topspotifystats

data class ChoiceItem(
    val imageId: Int,
    val title: String,
    val description: String,
    val choiceId: Int
)
