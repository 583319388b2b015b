package com.galvano.platform.iaa.max

/** The joyple unit ids whose MAX ad is loaded and not yet released. */
object MaxUtils {
    private val _loadedJoypleUnitIds = HashSet<String>()

    fun addLoadJoypleUnitId(joypleUnitId: String) {
        _loadedJoypleUnitIds.add(joypleUnitId)
    }

    fun isSameJoypleUnitIdLoaded(joypleUnitId: String): Boolean = _loadedJoypleUnitIds.contains(joypleUnitId)

    fun removeLoadJoypleUnitId(joypleUnitId: String) {
        _loadedJoypleUnitIds.remove(joypleUnitId)
    }
}
