/*
 * Prevents two sessions for the same user on one machine by holding an exclusive OS file lock on a
 * per-user file in LibPlugin.OFYS_HOME_FILE. The constructors build the file name from the user
 * name through getStoreFileName, which maps digits, '-' and '.' to letters and then shifts each
 * character. tryLock opens the file and its channel and keeps them in fields until releaseLock
 * closes them and clears the fields, so the lock is held between those two calls. Both methods are
 * synchronized on the instance, so threads sharing one lock object take turns.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.util1.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionLock implements ISessionLock {

    private static final Logger logger = Logger
            .getLogger(SessionLock.class.getName());
    private final File file;
    /**
     * raFile, fc and fileLock are null while no lock is held; tryLock fills them and releaseLock
     * resets all three to null.
     */
    private RandomAccessFile raFile;
    private FileChannel fc;
    private FileLock fileLock;

    public SessionLock(final XSession session) {
        this.file = new File(LibPlugin.OFYS_HOME_FILE, getStoreFileName(session)
                + ".lock");
        // The file is removed only on normal JVM exit. A file left behind by a crash does not
        // block a later tryLock, because only the OS lock is checked, not whether the file exists.
        this.file.deleteOnExit();
    }

    public SessionLock(final String username) {
        this.file = new File(LibPlugin.OFYS_HOME_FILE, getStoreFileName(username)
                + ".lock");
        this.file.deleteOnExit();
    }

    @Override
    public void tryLockAndRelease() throws SessionLockException {
        // Checks whether the lock could be taken. The finally block releases and closes everything
        // even when tryLock succeeds, and a SessionLockException from tryLock still reaches the
        // caller.
        try {
            this.tryLock();
        } finally {
            this.releaseLock();
        }
    }

    @Override
    public synchronized void tryLock() throws SessionLockException {
        // The file and channel are opened only on the first attempt, or after a release or a
        // failure has cleared them; otherwise the open channel is reused.
        if (this.raFile == null) {
            try {
                this.raFile = new RandomAccessFile(this.file, "rw");
                this.fc = this.raFile.getChannel();
            } catch (final Exception e) {
                // If opening fails, whatever was opened is closed and both fields are reset, so
                // the next call starts over.
                try {
                    if (this.fc != null) {
                        this.fc.close();
                    }
                } catch (final Exception e1) {
                    logger.log(Level.WARNING,
                            "Failed to close fileChannel for file " + this.file,
                            e1);
                }

                try {
                    if (this.raFile != null) {
                        this.raFile.close();
                    }
                } catch (final Exception e1) {
                    logger.log(Level.WARNING,
                            "Failed to close randomAccessFile for file "
                                    + this.file, e1);
                }

                this.raFile = null;
                this.fc = null;
                logger.log(Level.SEVERE,
                        "Failed to acquired fileBased session lock", e);
                throw new SessionLockException(
                        "Erreur lors de l'acquision du verrou sur la session",
                        e);
            }
        }

        try {
            // FileChannel.tryLock returns null when another process holds an overlapping lock, and
            // throws OverlappingFileLockException when this JVM already holds one on the file.
            this.fileLock = this.fc.tryLock();
            if (this.fileLock == null) {
                throw new SessionLockException(
                        "Une session avec cet utilisateur est déjà ouverte sur cet ordinateur.");
            }
        } catch (final StatusException e) {
            throw e;
        } catch (final Exception e) {
            try {
                this.fc.close();
            } catch (final Exception e1) {
                logger.log(Level.WARNING,
                        "Failed to close fileChannel for file " + this.file, e1);
            }

            try {
                this.raFile.close();
            } catch (final Exception e1) {
                logger.log(
                        Level.WARNING,
                        "Failed to close randomAccessFile for file " + this.file,
                        e1);
            }

            this.raFile = null;
            this.fc = null;
            throw new SessionLockException(
                    "Une session avec cet utilisateur est déjà ouverte sur cet ordinateur.");
        }
    }

    @Override
    public synchronized void releaseLock() {
        // Each resource is closed in its own try block, so one failure does not stop the later
        // closes. The fields are cleared at the end so a later tryLock reopens the file.
        try {
            if (this.fileLock != null && this.fileLock.isValid()) {
                this.fileLock.release();
            }
        } catch (final Exception e) {
            logger.log(Level.SEVERE,
                    "Failed to release fileBase session lock", e);
        }

        try {
            if (this.fileLock != null) {
                this.fileLock.close();
            }
        } catch (final Exception e1) {
            logger.log(Level.WARNING,
                    "Failed to close fileChannel for file " + this.file, e1);
        }

        try {
            if (this.fc != null) {
                this.fc.close();
            }
        } catch (final Exception e1) {
            logger.log(Level.WARNING,
                    "Failed to close fileChannel for file " + this.file, e1);
        }

        try {
            if (this.raFile != null) {
                this.raFile.close();
            }
        } catch (final Exception e1) {
            logger.log(Level.WARNING,
                    "Failed to close randomAccessFile for file " + this.file, e1);
        }

        this.fileLock = null;
        this.fc = null;
        this.raFile = null;
    }

    private static String getStoreFileName(final XSession session) {
        return getStoreFileName(getNewSessionName(session));
    }

    private static String getStoreFileName(final String username) {
        final String nn = username.toLowerCase();
        // Digits 0 to 9 become j down to a, '-' becomes 'z' and '.' becomes 'm' before the shift
        // below.
        final String n = nn
                .toLowerCase()
                .replace('0', 'j')
                .replace('1', 'i')
                .replace('2', 'h')
                .replace('3', 'g')
                .replace('4', 'f')
                .replace('5', 'e')
                .replace('6', 'd')
                .replace('7', 'c')
                .replace('8', 'b')
                .replace('9', 'a')
                .replace('-', 'z').replace('.', 'm');

        String encName = "";

        for (int i = 0; i < n.length(); ++i) {
            // Trace for 'a' (code 97): tmp = 97 - 65 = 32, rotated = (32 - 4) % 25 = 3, shift =
            // 68, which is 'D' and ends up as 'd' after the final toLowerCase.
            final int tmp = n.charAt(i) - 65;
            final int rotated = (tmp - 4) % 25;
            final int shift = rotated + 65;
            encName += (char) shift;
        }

        if (StringUtils.isEmpty(encName)) {
            encName = n;
        }

        return encName.toLowerCase();
    }

    /**
     * Returns null when the session or its user is missing, and also, after logging a warning,
     * when reading them throws.
     */
    private static String getNewSessionName(final XSession session) {
        try {
            if (session == null || session.getUser() == null) {
                return null;
            }
            return session.getUser().name;
        } catch (final Exception e) {
            logger.log(Level.WARNING, "Failed to get codeClient from xsession bug", e); //$NON-NLS-1$
        }
        return null;
    }

}
