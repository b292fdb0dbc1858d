/*
 * Callback that ModelChangeEventDispatcher invokes on each registered observer when dispatching a
 * reset.
 */
package ch.abacus.abaclient.clientmanager.tile.observer;

public interface TileDataModelObserverInterface {
    void modelReset();
}
