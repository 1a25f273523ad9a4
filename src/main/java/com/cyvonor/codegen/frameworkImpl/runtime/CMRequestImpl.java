package com.cyvonor.codegen.frameworkImpl.runtime;

/**
 * Request that carries an input message on top of {@link CMRequestHelper}.
 *
 */
public class CMRequestImpl extends CMRequestHelper {
  private Object inputMessage;

  public CMRequestImpl() {}

  /**
   * Stores the message as given; the no-argument form leaves it null until setInputMessage is
   * called.
   */
  public CMRequestImpl(Object inputMessage) {
    setInputMessage(inputMessage);
  }
  
  public void setInputMessage(Object inputMessage) {
    this.inputMessage = inputMessage;
  }

  public Object getInputMessage() {
    return inputMessage;
  }
}
