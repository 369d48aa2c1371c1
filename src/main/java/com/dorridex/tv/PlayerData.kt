/*
 * Keeps a single process-wide channel list. setChannels refills the same list object, so any held
 * reference sees the new contents.
 */
package com.dorridex.tv

object PlayerData {

    var channelList: MutableList<Channel> = ArrayList()

    fun setChannels(newList: List<Channel>) {
        channelList.clear()
        System.gc()
        channelList.addAll(newList)
    }

    fun clear() {
        channelList.clear()
        System.gc()
    }

}
