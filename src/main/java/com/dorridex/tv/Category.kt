/*
 * Groups channels under a name, with a changeable boolean mode for the group.
 */
package com.dorridex.tv

data class Category(val name: String, var mode: Boolean, val lista: List<Channel>)
