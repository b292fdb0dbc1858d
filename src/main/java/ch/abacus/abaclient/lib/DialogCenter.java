/*
 * Shows modal Swing dialogs whose titles come from NlsMap, so a title falls back to its key when
 * texts.properties lacks that key. The exception dialog puts the message and the full stack trace
 * into a read-only scrolled text area. The error and info dialogs show a plain message over an
 * optional parent.
 */
package ch.abacus.abaclient.lib;

import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.java.ExceptionUtil;

import java.awt.Component;
import java.awt.Dimension;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The message dialogs of the client programs.
 */
public final class DialogCenter {

    private DialogCenter() {
        // static functions
    }

    /**
     * Shows the message with the stack trace of the exception.
     */
    public static void showExceptionDialog(@Nonnull Exception e, @Nullable String message) {
        // The message comes first, and the trace starts on the next line.
        JTextArea textArea = new JTextArea(message + System.lineSeparator() + ExceptionUtil.fullStackTrace(e));
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        // The fixed preferred size keeps a long trace scrolling inside the dialog instead of
        // stretching it.
        scrollPane.setPreferredSize(new Dimension(600, 300));
        // A null parent makes JOptionPane center the dialog on the screen.
        JOptionPane.showMessageDialog(null, scrollPane, NlsMap.getNlsText("FEHLER"), JOptionPane.ERROR_MESSAGE);
    }

    public static void showErrorDialog(@Nullable Component parent, @Nonnull String message) {
        JOptionPane.showMessageDialog(parent, message, NlsMap.getNlsText("FEHLER"), JOptionPane.ERROR_MESSAGE);
    }

    public static void showInfoDialog(@Nullable Component parent, @Nonnull String message) {
        JOptionPane.showMessageDialog(parent, message, NlsMap.getNlsText("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
    }
}
