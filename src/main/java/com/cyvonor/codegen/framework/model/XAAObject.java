package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.cme.ProcessingNode;

/**
 * The argument type of canUseForLocalTransaction and registerTransaction in CodeGenFramework.
 */
public interface XAAObject { 
	public ProcessingNode getProcessingNode();
	public Deployable getDeployable();
	public int getTransactionType();
	/**
	 * Probability commit fail can be used to determine whereas
	 * Local Transaction to be used or not
	 * @return the probability index
	 */
	public int getProbabiltyIndexForCommitToFail();
}
