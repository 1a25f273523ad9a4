/*
 * Stand-in for the build tool's deployment-profile generator (the build tool is a host, not
 * rebuilt here). Entries that codelets add are kept in their folder's deployment-profile variables:
 * "beans" maps each bean name to its entries (class, kind, activation-config properties, env
 * entries, resource references), "mdbImpls" lists the message-driven beans' maps.
 * BuildTool.writeDescriptors writes them as each EJB folder's META-INF/ejb-jar.xml. Members no
 * codelet calls are refused.
 */
package standin.buildtool;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem;
import com.cyvonor.codegen.framework.model.Codelet;
import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.model.common.cme.Deployable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileGenerator implements DeploymentProfileGenerator {

    /** The entries of one bean of the folder, made on first use. */
    static Map bean(CodeGenFileSystem.CodeGenFolder folder, String name, String kind) {
        Map vars = folder.getDeploymentProfileVariables();
        Map beans = (Map) vars.get("beans");
        if (beans == null) {
            beans = new LinkedHashMap();
            vars.put("beans", beans);
        }
        Map bean = (Map) beans.get(name);
        if (bean == null) {
            // a bean first named by one of its entries is the module's session bean (a
            // collaboration's, whose own codelet is not part of this build)
            bean = new LinkedHashMap();
            bean.put("ejb-name", name);
            bean.put("kind", kind != null ? kind : "session");
            beans.put(name, bean);
        } else if (kind != null) {
            bean.put("kind", kind);
        }
        return bean;
    }

    private static List entries(Map bean, String key) {
        List list = (List) bean.get(key);
        if (list == null) {
            list = new ArrayList();
            bean.put(key, list);
        }
        return list;
    }

    private static Map entry(String[] keysAndValues) {
        Map m = new LinkedHashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                m.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return m;
    }

    public void addMDBean(CodeGenFileSystem.CodeGenFolder searchRootFolder, MDBAttributes attributes) {
        Map mdb = bean(searchRootFolder, attributes.getEjbName(), "message-driven");
        mdb.put("ejb-class", attributes.getEjbClass());
        mdb.put("transaction-attribute", attributes.getTransactionAttribute());
        mdb.put("local-jndi-name", attributes.getLocalJndiName());
        if (attributes instanceof ConnectorMDBAttributes) {
            ConnectorMDBAttributes c = (ConnectorMDBAttributes) attributes;
            mdb.put("messaging-type", c.getMessagingType());
            mdb.put("resource-adapter", c.getInboundResourceName());
        }
        if (attributes instanceof InboundConnectorMDBAttributes) {
            mdb.put("resource-adapter-mid", ((InboundConnectorMDBAttributes) attributes).getResourceAdapterMid());
        }
        Map vars = searchRootFolder.getDeploymentProfileVariables();
        Collection mdbImpls = (Collection) vars.get("mdbImpls");
        if (mdbImpls == null) {
            mdbImpls = new ArrayList();
            vars.put("mdbImpls", mdbImpls);
        }
        mdbImpls.add(mdb);
    }

    public void addActivationConfigProperty(CodeGenFileSystem.CodeGenFolder searchRootFolder, String mdbName, String name, String val) {
        entries(bean(searchRootFolder, mdbName, null), "activation-config-property")
                .add(entry(new String[] {"activation-config-property-name", name, "activation-config-property-value", val}));
    }

    public void addEnv(CodeGenFileSystem.CodeGenFolder searchRootFolder, String moduleName, String name, String type, String val) {
        entries(bean(searchRootFolder, moduleName, null), "env-entry")
                .add(entry(new String[] {"env-entry-name", name, "env-entry-type", type, "env-entry-value", val}));
    }

    public void addPOJOEnv(CodeGenFileSystem.CodeGenFolder searchRootFolder, String moduleName, String name, String type, String val) {
        entries(bean(searchRootFolder, moduleName, null), "pojo-env-entry")
                .add(entry(new String[] {"env-entry-name", name, "env-entry-type", type, "env-entry-value", val}));
    }

    public void addPOJOResRef(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName, String resRefShortName,
            String resRefType, String descr) {
        entries(bean(searchRootFolder, ejbJarName, null), "pojo-resource-ref")
                .add(entry(new String[] {"res-ref-name", resRefShortName, "res-type", resRefType, "jndi-name", descr}));
    }

    public void addResRef(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName, String resRefShortName,
            String resRefType, String descr) {
        entries(bean(searchRootFolder, ejbJarName, null), "resource-ref")
                .add(entry(new String[] {"res-ref-name", resRefShortName, "res-type", resRefType, "jndi-name", descr}));
    }

    /** A stateless session bean of the folder; its name is the one given. */
    public String addGlobalObjectFactoryBean(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ojbModuleName,
            String ejbJarName) {
        bean(searchRootFolder, ojbModuleName, "session").put("ejb-class", ejbJarName);
        return ojbModuleName;
    }

    public String createLocalJNDIForDeployedService(DeployedElementName deName) {
        return "local/" + deName.getNamespace() + "/" + deName.getLocalPart();
    }

    public String createLocalJNDIForMF(DeployedElementName deName) {
        throw new UnsupportedOperationException("build tool stand-in: createLocalJNDIForMF");
    }

    public String createLocalRefNameForDeployedService(DeployedElementName deName) {
        throw new UnsupportedOperationException("build tool stand-in: createLocalRefNameForDeployedService");
    }

    public String setDefaultObjectFactoryBean(CodeGenFileSystem cgfs, CodeGenFileSystem.CodeGenFolder searchRootFolder,
            String ojbModuleName) {
        throw new UnsupportedOperationException("build tool stand-in: setDefaultObjectFactoryBean");
    }

    public void setEJBImplAttributes(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName,
            EJBImplAttributes attributes) {
        throw new UnsupportedOperationException("build tool stand-in: setEJBImplAttributes");
    }

    public String addDeployedServiceBean(CodeGenFileSystem.CodeGenFolder searchRootFolder, Codelet codelet, String ejbJarName) {
        throw new UnsupportedOperationException("build tool stand-in: addDeployedServiceBean");
    }

    public String addPartnerServiceBean(CodeGenFileSystem.CodeGenFolder searchRootFolder, Codelet codelet, String jarName) {
        throw new UnsupportedOperationException("build tool stand-in: addPartnerServiceBean");
    }

    public String addDeployedServiceBean(CodeGenFileSystem.CodeGenFolder searchRootFolder, Codelet codelet, String ejbJarName,
            boolean isLocal) {
        throw new UnsupportedOperationException("build tool stand-in: addDeployedServiceBean");
    }

    public void addEJBLocalRef(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbName, String type, String homeClass,
            String remoteClass, String localHomeClass, String localClass) {
        throw new UnsupportedOperationException("build tool stand-in: addEJBLocalRef");
    }

    public void addPartners(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName, Deployable partnerMethodLabel) {
        throw new UnsupportedOperationException("build tool stand-in: addPartners");
    }

    public void addServicePartners(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName,
            Deployable partnerMethodLabel) {
        throw new UnsupportedOperationException("build tool stand-in: addServicePartners");
    }

    public void addResRef(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName, String resRefShortName,
            String resRefType, String descr, String auth, String sharing) {
        throw new UnsupportedOperationException("build tool stand-in: addResRef");
    }

    public void addPOJOResRef(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName, String resRefShortName,
            String resRefType, String descr, String auth, String sharing) {
        throw new UnsupportedOperationException("build tool stand-in: addPOJOResRef");
    }

    public void addResEnvRef(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName, String resEnvRefName,
            String resEnvType, String descr) {
        throw new UnsupportedOperationException("build tool stand-in: addResEnvRef");
    }

    public void addPOJOResEnvRef(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName, String resEnvRefName,
            String resEnvType, String descr) {
        throw new UnsupportedOperationException("build tool stand-in: addPOJOResEnvRef");
    }

    public void addResEnvRef(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName, String resEnvRefName,
            String resEnvType, String descr, Map values) {
        throw new UnsupportedOperationException("build tool stand-in: addResEnvRef");
    }

    public void addPOJOResEnvRef(CodeGenFileSystem.CodeGenFolder searchRootFolder, String ejbJarName, String resEnvRefName,
            String resEnvType, String descr, Map values) {
        throw new UnsupportedOperationException("build tool stand-in: addPOJOResEnvRef");
    }

    public void addConnector(CodeGenFileSystem.CodeGenFolder searchRootFolder, Map values) {
        throw new UnsupportedOperationException("build tool stand-in: addConnector");
    }

    public void addContainerTransactionForDeployedService(Codelet codelet, CodeGenFileSystem.CodeGenFolder searchRootFolder,
            String ejbJarName, String ejbName, List methodElements, String transactionAttribute) {
        throw new UnsupportedOperationException("build tool stand-in: addContainerTransactionForDeployedService");
    }

    public void addContainerTransactionForGlobalObjectFactory(String ojbModuleName, CodeGenFileSystem.CodeGenFolder searchRootFolder,
            String ejbJarName, String ejbName, List methodElements, String transactionAttribute) {
        throw new UnsupportedOperationException("build tool stand-in: addContainerTransactionForGlobalObjectFactory");
    }

    public void addContainerTransactionForPartnerService(Codelet codelet, CodeGenFileSystem.CodeGenFolder searchRootFolder,
            String ejbJarName, String ejbName, List methodElements, String transactionAttribute) {
        throw new UnsupportedOperationException("build tool stand-in: addContainerTransactionForPartnerService");
    }

    public void addContainerTransactionForMDBean(String msgName, CodeGenFileSystem.CodeGenFolder searchRootFolder,
            String ejbJarName, List methodElements, String transactionAttribute) {
        throw new UnsupportedOperationException("build tool stand-in: addContainerTransactionForMDBean");
    }

    public void addMisc(CodeGenFileSystem.CodeGenFolder cgFolder, String codeletName, Map values) {
        throw new UnsupportedOperationException("build tool stand-in: addMisc");
    }

    public void addSessionBean(CodeGenFileSystem.CodeGenFolder searchRootFolder, SessionBeanAttributes attributes) {
        throw new UnsupportedOperationException("build tool stand-in: addSessionBean");
    }
}
