/*
 * Groups mutable lookup tables keyed by string view ids: child to parent, parent to child id set,
 * view to subtree root, plus subtree root sets.
 */
package com.deque.axe.android.state

data class HiddenBranchState(
  val axeViewIdToParentId: HashMap<String, String>      = hashMapOf(),
  val parentIdToChildViewIds: HashMap<String, HashSet<String>>     = hashMapOf(),
  val subtreeRoots: HashSet<String>                     = hashSetOf(),
  val testedTrimmedSubtreeRoots: HashMap<String, Boolean> = hashMapOf(),
  val axeViewIdToSubtreeRoot: HashMap<String, String>   = hashMapOf(),
)
