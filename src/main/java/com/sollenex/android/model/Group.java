/*
 * An ArrayList that only takes SnowBallType elements and is itself a SnowBallType, so groups can
 * nest inside one another.
 */
package com.sollenex.android.model;

import java.util.ArrayList;
import java.util.Collection;

public class Group<T extends SnowBallType> extends ArrayList<T> implements SnowBallType{
    
    /**
     * Holds a free-form label; it stays null until setType is called, because neither constructor
     * sets it.
     */
    private String mType;
    private static final long serialVersionUID = 1L;
	
    public void setType(String type){
        mType = type;
    }
    
    public String getType(){
        return mType;
    }

    public Group() {
        super();
    }
    
    public Group(Collection<T> coll) {
        super(coll);
    }
}
