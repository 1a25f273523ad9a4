package com.cyvonor.codegen.framework.model;

/**
 * Codelet that generates the key services for a deployable project (adapters are
 * the keys services, handle,queue,data are auxillary services)
 */
public interface FileGeneratorCodelet extends Codelet {

	static final String RCS_ID = "$Id: FileGeneratorCodelet.java,v 1.2 2003/06/19 19:59:00 devthree Exp $";

	/**
	 * Writes this codelet's files into fileSystem. CodeGenListener has matching preFileGeneration,
	 * fileGeneration and postFileGeneration callbacks for this step.
	 */
	void generateFiles(CodeGenFileSystem fileSystem) throws CodeGenException;

	
	/**
	 * This is invoked after all file generation is done. This is necessary in
	 * order to do merging correctly. The codelet can append pieces to the
	 * generated files and put them on cache
	 * 
	 * @param fileSystem
	 * @throws CodeGenException
	 */
	void postFileGeneration(CodeGenFileSystem fileSystem)
		throws CodeGenException;

	/**
	 * This is invoked before archive packaging is done. This is necessary in
	 * order to do merging correctly. The codelet can move pieces from the
	 * generated files to the beforePackagingFiles folder in the codegen project
	 * 
	 * @param fileSystem
	 * @throws CodeGenException
	 */
	void preFileGeneration(CodeGenFileSystem fileSystem)
		throws CodeGenException;

}
