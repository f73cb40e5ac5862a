/*
 * Plain bean with getters and setters for one stored lock record; id is a boxed Long and stays
 * null until setId is called.
 */
package com.sollenex.fund.commonlib.model;

/**
 * Pattern lock of one uid: the encrypted pattern and whether the lock is on.
 */
public class LockData {
    private Long id;
    private String uid;
    private String lockpassword;
    /**
     * New records start with the lock off until setOpen is called, but setOpen accepts null and
     * getOpen then returns null.
     */
    private Boolean open = false;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLockpassword() {
        return lockpassword;
    }

    public void setLockpassword(String lockpassword) {
        this.lockpassword = lockpassword;
    }

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }
}
