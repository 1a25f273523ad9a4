package com.cyvonor.otd.runtime;

/**
 * Describes one node of an OTD: its type code, access bits, names, children and reference.
 */
public interface OtdMeta
{

public int getAccess();

/**
 * Declared to throw IndexOutOfBoundsException for an index outside the node's children.
 */
public OtdMeta getChild ( int index ) throws IndexOutOfBoundsException;

/**
 * -1 for a leaf.
 */
public int getChildCount();

public int getIndex();

public String getJavaName();

public String getName();

public Class getNodeClass();

public Object getProperty ( String name );

public OtdMeta getReference() throws NoSuchFieldException;

public byte getType();

public boolean isLeaf();

public boolean isChoice();

public boolean indexed();

}
