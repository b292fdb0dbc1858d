package ch.abacus.abaclient.clientmanager.dialogs.elementeditor;

import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * HeaderPart in Editor für Link bzw. Gruppe.
 */
class EditorHeader extends JPanel {
  private final JLabel mLabel;

  /**
   * Constructor
   *
   * @param text Initial Header text
   */
  EditorHeader(String text) {
    this.setLayout(new BorderLayout());
    mLabel = new JLabel(text);
    mLabel.setFont(ThemeManager.DIALOG_TITLE_FONT);
    mLabel.setForeground(ThemeManager.DIALOG_TITLE_COLOR);
    this.add(mLabel, BorderLayout.WEST);
  }

  /**
   * Sets header text
   */
  public void setText(String value) {
    SwingUtilities.invokeLater(() -> mLabel.setText(value));
  }
}
