/*
 * Builds a non-modal dialog for one program link, with the link's host as the title, a server icon
 * on the left, a form with the server version and patch date, and an Ok button at the bottom. All
 * values are read once from the LinkTileData in the constructor. A missing value shows the
 * localized "UNBEKANNT" text instead. Ok or Esc disposes the dialog.
 */
package ch.abacus.abaclient.clientmanager.dialogs;

import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.abaclient.lib.tree.ServerInfo;
import ch.abacus.java.Version;
import ch.abacus.lib.swing.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.time.format.DateTimeFormatter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/** Dieser Dialog zeigt alle Informationen einer Server Konfiguration (Programm -Link) als Form. */
public class DlgServerInfomation extends JDialog {

  /**
   * @param relativeTo der Dialog wir zur Komponente zentriert
   * @param linkTileData die Daten des Links aus dem Kache für welchen Informationen angezeigt werden sollen
   */
    public DlgServerInfomation(Component relativeTo, LinkTileData linkTileData) {
        
        setTitle( linkTileData.URI().getHost());
        setModal(false);
        setLocationRelativeTo(relativeTo);
        
        Dimension size = new Dimension(300, 150);
        setMinimumSize(size);
        setPreferredSize(size);

        getContentPane().add(new JLabel(ManagerFileManager.serverIcon() ), BorderLayout.WEST );
        
        
        // Daten Holen
        final Version serverVer = linkTileData.serverVersion();
        // A null version falls back to the localized unknown text rather than printing "null".
        final String serverVersion = serverVer != null ? serverVer.toString() : NlsMap.getNlsText("UNBEKANNT"); 
        

        // The pattern gives a two-digit day and month and a four-digit year, separated by dots.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        final ServerInfo serverInfo = linkTileData.serverInfo();
        // Both serverInfo and its patchDate must be non-null before formatting. Either null yields
        // the localized unknown text.
        final String patchDatum = serverInfo != null && serverInfo.patchDate() != null ? formatter.format( serverInfo.patchDate() ) : NlsMap.getNlsText("UNBEKANNT");

        // Form Aufbauen
        JPanel centerPanel = new JPanel(new VerticalFlowLayout());
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        // The empty 10-pixel border sits on the root pane, so it insets the icon, the form and the
        // button row alike.
        getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // This label is a fixed string, while the patch date label below is looked up through
        // NlsMap.
        this.addInfo(centerPanel, "Version :", serverVersion);
        this.addInfo(centerPanel, NlsMap.getNlsText("PATCH_DATUM") + ":", patchDatum);
        
        //Wenn Esc gedrueckt wird, dann soll der Dialog geschlossen werden
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // --- Unteres Panel ---/
        JPanel pnlSouth = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // On a JDialog, add goes to the content pane, so this panel shares the BorderLayout that
        // holds the icon (WEST) and the form (CENTER).
        add(pnlSouth, BorderLayout.SOUTH);
        pnlSouth.add( this.createOkButton() );
        
    }
    
    /**
     * Each row is its own BorderLayout panel, so the title takes the remaining width and the value
     * is pinned to the right edge. The 8-pixel top border spaces the rows that VerticalFlowLayout
     * stacks in the center panel.
     */
    private void addInfo(JPanel centerPanel, String title, String value) {
        JPanel info = new JPanel();
        info.setLayout(new BorderLayout());
        info.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        centerPanel.add( info );
        info.add(new JLabel(title), BorderLayout.CENTER);
        info.add(new JLabel(value), BorderLayout.EAST);
    }

    /**
     * Closes the dialog the same way the Esc binding does.
     */
    private JButton createOkButton() {
        final JButton okButton = new JButton();
        okButton.setText("Ok");
        okButton.addActionListener(ae -> dispose());
        return okButton;
    }
    

}
