/*
 * Lets an editor part ask its editor to check all parts.
 */
package ch.abacus.abaclient.clientmanager.dialogs.elementeditor;

public interface FormValidator {
  boolean validateAllEditorParts();
}
