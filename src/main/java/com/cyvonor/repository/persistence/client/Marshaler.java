package com.cyvonor.repository.persistence.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A Marshaler unmarshals a series of bytes into a Marshalable.  This interface provides
 * a simple API for the RepositoryControllerClient or other Repository classes to write textual files
 * and read them back.
 *
 */

public interface Marshaler {

	/**
	 * The byte[] form taking a Marshalable also declares UnsupportedEncodingException, a checked
	 * IOException, so its callers must handle it while the stream forms need not.
	 * IllegalStateException is unchecked and is listed only as documentation. The overloads with a
	 * Marshalable argument fill the given object and return nothing. The others return the result.
	 * Marshal and unmarshal must be used as a matching pair of this interface.
	 */
	public static final String RCS_ID = "$Id: Marshaler.java,v 1.15 2004/01/08 02:14:53 dgreen Exp $";

	/**
	 * Unmarshal a byte array into a simple object
	 * @param xml the xml to be unmarshalled
	 * @exception MarshalException unmarshalling goes wrong
	 */
	public Marshalable unmarshal(byte[] xml) throws MarshalException;
		

	/**
	 * Unmarshal a byte array into a simple object.  This bypasses the cache for the marshalable object.
	 * @param xml the xml to be unmarshalled
	 * @param marshalable the Marshalable
	 * @exception MarshalException unmarshalling goes wrong
	 */
	public void unmarshal(byte[] xml, Marshalable marshalable) throws MarshalException, UnsupportedEncodingException;

	/**
	 * Unmarshal an input stream into a simple object
	 * @param is the input stream
	 * @exception MarshalException unmarshalling goes wrong
	 * @throws IllegalStateException - if the unmarshalling is non-recursive and there is a reference not in the marshalable cache
	 */
	public Marshalable unmarshal(InputStream is) throws MarshalException, IllegalStateException;

	/**
	 * Unmarshal an input stream into a simple object.  This bypasses the cache for the marshalable object.
	 * @param is the input stream
	 * @param marshalable the marshalable
	 * @exception MarshalException unmarshalling goes wrong
	 * @throws IllegalStateException - if the unmarshalling is non-recursive and there is a reference not in the marshalable cache
	 */
	public void unmarshal(InputStream is, Marshalable marshalable) throws MarshalException, IllegalStateException;

	/**
	 * Sets the factory used by this marshaler
	 *
	 * @param factory the factory
	 */	
	public void setFactory(MarshalableFactory factory);

	/**
	 * Gets the factory used by this marshaler
	 *
	 * @return the factory
	 */	
	public MarshalableFactory getFactory();

	/**
	 * Marshals the given Marshalable into a byte array
	 * @param marshalable the Marshalable
	 * @exception MarshalException marshaling goes wrong
	 */
	 public byte[] marshal(Marshalable marshalable) throws MarshalException;

	/**
	 * Marshals useful persisted information out to the specified outputstream.
	 * @param os the outputstream for marshalling the object to
	 * @param marshalable the marshalable
	 * @exception MarshalException marshaling is not supported
	 */
	public void marshal(OutputStream os, Marshalable marshalable) throws MarshalException;
}
