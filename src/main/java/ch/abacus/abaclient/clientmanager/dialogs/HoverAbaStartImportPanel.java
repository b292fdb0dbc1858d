/*
 * Lets the user pick an ABAstart cfg file and import tiles from it, with progress shown in a
 * read-only log area. The constructor builds the layout first, then syncs the path label and the
 * import button to mStartConfigFile, then writes a waiting line. Choosing a file replaces
 * mStartConfigFile and refreshes the label and the button state. Import hands the file and
 * writeLog, as the message callback, to the tile view's controller.
 */
package ch.abacus.abaclient.clientmanager.dialogs;

import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.view.ElementFactory;
import ch.abacus.lib.swing.util.VerticalFlowLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

public class HoverAbaStartImportPanel extends HoverAbstractPanel {

  /** Anzeige der aktuell gesetzten Konfigurationsdatei */
  private JLabel mPathLabel;

  private JButton mImportButton;

  @Nullable
  private File mStartConfigFile = ManagerFileManager.abastartCFGFile();

  private JTextArea mLogArea;

  private static final Logger LOG = Logger.getLogger(HoverAbaStartImportPanel.class.getSimpleName());

  /**
   * Konstruktor für den Import der ABAstart-Konfiguration
   * 
   * @param tileView Parent TileView
   */
  public HoverAbaStartImportPanel(TileView tileView) {
    super(tileView);
    setMinimumSize(new Dimension(800, 400));
    setPreferredSize(new Dimension(800, 400));

    // This must run before updatePathElements and writeLog, because those use mPathLabel,
    // mImportButton and mLogArea, which are created here.
    initLayout();
    updatePathElements();
    writeLog("--- waiting for import ---");
  }

  @Override
  public void setFocusToElementInPanel() {
    // does nothing
  }

  /**
   * Appends the platform line separator so each message gets its own line in the text area, and
   * mirrors the message to the logger at INFO.
   */
  public void writeLog(String line) {
    mLogArea.append(line + System.lineSeparator());
    LOG.log(Level.INFO, line);
  }

  private void importAbaStartTiles() {
    // Only null is checked here; existence is enforced by the import button being disabled when
    // the file was missing at the last update.
    if (mStartConfigFile != null) {
      mTileView.tileController().importAbaStartTiles(mStartConfigFile, this::writeLog);
    }
  }

  /**
   * Initialisiserung des Grundlayout
   */
  private void initLayout() {
    setLayout(new VerticalFlowLayout());
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    addComponent(ElementFactory.createTitleLabel(NlsMap.getNlsText("ABASTART_IMPORT")));
    mPathLabel = ElementFactory.createTextLabel(createPathText());
    addComponent(mPathLabel);
    JButton selectPathButton = createButton(NlsMap.getNlsText("DATEIAUSWAHL"), e -> selectFile());
    addComponent(selectPathButton);

    mImportButton = createButton(NlsMap.getNlsText("IMPORTIEREN"), e -> importAbaStartTiles());
    addComponent(mImportButton);

    mLogArea = new JTextArea();
    mLogArea.setEditable(false);

    addComponent(createScrollPane(mLogArea));

    JButton closeButton = createButton(NlsMap.getNlsText("SCHLIESSEN"), e -> closeHoverPanel());

    // The close button gets its own right-aligned row, unlike the left-aligned rows built by
    // addComponent.
    JPanel result = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    result.add(closeButton);
    add(result);
  }

  private JButton createButton(String text, ActionListener actionListener) {
    JButton btn = new JButton(text);
    btn.setPreferredSize(new Dimension(140, 24));
    btn.addActionListener(actionListener);
    return btn;
  }

  /**
   * Puts each component in its own left-aligned row panel before adding it to the vertical layout.
   */
  private void addComponent(Component component) {
    JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT));
    result.add(component);
    add(result);
  }

  private String createPathText() {
    if (mStartConfigFile != null && mStartConfigFile.exists()) {
      return mStartConfigFile.toString();
    }
    return NlsMap.getNlsText("DATEI_AUSWAEHLEN");
  }

  private void selectFile() {

    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setFileFilter(new FileFilter() {

      @Override
      public boolean accept(File f) {
        if (f != null && f.exists()) {
          // Directories pass so the user can navigate. Files pass only if the path ends in
          // lowercase ".cfg", so "ABASTART.CFG" is hidden.
          return (!f.isFile() || (f.isFile() && f.getPath().endsWith(".cfg")));
        }
        return false;
      }

      @Override
      public String getDescription() {
        return "cfg";
      }
    });
    fileChooser.setMultiSelectionEnabled(false);

    // Cancelling the dialog keeps the previous file and label unchanged.
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      mStartConfigFile = fileChooser.getSelectedFile();
      updatePathElements();
    }
  }

  private void updatePathElements() {
    mPathLabel.setText(createPathText());
    // Import is enabled only for a file that exists now, so a selected path that has since
    // disappeared disables it.
    mImportButton.setEnabled(mStartConfigFile != null && mStartConfigFile.exists());
  }

  private JScrollPane createScrollPane(JTextArea textArea) {
    JScrollPane scrollPane = new JScrollPane(textArea);
    scrollPane.setPreferredSize(new Dimension(770, 210));
    return scrollPane;
  }
}
