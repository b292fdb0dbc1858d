/*
 * Runs a program's cleanup through the GlobalBase hooks when the last cleaning is unknown or more
 * than seven days old.
 */
package ch.abacus.abaclient.lib.clean;

import ch.abacus.abaclient.lib.GlobalBase;

import java.time.LocalDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Cleans the files of a client program once per interval.
 */
public final class FileCleaner {

    /** Days between two cleanings. */
    private static final int CLEANING_INTERVAL_DAYS = 7;

    private static final Logger LOG = Logger.getLogger(FileCleaner.class.getSimpleName());

    private FileCleaner() {
        // static functions
    }

    public static void doClean(@Nonnull GlobalBase globalBase) {
        LocalDateTime lastCleaning = globalBase.getLastCleaning();
        // With the last cleaning eight days ago the cleanup runs, and with six days ago it is
        // skipped.
        if (lastCleaning == null || lastCleaning.isBefore(LocalDateTime.now().minusDays(CLEANING_INTERVAL_DAYS))) {
            LOG.log(Level.INFO, "Cleaning up, last cleaning: " + lastCleaning);
            // The cleanup runs before the date is noted, so if it throws, the old date stays and
            // the next call tries again.
            globalBase.specificCleanUp();
            globalBase.cleaningDone();
        }
    }
}
