package com.deque.axe.android.utils

/**
 * A tree that can be walked depth first, parent before children.
 */
interface AxeTree<T : AxeTree<T>> {
    val treeChildren: Iterable<T>
    val treeNode: T
    val nodeId: String

    /**
     * Calls [callback] for this node and then for every descendant. A callback answering
     * [CallBackResponse.SKIP_CHILDREN] leaves that node's children out; [CallBackResponse.STOP]
     * ends the walk. Any other answer continues.
     */
    fun forEachRecursive(callback: (T) -> Any?) {
        walk(treeNode, callback)
    }

    private fun walk(node: T, callback: (T) -> Any?): Boolean {
        when (callback(node)) {
            CallBackResponse.STOP -> return false
            CallBackResponse.SKIP_CHILDREN -> return true
            else -> {}
        }
        for (child in node.treeChildren) {
            if (!walk(child, callback)) return false
        }
        return true
    }

    enum class CallBackResponse { CONTINUE, SKIP_CHILDREN, STOP }
}
