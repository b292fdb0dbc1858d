/*
 * Right-aligned panel with an Ok and a cancel button that passes each click on to a listener the
 * owning editor sets; the editor switches the Ok button on or off through setOkEnable.
 */
package ch.abacus.abaclient.clientmanager.dialogs.elementeditor;

import ch.abacus.abaclient.lib.nls.NlsMap;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel in Editor for Button Ok, Cancel etc.
 */
class EditorBottomButtons extends JPanel {
  private final JButton mOkButton = new JButton("Ok");
  private ActionListener mOkActionListener;
  private ActionListener mCancelActionListener;


  /**
   * Constructor
   */
  EditorBottomButtons() {

    JButton cancelButton = new JButton(NlsMap.getNlsText("ABBRECHEN"));

    setLayout(new FlowLayout(FlowLayout.RIGHT));
    setBorder(null);
    add(mOkButton);
    add(cancelButton);

    // Clicks go through private handlers that read the listener fields at click time, so listeners
    // set after construction still get them; with no listener set, a click does nothing.
    mOkButton.addActionListener(this::okAction);
    cancelButton.addActionListener(this::cancelAction);
  }

  public void setOkActionListener(ActionListener okActionListener) {
    mOkActionListener = okActionListener;
  }

  public void setCancelActionListener(ActionListener cancelActionListener) {
    mCancelActionListener = cancelActionListener;
  }

  /**
   * Called after each validation; a disabled Ok button delivers no click to the Ok listener.
   */
  public void setOkEnable(boolean enable) {
    mOkButton.setEnabled(enable);
  }


  private void cancelAction(ActionEvent e) {
    if (mCancelActionListener != null) {
      mCancelActionListener.actionPerformed(e);
    }
  }

  private void okAction(ActionEvent e) {
    if (mOkActionListener != null) {
      mOkActionListener.actionPerformed(e);
    }
  }
}
