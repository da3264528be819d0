/*
 * Relays RemoteFeedItem news through a Signal that others publish to and handlers subscribe on.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem

class FeedjetManagerImpl : FeedjetManager {
    val currentAppNews = Signal<RemoteFeedItem>()

    override fun subscribe(handler: (RemoteFeedItem) -> Unit) = currentAppNews.subscribe(handler)
}
