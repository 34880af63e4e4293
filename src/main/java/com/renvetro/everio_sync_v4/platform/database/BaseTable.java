/*
 * Declares how a table supplies the SQL statements that create it.
 */
package com.renvetro.everio_sync_v4.platform.database;

public interface BaseTable {

    public String[] getOnCreateCmd();
}
