/*
 * Checked exception that wraps the I/O failure of a remote calculation call.
 */
package com.alnono.roadmap.common.scheduling;

import java.io.IOException;

public class RemoteException extends Exception {
    public RemoteException(String message, IOException cause) {
        super(message, cause);
    }
}
