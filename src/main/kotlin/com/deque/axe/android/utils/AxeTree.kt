package com.deque.axe.android.utils

/**
 * A tree that can be walked depth first, parent before children.
 */
interface AxeTree<T : AxeTree<T>> {
    val treeChildren: Iterable<T>
    val treeNode: T
    val nodeId: String

    /**
     * Calls [callback] for this node and then for every descendant.
     */
    fun forEachRecursive(callback: (T) -> Any?) {
        walk(treeNode, callback)
    }

    private fun walk(node: T, callback: (T) -> Any?) {
        callback(node)
        for (child in node.treeChildren) {
            walk(child, callback)
        }
    }

    enum class CallBackResponse { CONTINUE }
}
