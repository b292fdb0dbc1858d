/*
 * Callback that receives each progress or warning message as text.
 */
package ch.abacus.abaclient.clientmanager.tile.abastart;

public interface Logging {
  void log(String message);
}
