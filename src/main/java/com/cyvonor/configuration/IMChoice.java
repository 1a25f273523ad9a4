package com.cyvonor.configuration;

import java.util.Collection;

/**
 * A parameter offering a list of choices.
 */
public interface IMChoice extends IParameter {

  /**
   * In Parameter this is the live list, not a copy, so changes made to it show in the parameter.
   */
  Collection getChoiceCollection();
}
