/*
 * Builds a Swing form whose two check boxes start from the current client settings and are written
 * back only when OK is pressed. OK copies both states into the settings object, asks GlobalBase to
 * persist it, then runs the close callback. Cancel only runs the callback and leaves the settings
 * untouched. The optional update button calls the supplied callback from its action listener, on
 * the event dispatch thread.
 */
package ch.abacus.abaclient.lib.ui;

import ch.abacus.abaclient.lib.GlobalBase;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.settings.AbaClientSettings;
import ch.abacus.abaclient.lib.view.ElementFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.annotation.Nonnull;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Edits the client settings: automatic update and whether self-signed certificates are refused.
 * OK saves them and closes, cancel closes without saving.
 */
public class SettingsPanel extends JPanel {

    private final GlobalBase mGlobalBase;
    private final Runnable mCloseFunction;
    private final JCheckBox mAutoUpdate;
    private final JCheckBox mNotAllowSelfSignCert;

    /**
     * @param globalBase       gives the settings
     * @param closeFunction    closes the surrounding window
     * @param updateFunction   looks for an update
     * @param showUpdateButton true to offer the update button
     */
    public SettingsPanel(@Nonnull GlobalBase globalBase, @Nonnull Runnable closeFunction, @Nonnull Runnable updateFunction, boolean showUpdateButton) {
        mGlobalBase = globalBase;
        mCloseFunction = closeFunction;
        // Read here only to seed the check boxes. okAction fetches the settings again before
        // writing, so this local is not kept.
        final AbaClientSettings settings = globalBase.getAbaClientSettings();

        setLayout(new BorderLayout(0, 10));
        ElementFactory.addEmptyBorder20(this);
        add(ElementFactory.createTitleLabel(NlsMap.getNlsText("EINSTELLUNGEN")), BorderLayout.NORTH);

        // Zero rows with one column makes the grid add one row per component, so the optional
        // update row stacks below the two check boxes with 5 pixels between rows.
        final JPanel pnlOptions = new JPanel(new GridLayout(0, 1, 0, 5));
        mAutoUpdate = new JCheckBox(NlsMap.getNlsText("AUTOMATISCH_NACH_UPDATES_SUCHEN"), settings.isAutoUpdate());
        mNotAllowSelfSignCert = new JCheckBox(NlsMap.getNlsText("SELBSTSIGNIERTE_ZERTIFIKATE_ABLEHNEN"), settings.isNotAllowSelfSignCertJx());
        pnlOptions.add(mAutoUpdate);
        pnlOptions.add(mNotAllowSelfSignCert);
        if (showUpdateButton) {
            final JPanel pnlUpdate = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            final JButton updateButton = new JButton(NlsMap.getNlsText("JETZT_NACH_UPDATES_SUCHEN"));
            // Runs the callback as is; any background work or dialogs are up to the caller.
            updateButton.addActionListener(e -> updateFunction.run());
            pnlUpdate.add(updateButton);
            pnlOptions.add(pnlUpdate);
        }
        add(pnlOptions, BorderLayout.CENTER);

        final JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JButton okButton = new JButton("Ok");
        okButton.addActionListener(e -> okAction());
        final JButton cancelButton = new JButton(NlsMap.getNlsText("ABBRECHEN"));
        cancelButton.addActionListener(e -> cancelAction());
        pnlButtons.add(okButton);
        pnlButtons.add(cancelButton);
        add(pnlButtons, BorderLayout.SOUTH);
    }

    private void okAction() {
        // Both flags are set before the save so the persisted state holds both changes. The close
        // callback runs last, after the save has been requested.
        final AbaClientSettings settings = mGlobalBase.getAbaClientSettings();
        settings.setAutoUpdate(mAutoUpdate.isSelected());
        settings.setNotAllowSelfSignCertJx(mNotAllowSelfSignCert.isSelected());
        mGlobalBase.saveAbaClientSettings();
        mCloseFunction.run();
    }

    /**
     * Closes without saving.
     */
    public void cancelAction() {
        mCloseFunction.run();
    }
}
