package com.galvano.platform.iaa.model

/**
 * The reward that a watched ad gives: the item's id and how many.
 */
data class JoypleRewardItem(val itemId: String, val count: Int)
