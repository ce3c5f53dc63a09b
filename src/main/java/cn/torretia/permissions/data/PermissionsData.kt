package cn.torretia.permissions.data

import java.io.Serializable

/**
 * What PermissionsManager hands to PermissionsActivity for one request.
 */
data class PermissionsData(
    val description: String,
    val permissionsList: MutableList<String>,
    val separateShowDialog: Boolean,
    val isPrepositionShowDialog: Boolean,
    val isRefuseShowDialog: Boolean
) : Serializable
