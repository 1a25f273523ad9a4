/*
 * Adds no members to ObjectTypeDefinition and only gives implementors a distinct type.
 */
package com.cyvonor.model.common;

public interface FakeObjectTypeDefinition extends ObjectTypeDefinition{
  
}
