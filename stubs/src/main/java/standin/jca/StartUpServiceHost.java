/*
 * Stand-in for the application server that hosts the start-up services: it starts the
 * StartUpServiceAdapter with a HostBootstrapContext, lists the MBeans of the SeeBeyond domain on
 * the platform MBeanServer, reads a metadata object (argument 1, default
 * em/EM_ConnectivityMap.xml) through the MetaDataManager MBean, stops the adapter and lists the
 * MBeans again.
 */
package standin.jca;

import com.cyvonor.codegen.framework.runtime.MbeanLoaderRegistry;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class StartUpServiceHost {

    public static void main(String[] args) throws Exception {
        String key = args.length > 0 ? args[0] : "em/EM_ConnectivityMap.xml";
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        StartUpServiceAdapter adapter = new StartUpServiceAdapter();

        adapter.start(new HostBootstrapContext());
        System.out.println("Started. MBeans:");
        list(server);

        ObjectName metaData = MbeanLoaderRegistry.getInstance().getObjectName("MetaDataManager");
        System.out.println("Status of " + metaData + ": " + server.getAttribute(metaData, "Status"));
        System.out.println("Metadata object " + key + ":");
        System.out.println(server.invoke(metaData, "getMetaDataObjectAsString",
            new Object[] {key}, new String[] {String.class.getName()}));

        adapter.stop();
        System.out.println("Stopped. MBeans:");
        list(server);
    }

    private static void list(MBeanServer server) throws Exception {
        Set names = new TreeSet(server.queryNames(new ObjectName("SeeBeyond:*"), null));
        for (Iterator it = names.iterator(); it.hasNext();) {
            ObjectName name = (ObjectName) it.next();
            System.out.println("  " + name + " (" + server.getMBeanInfo(name).getClassName() + ")");
        }
        if (names.isEmpty()) {
            System.out.println("  (none)");
        }
    }
}
