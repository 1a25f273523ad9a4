package com.cyvonor.codegen.framework.model;

/**
 * Codelet that packages the final results
 */
public interface PackagingCodelet extends Codelet {

	/**
	 * Unlike the other codelet steps, packaging declares no checked CodeGenException.
	 */
	void packaging(CodeGenFileSystem fileSystem);

}
