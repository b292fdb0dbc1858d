/*
 * Notifies a set of observers that the tile data model was reset. Observers can be added or
 * removed at once, or queued to be added or removed at the end of the next dispatchReset. Queued
 * changes leave mObservers untouched while it is being iterated.
 */
package ch.abacus.abaclient.clientmanager.tile.observer;

import ch.abacus.java.New;

import java.util.Set;

public class ModelChangeEventDispatcher {
    private final Set<TileDataModelObserverInterface> mObservers;
    /**
     * Pending changes, held until the next dispatchReset ends.
     */
    private final Set<TileDataModelObserverInterface> mObserverToAdd;
    private final Set<TileDataModelObserverInterface> mObserverToRemove;

    public ModelChangeEventDispatcher() {
        mObservers = New.hashSet();
        mObserverToAdd = New.hashSet();
        mObserverToRemove = New.hashSet();
    }

    public void addObserver(final TileDataModelObserverInterface observer) {
        mObservers.add(observer);
    }

    public void removeObserver(final TileDataModelObserverInterface observer) {
        mObservers.remove(observer);
    }

    /**
     * Can be called from within modelReset, because it only adds to the pending set.
     */
    public void addObserverLater(final TileDataModelObserverInterface observer) {
        mObserverToAdd.add(observer);
    }

    public void removeObserverLater(final TileDataModelObserverInterface observer) {
        mObserverToRemove.add(observer);
    }

    public void dispatchReset() {
        for (final TileDataModelObserverInterface observerInterface : mObservers) {
            observerInterface.modelReset();
        }
        // apply the deferred additions and removals once dispatching is done
        mObservers.addAll(mObserverToAdd);
        // Removals run after additions, so an observer queued for both ends up absent.
        mObservers.removeAll(mObserverToRemove);
        // Clearing the pending sets makes each queued change apply only once.
        mObserverToAdd.clear();
        mObserverToRemove.clear();
    }
}
