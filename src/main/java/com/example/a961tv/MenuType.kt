/*
 * Lists the kinds of home menu entry; MainFragment maps each one to a screen.
 */
package com.example.a961tv

enum class MenuType {

    LIVE,
    MOVIES,
    SERIES
}
