package ch.abacus.abaclient.clientmanager.dialogs.elementeditor;

import javax.swing.JPanel;

/**
 * Jede EditorPart (z.B. Titel, Link, IconChooser etc.) wird durch eine Instanz einer Unterklasse dieser Klasse
 * vertreten.
 */
public abstract class AbstractElementEditorPart extends JPanel {
  /**
   * Set to true by subclasses when the user edits the field; the editor panel reads it to decide
   * whether OK may be enabled.
   */
  protected boolean mDirty = false;
  protected FormValidator mFormValidator;

  public AbstractElementEditorPart(FormValidator formValidator) {
    mFormValidator = formValidator;
  }


  public boolean isDirty() {
    return mDirty;
  }

  /**
   * Called when an editor opens so that OK starts disabled until the user changes something.
   */
  public void resetDirty() {
    mDirty = false;
  }

  /**
   * Return true if the value of the field is good (no format error or illegal characters)
   *
   * @return true/false
   */
  public abstract boolean isInputValid();
}
