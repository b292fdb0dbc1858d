package ch.abacus.abaclient.lib.exception;

/**
 * Thrown when Swing work is started outside the event dispatch thread.
 */
public class SwingThreadException extends Exception {

    public SwingThreadException() {
        super("This must run on the event dispatch thread.");
    }
}
