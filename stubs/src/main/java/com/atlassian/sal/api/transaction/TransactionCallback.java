/*
 * Stand-in for the host's API (com.atlassian.sal.api.transaction.TransactionCallback), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.sal.api.transaction;

public interface TransactionCallback<T> {

    T doInTransaction();
}
