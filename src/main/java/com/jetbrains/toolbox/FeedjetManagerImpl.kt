package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import java.nio.file.Path

class FeedjetManagerImpl(private val dataDir: Path = DataDir.path) : FeedjetManager {
    val currentAppNews = Signal<RemoteFeedItem>()

    override fun subscribe(handler: (RemoteFeedItem) -> Unit) = currentAppNews.subscribe(handler)
}
