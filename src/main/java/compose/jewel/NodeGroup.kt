/*
 * Pairs a run of jsoup nodes with a flag that marks whether the run is a block.
 */
package compose.jewel

import org.jsoup.nodes.Node

class NodeGroup(
    val isBlock: Boolean,
    val nodes: List<Node>,
)
