/*
 * Holds one channel entry's display, stream, request-header and DRM settings as strings; being
 * Serializable, instances can be passed through Java serialization.
 */
package com.dorridex.tv

import java.io.Serializable

/**
 * The four last fields default to empty, so callers may omit them; temporada nests further
 * channels inside a single entry.
 */
data class Channel(
    val ico: String,
    val iconoHorizontal: String,
    val iconpng: String,
    val info: String,
    val descripcion: String,
    val name: String,
    val uri: String,
    val web: String,
    val tipo: String,
    val cookie: String,
    val xauth: String,
    val agente: String,
    val headers: String,
    val check: String,
    val cdn_url: String,
    val device_uuid: String,
    val token_now: String,
    val location_url: String,
    val mgm: String,
    val drm_scheme: String = "",
    val drm_license_url: String = "",
    val prot: String = "",
    val temporada: List<Channel> = emptyList()
) : Serializable
