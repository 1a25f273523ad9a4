package SelneZo;

import account.AccountWrapper;

import com.cyvonor.codegen.alerter.Alerter;
import com.cyvonor.codegen.logger.Logger;
import com.cyvonor.codegen.util.CollaborationContext;
import com.cyvonor.codegen.util.TypeConverter;
import com.cyvonor.connector.appconn.file.FileApplication;
import com.cyvonor.connector.appconn.file.FileTextMessage;

import examples.ejb.ejb20.basic.beanManaged.Account;
import examples.ejb.ejb20.basic.beanManaged.AccountHome;

import java.util.Properties;

import javax.ejb.DuplicateKeyException;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.ORB;

public class Collaboration_1 {

	public Logger logger;
	public Alerter alerter;
	public CollaborationContext collabContext;
	public TypeConverter typeConverter;

	public void receive(FileTextMessage input,
		FileApplication FileClient_1,
		AccountWrapper Account_1)
		throws Throwable {
		InitialContext ctx = new InitialContext();
		// *** obtain the ORB from jndi java:comp/ORB using the
		// standard JNDI API ***
		ORB containerORB = (ORB) ctx.lookup( "java:comp/ORB" );
		System.out.println( "ORB class name = " + containerORB.getClass().getName() );
		Properties properties = new Properties();
		// Handing the container's ORB to the naming context under java.naming.corba.orb makes the
		// corbaname lookup below run on that ORB instead of a new one.
		properties.put( "java.naming.corba.orb", containerORB );
		ctx = new InitialContext( properties );
		// look up the remote account home over IIOP using the container's ORB
		Object home = ctx.lookup( "corbaname:iiop:1.2@ejbhost.example:7001#ejb20-beanManaged-AccountHome" );
		// An IIOP reference needs PortableRemoteObject.narrow before use as AccountHome; a plain
		// cast can fail on the returned stub.
		AccountHome Account = (AccountHome) PortableRemoteObject.narrow( home, AccountHome.class );
		// The first message opens the "Sample" account at 1000.0; a later one finds that account.
		Account acct;
		try {
			acct = Account.create( "Sample", 1000.0 );
		} catch ( DuplicateKeyException e ) {
			acct = Account.findByPrimaryKey( "Sample" );
		}
		System.out.println( acct.balance() );
		// The balance is written as Double.toString text, for example "1000.0".
		FileClient_1.setText( Double.toString( acct.balance() ) );
		FileClient_1.write();
	}
}
