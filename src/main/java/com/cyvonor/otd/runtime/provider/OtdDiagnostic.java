/*
 * Command-line harness that unmarshals one input into a given OTD root one or more times and can
 * report how long that took. test reads all options first: the input as file bytes or literal
 * text, an optional decoding coder, a repeat count and mode flags. It then converts the input into
 * the form the chosen unmarshal path needs and runs the unmarshal loop under a wall-clock timer.
 * Throughput is printed only when asked. Any exception raised inside the try, including bad
 * options, ends in a stack trace and exit status 1.
 */
package com.cyvonor.otd.runtime.provider;

import com.cyvonor.otd.runtime.CoderFactory;
import com.cyvonor.otd.runtime.OtdRoot2;
import com.cyvonor.otd.runtime.OtdTrace;
import com.cyvonor.otd.runtime.StringCoder;
import com.cyvonor.util.Option;

import java.io.File;
import java.io.FileInputStream;

////////////////////////////////////////////////////////////////////////

public class OtdDiagnostic
{

///////////////////////////////////////////////////////////////////////
// method test
///////////////////////////////////////////////////////////////////////

public static void test
	(
	OtdRoot2 root,
	String[] args
	)
{
	// Checked before the try, so a missing root reaches the caller as an exception instead of
	// exiting the process.
	if ( root == null )
		{
		throw new NullPointerException ( "no root node" );
		}

	try
		{
		byte[] inData = null;
		byte[] outData = null;
		String inText = null;
		String outText = null;
		StringCoder inCode = null;
		StringCoder outCode = null;
		boolean ufb = false;
		boolean ufs = false;
		boolean mtb = false;
		boolean mts = false;
		boolean reset = false;
		boolean time = false;
		int count = 1;

		//  Process the command line.

		Option opt = new Option ( args, "bd:e:I:i:r:RstTX:" );
		for ( int optChar; ( optChar = opt.getOpt() ) != -1; )
			{
			switch ( optChar )
				{
				case 'd':
					{
					String decode = opt.getOptArg();
					// The coder is only looked up here and applied after all options are read, so
					// -d may come before or after -i.
					inCode = CoderFactory.getCoder ( decode );
					break;
					}

				case 'e':
					{
					String encode = opt.getOptArg();
					outCode = CoderFactory.getCoder ( encode );
					break;
					}

				case 'i':
					{
					String inPath = opt.getOptArg();
					File inFile = new File ( inPath );
					if ( ! inFile.exists() )
						throw new RuntimeException ( "no input file '" + inPath + "'" );

					// The whole file is read into one array sized from its length; a later -i
					// replaces data from an earlier one.
					inData = new byte[(int)inFile.length()];
					FileInputStream fis = new FileInputStream ( inFile );
					fis.read ( inData );
					fis.close();

					break;
					}

				case 'I':
					{
					inText = opt.getOptArg();
					break;
					}
				
				case 'R':
					{
					reset = true;
					break;
					}

				case 'r':
					{
					try
						{
						count = Integer.parseInt ( opt.getOptArg() );
						// This RuntimeException is not a NumberFormatException, so it passes
						// through the catch below unchanged.
						if ( count <= 0 )
							throw new RuntimeException ( "option '-r' requires positive argument" );
						}
					catch ( NumberFormatException nfe )
						{
						throw new RuntimeException ( "option '-r' requires numeric argument" );
						}
					break;
					}

				case 't':
					{
					// -t has an effect only when the root implements OtdTrace; other roots ignore
					// it.
					if ( root instanceof OtdTrace )
						((OtdTrace)root).setDebugStream ( System.out );

					break;
					}

				case 'b':
					{
					ufb = true;
					break;
					}

				case 's':
					{
					ufs = true;
					break;
					}

				case 'T':
					{
					time = true;
					break;
					}

				case 'X':
					{
					// -X is accepted and does nothing here.
					break;
					}

				default:
					{
					throw new RuntimeException ( "unknown option '-" + (char)optChar + "'" );
					}
				}
			}

		// Leftover operands don't stop the run; each one is reported on stderr.
		for ( int oind = opt.getOptInd(); oind < args.length; oind++ )
			System.err.println ( "Ignored argument: [" + args[oind] + "]" );

		//  Unmarshalling.

		long total; 
		if ( ufs )
			{
			//  ==========================================================
			//  Read the root from text.
			//  ==========================================================

			//  Set up the input.

			if ( inText == null )
				{
				// Text mode: with no -I text, the -i bytes are decoded by the -d coder, or by
				// latin-1 if none was given.
				if ( inData == null )
					throw new RuntimeException ( "no input, use -i or -I" );

				if ( inCode == null )
					inCode = CoderFactory.getCoder ( "latin-1" );

				inText = inCode.decode ( inData );
				}

			//  Unmarshal the input.

			long start = System.currentTimeMillis();
			for ( int i=0; i<count; i++ )
				{
				// With -R the root is reset before every pass, and that reset time counts in the
				// total.
				if ( reset )
					root.reset();

				root.unmarshalFromString ( inText );
				}

			total = System.currentTimeMillis() - start;
			}

		else
			{
			//  ==========================================================
			//  Read the root from bytes.
			//  ==========================================================

			//  Set up the input.

			if ( inData == null )
				{
				// Byte mode: with no -i data, the -I text is encoded by the -d coder, or by
				// latin-1 if none was given.
				if ( inText == null )
					throw new RuntimeException ( "no input, use -i or -I" );

				if ( inCode == null )
					inCode = CoderFactory.getCoder ( "latin-1" );

				inData = inCode.encode ( inText );
				}

			//  Unmarshal the input.

			long start = System.currentTimeMillis();
			for ( int i=0; i<count; i++ )
				{
				if ( reset )
					root.reset();

				// -b selects unmarshalFromBytes; otherwise each pass builds a new
				// StringOtdInputStreamImpl over the bytes, so stream construction is inside the
				// timed loop.
				if ( ufb )
					root.unmarshalFromBytes ( inData );
				else
					root.unmarshal ( new StringOtdInputStreamImpl ( inData ) );
				}

			total = System.currentTimeMillis() - start;
			}

		// Clamped to 1 ms so the rates below never divide by zero; for example, 500 calls in 250
		// ms print 2000.0 msg/s and 5.0E-4 s/msg.
		total = Math.max ( total, 1 );
		if ( time )
			{
			System.out.println ( "calls: " + count );
			System.out.println ( "total: " + total + " ms" );
			System.out.println ( "msg/s: " + (((float)count)/((float)total)*1000) );
			System.out.println ( "s/msg: " + (((float)total)/((float)count)/1000) );
			}
		}

	catch ( Exception all )
		{
		// After the trace the whole JVM exits with status 1 rather than returning to the caller.
		all.printStackTrace();
		System.exit(1);
		}

}

}
