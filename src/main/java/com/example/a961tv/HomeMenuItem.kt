/*
 * Text and menu type for one home card; the type picks the card's icon.
 */
package com.example.a961tv

data class HomeMenuItem(
    val title: String,
    val subtitle: String,
    val type: MenuType
)
