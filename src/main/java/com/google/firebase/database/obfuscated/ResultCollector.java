/*
 * Appends the owner's events for each reported subtree and snapshot to a list shared with the
 * caller, then removes that subtree's resolved node from the owner.
 */
package com.google.firebase.database.obfuscated;

import java.util.List;

final class ResultCollector implements SnapshotTree.ResultListener {
   private SyncTree owner;
   private List results;

   ResultCollector(SyncTree tree, List results) {
      this.owner = tree;
      this.results = results;
   }

   @Override
   public final void onResult(TreeNode subtree, Snapshot items) {
      List events = this.owner.listenerContainer.eventsFor(subtree, items);
      // Events accumulate across calls because the caller holds the same list.
      this.results.addAll(events);
      TreeNode node = this.owner.resolveNode(subtree, -9);
      this.owner.removeNode(node);
   }
}
