/*
 * Holds a serializable movie record with nullable, mutable text fields. The fixed serialVersionUID
 * keeps stored forms readable after the class changes. toString leaves out description and studio.
 */
package com.example.a961tv

import java.io.Serializable

data class Movie(
    var id: Long = 0,
    var title: String? = null,
    var description: String? = null,
    var backgroundImageUrl: String? = null,
    var cardImageUrl: String? = null,
    var videoUrl: String? = null,
    var studio: String? = null
) : Serializable {
    companion object {
        const val serialVersionUID = 727566175075960653L
    }

    override fun toString(): String {
        return "Movie{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", backgroundImageUrl='" + backgroundImageUrl + '\'' +
                ", cardImageUrl='" + cardImageUrl + '\'' +
                '}'
    }
}
