/*
 * Describes one node of an OTD metadata tree: its name, base, type code, Java class, access bits,
 * repetition and choice flags, children and, for reference nodes, the node it points to. The
 * constructors fill every field, and the other methods only read them. A descriptor is built
 * either from explicit arguments or from a space-separated spec string parsed by the third
 * constructor. toString writes the type, access words, name and base back out as text. Type code
 * 11 marks an inner node: isLeaf, getChildCount and the spec parser's default all depend on it,
 * and code 10 is the only type for which getReference answers.
 */
package com.cyvonor.otd.runtime.provider;

import com.cyvonor.otd.runtime.OtdMeta;

////////////////////////////////////////////////////////////////////////
public class OtdMetaImpl
	implements OtdMeta
{

//  Data members.

private int mAccess; 
/**
 * Returned by getJavaName.
 */
private String mBase; 
private boolean mChoice = false; 
private Class mClass = null; 
/**
 * Stored as given and may be null, which getChildCount reports as zero children for an inner node.
 */
private OtdMeta[] mKids = null;
private OtdMeta mInref = null; 
private boolean mMany = false; 
private String mName;
private int mIndex = 0;
/**
 * Type code; toString shows the word each code prints as, and 11 is the inner-node code.
 */
private byte mType;

///////////////////////////////////////////////////////////////////////
// constructor OtdMetaImpl
///////////////////////////////////////////////////////////////////////

public OtdMetaImpl
	(
	String name,
	String base,
	OtdMeta inref,
	byte type,
	Class clazz,
	int access,
	boolean many,
	OtdMeta[] kids
	)
{
	mName = name;
	mBase = base;
	mInref = inref;
	mType = type;
	mClass = clazz;
	mAccess = access;
	mMany = many;
	// This overload always sets choice to false; the next one takes it as an argument.
	mChoice = false;
	mKids = kids;
}

public OtdMetaImpl
	(
	String name,
	String base,
	OtdMeta inref,
	byte type,
	Class clazz,
	int access,
	boolean many,
	boolean choice,
	OtdMeta[] kids
	)
{
	mName = name;
	mBase = base;
	mInref = inref;
	mType = type;
	mClass = clazz;
	mAccess = access;
	mMany = many;
	mChoice = choice;
	mKids = kids;
}

///////////////////////////////////////////////////////////////////////
// constructor OtdMetaImpl
///////////////////////////////////////////////////////////////////////

public OtdMetaImpl
	(
	String spec,
	OtdMetaImpl inref
	)
{
	// Starts as an inner node with no name, base, class, access bits or children; words in the
	// spec then override these values.
	mName = null;
	mBase = null;
	mInref = null;
	mType = 11;
	mClass = null;
	mAccess = 0;
	mMany = false;
	mChoice = false;
	mKids = null;

	int len = spec.length();
	// Splits on single spaces: extra spaces are skipped one at a time, and pos is left on the
	// delimiter so the loop increment steps past it.
	for ( int pos = 0; pos < len; pos++ )
		{
		if ( spec.charAt ( pos ) == ' ' )
			continue;

		int at;
		if ( ( at = spec.indexOf ( ' ', pos ) ) < 0 )
			at = len;

		String part = spec.substring ( pos, at );
		pos = at;
		// many and choice sit outside the else-if chain, but no later branch matches them, so they
		// only set their flag; unrecognised words are ignored.
		if ( part.equals ( "many" ) )
			mMany = true;
		if ( part.equals ( "choice" ) )
			mChoice = true;

		// Access words OR in bits, so "get set" yields 0x04|0x40 = 0x44, and repeating a word
		// changes nothing.
		if ( part.equals ( "add" ) )
			mAccess |= 0x01;
		else if ( part.equals ( "get" ) )
			mAccess |= 0x04;
		else if ( part.equals ( "set" ) )
			mAccess |= 0x40;
		else if ( part.equals ( "getall" ) )
			mAccess |= 0x10;
		else if ( part.equals ( "setall" ) )
			mAccess |= 0x80;
		else if ( part.equals ( "bool" ) )
			{
			// Each type word sets both the code and the boxed wrapper class; if several appear,
			// the last one wins.
			mType = 1;
			mClass = Boolean.class;
			}
		else if ( part.equals ( "char" ) )
			{
			mType = 3;
			mClass = Character.class;
			}
		else if ( part.equals ( "byte" ) )
			{
			mType = 2;
			mClass = Byte.class;
			}
		else if ( part.equals ( "short" ) )
			{
			mType = 8;
			mClass = Short.class;
			}
		else if ( part.equals ( "int" ) )
			{
			mType = 6;
			mClass = Integer.class;
			}
		else if ( part.equals ( "long" ) )
			{
			mType = 7;
			mClass = Long.class;
			}
		else if ( part.equals ( "float" ) )
			{
			mType = 5;
			mClass = Float.class;
			}
		else if ( part.equals ( "double" ) )
			{
			mType = 4;
			mClass = Double.class;
			}
		else if ( part.equals ( "ref" ) )
			{
			mType = 10;
			// The stored reference is the inref argument, which may be null; getReference returns
			// it for this type.
			mInref = inref;
			}
		else if ( part.equals ( "name" ) )
			{
			while ( pos < len && spec.charAt ( pos ) == ' ' ) pos++;
			// The quoted value follows the keyword after any spaces. For spec "int name 'count'",
			// pos lands on the opening quote, match returns the index of the closing quote, and
			// mName becomes count. pos then sits on that quote, so the loop increment moves past
			// it.
			at = match ( spec, pos, "name" );
			//  Skip the opening quote.
			mName = spec.substring ( pos + 1, at );
			pos = at;
			}
		else if ( part.equals ( "base" ) )
			{
			while ( pos < len && spec.charAt ( pos ) == ' ' ) pos++;
			at = match ( spec, pos, "name" );
			mBase = spec.substring ( pos + 1, at );
			pos = at;
			}
		else if ( part.equals ( "class" ) )
			{
			while ( pos < len && spec.charAt ( pos ) == ' ' ) pos++;
			at = match ( spec, pos, "class" );
			String clazz = spec.substring ( pos + 1, at );
			try
				{
				// Loaded through the thread's context class loader without running static
				// initializers; a missing class becomes a RuntimeException that names it.
				mClass = Class.forName ( clazz, false, Thread.currentThread().getContextClassLoader() );
				}
			catch ( ClassNotFoundException e )
				{
				throw new RuntimeException ( "unknown class '" + clazz + "'" );
				}
			pos = at;
			}
		
		}

}

//  Returns the position of the closing quote of the quoted argument at pos.
private static int match
	(
	String text,
	int pos,
	String arg
	)
{

	// Reached when a name, base or class keyword ends the spec with nothing after it.
	if ( pos >= text.length() )
		throw new RuntimeException ( "missing '" + arg + "' argument" );

	// Whatever character is at pos serves as the quote, so single and double quotes both work; the
	// value may contain spaces but not that character.
	char quote = text.charAt ( pos++ );
	int at = text.indexOf ( quote, pos );
	if ( at < 0 )
		throw new RuntimeException ( "unterminated '" + arg + "' argument" );

	return at;

}

///////////////////////////////////////////////////////////////////////
// method getAccess
///////////////////////////////////////////////////////////////////////

public int getAccess()
{
	return mAccess;
}

///////////////////////////////////////////////////////////////////////
// method getChild
///////////////////////////////////////////////////////////////////////

public OtdMeta getChild
	(
	int index
	)
	throws IndexOutOfBoundsException
{

	// Returns the child only for an index inside a non-null array; every other case, including a
	// null array, throws.
	if ( mKids != null && index >= 0 && mKids.length > index )
		return mKids[index];

	throw new IndexOutOfBoundsException ( "invalid index " + index );

}

///////////////////////////////////////////////////////////////////////
// method getChildCount
///////////////////////////////////////////////////////////////////////

public int getChildCount()
{
	// Leaf types answer -1; an inner node whose children are null answers 0.
	return ( mType == 11 ) ? ( mKids == null ) ? 0 : mKids.length : -1;
}

///////////////////////////////////////////////////////////////////////
// method getIndex
///////////////////////////////////////////////////////////////////////

public int getIndex()
{
	return mIndex;
}

///////////////////////////////////////////////////////////////////////
// method getJavaName
///////////////////////////////////////////////////////////////////////

public String getJavaName()
{
	return mBase;
}

///////////////////////////////////////////////////////////////////////
// method getName
///////////////////////////////////////////////////////////////////////

public String getName()
{
	return mName;
}

///////////////////////////////////////////////////////////////////////
// method getNodeClass
///////////////////////////////////////////////////////////////////////

public Class getNodeClass()
{
	return mClass;
}

///////////////////////////////////////////////////////////////////////
// method getProperty
///////////////////////////////////////////////////////////////////////

public Object getProperty
	(
	String name
	)
{
	// No properties are kept, so every name yields null.
	return null;
}

///////////////////////////////////////////////////////////////////////
// method getReference
///////////////////////////////////////////////////////////////////////

public OtdMeta getReference()
	throws NoSuchFieldException
{
	// Only type 10 carries a reference; every other type throws the checked NoSuchFieldException.
	if ( mType != 10 )
		throw new NoSuchFieldException ( "not an internal reference node" );

	return mInref;
}

///////////////////////////////////////////////////////////////////////
// method getType
///////////////////////////////////////////////////////////////////////

public byte getType()
{
	return mType;
}

///////////////////////////////////////////////////////////////////////
// method isLeaf
///////////////////////////////////////////////////////////////////////

public boolean isLeaf()
{
	// Decided by type alone, not by whether children were supplied.
	return mType != 11;
}

///////////////////////////////////////////////////////////////////////
// method isChoice
///////////////////////////////////////////////////////////////////////

public boolean isChoice()
{
	return mChoice;
}

///////////////////////////////////////////////////////////////////////
// method indexed
///////////////////////////////////////////////////////////////////////

public boolean indexed()
{
	return mMany;
}

///////////////////////////////////////////////////////////////////////
// method toString
///////////////////////////////////////////////////////////////////////

public String toString()
{
	StringBuffer sb = new StringBuffer();

	//  Emit the node type.

	switch ( mType )
		{
		case 1:
			{
			sb.append ( "bool" );
			break;
			}

		case 2:
			{
			sb.append ( "byte" );
			break;
			}

		case 3:
			{
			sb.append ( "char" );
			break;
			}

		case 4:
			{
			sb.append ( "double" );
			break;
			}

		case 5:
			{
			sb.append ( "float" );
			break;
			}

		case 6:
			{
			sb.append ( "int" );
			break;
			}

		case 7:
			{
			sb.append ( "long" );
			break;
			}

		case 8:
			{
			sb.append ( "short" );
			break;
			}

		case 10:
			{
			sb.append ( "inref" );
			break;
			}

		case 11:
			{
			sb.append ( "node" );
			break;
			}

		case 12:
			{
			sb.append ( "object" );
			break;
			}

		// Codes with no word here, such as 0 or 9, make toString throw, so a descriptor with such
		// a type cannot be printed.
		default:
			throw new RuntimeException ( "invalid node type " + mType );
		}

	//  Emit the access modes.

	if ( ( mAccess & 0x01 ) != 0 )
		sb.append ( " add" );

	// Access words always print in the fixed order add, get, set, getall, setall, whatever their
	// order in a spec; bits outside these five are not shown.
	if ( ( mAccess & 0x04 ) != 0 )
		sb.append ( " get" );

	if ( ( mAccess & 0x40 ) != 0 )
		sb.append ( " set" );

	if ( ( mAccess & 0x10 ) != 0 )
		sb.append ( " getall" );

	if ( ( mAccess & 0x80 ) != 0 )
		sb.append ( " setall" );

	char quote = '"';
	// Name and base each print as the quoted value followed by their keyword; class, many and
	// choice are not written.
	if ( mName != null )
		{
		sb.append ( ' ' );
		sb.append ( quote );
		sb.append ( mName );
		sb.append ( quote );
		sb.append ( " name" );
		}

	if ( mBase != null )
		{
		sb.append ( ' ' );
		sb.append ( quote );
		sb.append ( mBase );
		sb.append ( quote );
		sb.append ( " base" );
		}

	return sb.toString();

}

}
