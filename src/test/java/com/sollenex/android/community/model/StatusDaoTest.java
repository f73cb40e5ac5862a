/*
 * Stores statuses in an in-memory SQLite database through the greenDAO StatusDao and reads them
 * back by status id. detachAll() runs before the loads, so they come from the table rather than
 * from objects the DAO already holds.
 */
package com.sollenex.android.community.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Statuses cached in the STATUS table come back with their fields, keyed by the status id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusDaoTest {

    @Test
    public void aStoredStatusIsLoadedByItsIdAndAbsentTextsStayNull() {
        // SQLiteDatabase.create(null) opens a fresh database in memory.
        StandardDatabase db = new StandardDatabase(SQLiteDatabase.create(null));
        // The false argument means a plain CREATE TABLE without IF NOT EXISTS, which works here
        // because the database is new.
        StatusDao.createTable(db, false);
        StatusDao dao = new StatusDao(new DaoConfig(db, StatusDao.class));

        Status status = new Status();
        status.setStatusId(31L);
        status.setTitle("title");
        status.setText("text");
        dao.insert(status);
        // A second row with only its id set. Its title must read back as null.
        Status bare = new Status();
        bare.setStatusId(32L);
        dao.insert(bare);
        // Clears greenDAO's identity scope, so load() has to read the row and build a new object.
        dao.detachAll();

        Status read = dao.load(31L);
        assertEquals(31L, read.getStatusId());
        assertEquals("title", read.getTitle());
        assertEquals("text", read.getText());
        assertNull(dao.load(32L).getTitle());
        assertEquals(2, dao.count());
    }
}
