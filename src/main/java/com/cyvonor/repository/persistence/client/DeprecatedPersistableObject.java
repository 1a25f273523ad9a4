package com.cyvonor.repository.persistence.client;

/**
 * This interface is used as a marker interface to mark a given PersistableObject as a
 * deprecated class.  Developers can deprecate a particular class by saying:
 *
 * public class ProductSet extends PersistableSupport implements DeprecatedPersistableObject
 */

public interface DeprecatedPersistableObject {
}
