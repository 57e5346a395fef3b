// Stand-in for NodeMedia's NodePlayerDelegate: receives the player's event codes.
package cn.nodemedia

fun interface NodePlayerDelegate {
    fun onEventCallback(player: NodePlayer, event: Int, msg: String)
}
