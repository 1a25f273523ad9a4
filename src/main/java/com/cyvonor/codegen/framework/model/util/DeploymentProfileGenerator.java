/*
 * Declares the operations that build deployment profiles for generated beans, plus the nested
 * attribute interfaces that carry bean settings into them. Every method except the three create
 * methods takes a CodeGenFileSystem.CodeGenFolder to search from and declares CodeGenException.
 * The attribute interfaces form a hierarchy rooted at EJBAttributes. Because of this, one
 * implementing object can be passed to setEJBImplAttributes, addSessionBean or addMDBean,
 * depending on which sub-interface it implements. The create methods build String names from a
 * DeployedElementName.
 */
package com.cyvonor.codegen.framework.model.util;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem;
import com.cyvonor.codegen.framework.model.Codelet;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.model.common.cme.Deployable;

import java.util.List;
import java.util.Map;

/**
 * Interface to generating the various deployment profiles.
 *
 */
public interface DeploymentProfileGenerator {
    
    /**
     * Base settings shared by every bean kind: name, class, transaction attribute and local JNDI
     * name, all as Strings. Every nested interface below inherits them, so any implementation must
     * supply these four.
     */
    public static interface EJBAttributes {
        public String getEjbName();
        public String getEjbClass();
        public String getTransactionAttribute();
        public String getLocalJndiName();
    }

    /**
     * Pool and store settings passed to setEJBImplAttributes. Pool sizes, idle times and flags
     * such as getNoLocal are all typed String, so callers hand them over as text rather than as
     * numbers or booleans.
     */
    public static interface EJBImplAttributes extends EJBAttributes {
        public String getLogLessFlag();
        public String getNoLocal();
        public String getPoolCreationForced();
        public String getPoolIdelTime();
        public String getPoolMax();
        public String getPoolMin();
        public String getStoreActiveIdleTime();
        public String getStorePassiveIdleTime();
    }
    
    /**
     * Passed to addSessionBean. isStateful is the only boolean getter anywhere in the attribute
     * hierarchy; getLocal and getLocalHome return Strings like the rest.
     */
    public static interface SessionBeanAttributes extends EJBAttributes {
        public boolean isStateful();
        public String getLocal();
        public String getLocalHome();
    }
    
    /**
     * Adds no methods of its own. It is the parameter type of addMDBean, so the listener and
     * connector attribute sets, which both extend it, can be passed through that single method.
     */
    public static interface MDBAttributes extends EJBAttributes {
        
    }
    
    /**
     * Listener-side settings, all as Strings: acknowledge mode, connection factory, destination
     * and its type, durable subscription details, logical server name, selector, and the
     * synchronous-listener value.
     */
    public static interface MessageListenerMDBAttributes extends MDBAttributes {
        public String getAcknowledgeMode();
        public String getConnectionFactoryName();
        public String getDestinationName();
        public String getDestinationType();
        public String getDurableSubscriptionName();
        public String getJmsLogicalServerName();
        public String getSubscriptionDurability();
        public String getMessageSelecetor();
        public String getUseSynchronousListener();
    }
    
    /**
     * Adds handling mode, server-session load and pool size to the listener settings. An object of
     * this type is still an MDBAttributes and an EJBAttributes, so it can go to addMDBean.
     */
    public static interface MessageHandlingImplAttributes extends MessageListenerMDBAttributes {
        public String getMessageHandlingMode();
        public String getServerSessionLoad();
        public String getServerSessionPoolSize();
    }
    
    /**
     * Shares only MDBAttributes with MessageListenerMDBAttributes. A connector attribute set
     * therefore carries activation-config properties, an inbound resource name and a messaging
     * type rather than the listener getters.
     */
    public static interface ConnectorMDBAttributes extends MDBAttributes {
        public String getActivationConfigInstanceProperty();
        public String getActivationConfigTemplateProperty();
        public String getInboundResourceName();
        public String getMessagingType();
    }
    
    /**
     * Adds only the resource adapter value to the connector settings.
     */
    public static interface InboundConnectorMDBAttributes extends ConnectorMDBAttributes {
        public String getResourceAdapterMid();
    }
    
    /**
     * getDestinationName, getDestinationType and getSubscriptionDurability have the same
     * signatures as in MessageListenerMDBAttributes, so a class implementing both interfaces
     * satisfies each pair with one method. getMessageSelector is a different method from
     * getMessageSelecetor there, so such a class must define both.
     */
    public static interface ExtendedConnectorMDBAttributes extends ConnectorMDBAttributes {
        public String getConcurrencyMode();
        public String getDestinationName();
        public String getDestinationType();
        public String getUserName();
        public String getPassword();
        public String getSubscriptionDurability();
        public String getSubscriptionName();
        public String getEndpointPoolMaxSize();
        public String getContextName();
        public String getMBeanName();
        public String getMessageSelector();
    }
    
    /**
     * The only method here that receives the CodeGenFileSystem itself as well as a search root
     * folder. It takes an ojbModuleName and returns a String.
     */
    public String setDefaultObjectFactoryBean(CodeGenFileSystem cgfs,
            CodeGenFileSystem.CodeGenFolder searchRootFolder,
            String ojbModuleName) throws CodeGenException;

    /**
     * The jar is named separately. The attribute object supplies the bean-level values, including
     * those inherited from EJBAttributes.
     */
    public void setEJBImplAttributes(CodeGenFileSystem.CodeGenFolder searchRootFolder,
        String ejbJarName, EJBImplAttributes attributes)
     throws CodeGenException;

    /**
     * Returns a String for the added bean. This three-argument form does not expose the isLocal
     * flag that the overload below takes.
     */
    public String addDeployedServiceBean( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                                          final Codelet           codelet           ,
                                          final String            ejbJarName
                                      ) throws CodeGenException;

    /**
     * Parallel to addDeployedServiceBean for partner services; it takes a jarName and returns a
     * String.
     */
    public String addPartnerServiceBean( CodeGenFileSystem.CodeGenFolder searchRootFolder ,
                                         final Codelet           codelet            ,
                                         final String            jarName
                                      ) throws CodeGenException;

    /**
     * Same inputs as the three-argument overload plus an explicit isLocal flag.
     */
    public String addDeployedServiceBean( CodeGenFileSystem.CodeGenFolder searchRootFolder    ,
                                          final Codelet           codelet           ,
                                          final String            ejbJarName,
                                          boolean                 isLocal
                                        ) throws CodeGenException;

    /**
     * Remote and local class names are passed together, so one call supplies the home, remote,
     * local home and local class names for the reference.
     */
    public void addEJBLocalRef( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                                final String            ejbName           ,
                                final String            type              , // Entity/Session
                                final String            homeClass         ,
                                final String            remoteClass       ,
                                final String            localHomeClass    ,
                                final String            localClass
                                ) throws CodeGenException;

    /**
     * Takes a single name/value pair, so each activation-config property for the bean named
     * mdbName needs its own call.
     */
    public void addActivationConfigProperty( CodeGenFileSystem.CodeGenFolder searchRootFolder,
            final String mdbName, final String name, final String val) 
        throws CodeGenException;
    
    /**
     * addEnv and addPOJOEnv take identical parameters, so the kind of target is chosen by which
     * method is called, not by an argument.
     */
    public void addEnv( CodeGenFileSystem.CodeGenFolder searchRootFolder,
            final String moduleName, final String name,
            final String type, final String val)
                throws CodeGenException;

    public void addPOJOEnv( CodeGenFileSystem.CodeGenFolder searchRootFolder,
            final String moduleName, final String name,
            final String type, final String val)
                throws CodeGenException;

    /**
     * Takes both the ojbModuleName and the ejb jar name, and returns a String.
     */
    public String addGlobalObjectFactoryBean( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                                            final String            ojbModuleName     ,
                                            final String            ejbJarName
                                          ) throws CodeGenException;

    /**
     * Accepts any MDBAttributes, so listener, message-handling, connector, inbound and extended
     * connector attribute sets all arrive through this one method.
     */
    public void addMDBean( CodeGenFileSystem.CodeGenFolder searchRootFolder ,
                           MDBAttributes attributes)
  throws CodeGenException;

    /**
     * Despite its name, partnerMethodLabel is a Deployable. addServicePartners below has the same
     * parameters and differs only by method name.
     */
    public void addPartners( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                             final String            ejbJarName               ,
                             final Deployable                 partnerMethodLabel
                           ) throws CodeGenException;

    public void addServicePartners( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                                    final String            ejbJarName        ,
                                    final Deployable                 partnerMethodLabel
                                  ) throws CodeGenException;

    /**
     * The seven-argument form adds auth and sharing. The five-argument addResRef and addPOJOResRef
     * overloads leave both out.
     */
    public void addResRef( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                           final String            ejbJarName        ,
                           final String            resRefShortName,
                           final String            resRefType      ,
                           final String            descr           ,
                           final String            auth            ,
                           final String            sharing

                         ) throws CodeGenException;

    public void addPOJOResRef( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                           final String            ejbJarName        ,
                           final String            resRefShortName,
                           final String            resRefType      ,
                           final String            descr           ,
                           final String            auth            ,
                           final String            sharing

                         ) throws CodeGenException;

    public void addResRef( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                           final String            ejbJarName        ,
                           final String            resRefShortName,
                           final String            resRefType      ,
                           final String            descr           
                         ) throws CodeGenException;

    public void addPOJOResRef( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                           final String            ejbJarName        ,
                           final String            resRefShortName,
                           final String            resRefType      ,
                           final String            descr           
                         ) throws CodeGenException;

    public void addResEnvRef( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                           final String            ejbJarName        ,
                           final String            resEnvRefName     ,
                           final String            resEnvType        ,
                           final String            descr
                         ) throws CodeGenException;

    public void addPOJOResEnvRef( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                           final String            ejbJarName        ,
                           final String            resEnvRefName     ,
                           final String            resEnvType        ,
                           final String            descr
                         ) throws CodeGenException;

    /**
     * Overload that takes an extra raw Map of values, whose key and value types the compiler does
     * not check.
     */
    public void addResEnvRef( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                           final String            ejbJarName        ,
                           final String            resEnvRefName     ,
                           final String            resEnvType        ,
                           final String            descr             ,
                           final Map                values
                         ) throws CodeGenException;

    public void addPOJOResEnvRef( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                           final String            ejbJarName        ,
                           final String            resEnvRefName     ,
                           final String            resEnvType        ,
                           final String            descr             ,
                           final Map                values
                         ) throws CodeGenException;


    /**
     * Takes only the folder and a raw Map, so every connector setting travels in that Map.
     */
    public void addConnector( CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                              final Map                values
                            ) throws CodeGenException;


    /**
     * The four addContainerTransaction methods put the owning item first and the folder second,
     * unlike the other adders. Each takes a raw List of method elements and a single transaction
     * attribute String.
     */
    public void addContainerTransactionForDeployedService  (final Codelet           codelet           ,
                                                            CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                                                            final String            ejbJarName        ,
                                                            final String            ejbName           ,
                                                            final List              methodElements             ,
                                                            final String            transactionAttribute
                                                           ) throws CodeGenException;
    
    public void addContainerTransactionForGlobalObjectFactory(final String            ojbModuleName     ,
                                                              CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                                                              final String            ejbJarName        ,
                                                              final String            ejbName           ,
                                                              final List              methodElements             ,
                                                              final String            transactionAttribute
                                                             ) throws CodeGenException;


    public void addContainerTransactionForPartnerService(final Codelet           codelet           ,
                                                         CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                                                         final String            ejbJarName        ,
                                                         final String            ejbName           ,
                                                         final List              methodElements             ,
                                                         final String            transactionAttribute
                                                        ) throws CodeGenException;

    /**
     * Unlike the other three addContainerTransaction methods, this one takes no ejbName, only
     * msgName and the jar name.
     */
    public void addContainerTransactionForMDBean(final String            msgName     ,
                                                  CodeGenFileSystem.CodeGenFolder searchRootFolder  ,
                                                  final String            ejbJarName        ,
                                                  final List              methodElements             ,
                                                  final String            transactionAttribute
                                                 ) throws CodeGenException;
 
    
    /**
     * Values arrive in a raw Map for the named codelet, so the caller decides the keys.
     */
    public void addMisc(CodeGenFileSystem.CodeGenFolder cgFolder, String codeletName, Map values)
        throws CodeGenException;
    
    
    public void addSessionBean(CodeGenFileSystem.CodeGenFolder searchRootFolder, final SessionBeanAttributes attributes)
        throws CodeGenException;
    
    /**
     * These create methods only build String names from a DeployedElementName and, unlike every
     * other method here, declare no checked exception.
     */
    public String createLocalJNDIForDeployedService( final DeployedElementName deName);
    public String createLocalJNDIForMF( final DeployedElementName deName);
    
    public String createLocalRefNameForDeployedService(final DeployedElementName deName);
    
}
