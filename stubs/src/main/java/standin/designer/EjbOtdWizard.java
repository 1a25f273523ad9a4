/*
 * Stand-in for the designer's EJB OTD wizard (part of the designer shell, a host that is not in
 * this tree). Like the wizard, it analyses an EJB jar with AnalyzeClass, keeps the user's choices
 * in an EjbOtdBuilderSpecs, and saves the OTD: a grove named after the remote interface
 * ("<Remote>Wrapper" in the given package) and the seeds that the EJB code and WSDL generators
 * read ("ObjectInfo", one "Method{n}" seed per business method of the remote interface and a
 * "Method{n}Param{m}" seed per parameter). The wrapper's methods are written as Java source into
 * WEBLOGIC_METHODSIGNATURE, the home method names into WEBLOGIC_HOMEINTFMETHODLIST. save puts the
 * OTD in a project as an EJB OTD object of module "Ejb", its meta container kept as the Base64 text
 * of the serialized OtdMetaContainer that the OTD framework's OtdContext reads.
 */
package standin.designer;

import com.cyvonor.model.common.Project;
import com.cyvonor.otd.forest.OtdGrove;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdNameValueTypeMap;
import com.cyvonor.otd.forest.OtdOrigin;
import com.cyvonor.otd.forest.OtdTree;
import com.cyvonor.weblogic.builder.EjbOtdBuilderSpecs;
import com.cyvonor.weblogic.builder.utils.AnalyzeClass;
import com.cyvonor.weblogic.repository.impl.EjbObjectTypeDefinitionImpl;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EjbOtdWizard {

    /**
     * The wizard's first page: the home and remote interfaces found in the jar, loaded through the
     * analyzer's class loader.
     */
    public static EjbOtdBuilderSpecs analyze(String ejbJar, String otdName, String jndiName) throws Exception {
        AnalyzeClass analyzer = new AnalyzeClass();
        analyzer.setJarFileName(ejbJar);
        List homes = analyzer.getHomeIntfFullClassName();
        List remotes = analyzer.getRemoteIntfFullClassName();
        if (homes.isEmpty() || remotes.isEmpty()) {
            throw new Exception("No EJB home and remote interfaces in " + ejbJar);
        }
        ClassLoader loader = analyzer.getClassLoader();
        EjbOtdBuilderSpecs specs = new EjbOtdBuilderSpecs();
        specs.setOtdName(otdName);
        specs.setEJBFileName(ejbJar);
        specs.setJNDIName(jndiName);
        specs.setHomeIntfFullClassName(Class.forName((String) homes.get(0), false, loader));
        specs.setRemoteIntfFullClassName(Class.forName((String) remotes.get(0), false, loader));
        specs.setProperty(EjbOtdBuilderSpecs.EJB_ANALYZECLASSREF, analyzer);
        return specs;
    }

    /**
     * Saves the OTD of the wizard's settings.
     */
    public static OtdMetaContainer build(EjbOtdBuilderSpecs specs, String packageName) throws Exception {
        Class home = specs.getHomeIntfFullClassName();
        Class remote = specs.getRemoteIntfFullClassName();
        AnalyzeClass analyzer = (AnalyzeClass) specs.getProperty(EjbOtdBuilderSpecs.EJB_ANALYZECLASSREF);
        String wrapperName = remote.getSimpleName() + "Wrapper";

        OtdOrigin origin = new OtdOrigin();
        OtdNameValueTypeMap info = new OtdNameValueTypeMap();
        info.put("WEBLOGIC_OTDNAME", specs.getOtdName());
        info.put("WEBLOGIC_EJBFILENAME", specs.getEJBFileName());
        info.put("WEBLOGIC_HOMEINTFFULLCLASSNAME", home.getName());
        info.put("WEBLOGIC_REMOTEINTFFULLCLASSNAME", remote.getName());
        info.put("WEBLOGIC_JNDINAME", specs.getJNDIName());
        info.put("WEBLOGIC_JARFILESCLASSPATH", specs.getEJBFileName());
        info.put("WEBLOGIC_JAVAIMPORTLIST", "");
        info.put("WEBLOGIC_EJBCOUNT", Integer.valueOf(1));

        StringBuffer source = new StringBuffer();
        Set homeNames = new LinkedHashSet();
        Set signatures = new HashSet();
        Method[] homeMethods = home.getMethods();
        for (int i = 0; i < homeMethods.length; i++) {
            Method m = homeMethods[i];
            if (Modifier.isStatic(m.getModifiers()) || !signatures.add(signature(m))) {
                continue;
            }
            homeNames.add(m.getName());
            source.append(homeMethod(m, remote));
        }
        List business = new ArrayList();
        Method[] remoteMethods = remote.getMethods();
        for (int i = 0; i < remoteMethods.length; i++) {
            Method m = remoteMethods[i];
            if (Modifier.isStatic(m.getModifiers()) || !signatures.add(signature(m))) {
                continue;
            }
            source.append(remoteMethod(m));
            if (!m.getDeclaringClass().getName().startsWith("javax.ejb.")) {
                business.add(m);
            }
        }
        info.put("WEBLOGIC_METHODSIGNATURE", source.toString());
        info.put("WEBLOGIC_HOMEINTFMETHODLIST", String.join(",", homeNames));
        info.put("WEBLOGIC_METHODCOUNT", Integer.valueOf(business.size()));
        origin.setOtdSeedInfo("ObjectInfo", info);

        Set complexTypes = new HashSet();
        for (int n = 1; n <= business.size(); n++) {
            Method m = (Method) business.get(n - 1);
            OtdNameValueTypeMap seed = new OtdNameValueTypeMap();
            Class rt = m.getReturnType();
            seed.put("WEBLOGIC_NAME", m.getName());
            seed.put("WEBLOGIC_JAVANAME", m.getName());
            seed.put("WEBLOGIC_JAVATYPE", rt.getName());
            seed.put("WEBLOGIC_HASRETURN", Boolean.valueOf(rt != void.class));
            seed.put("WEBLOGIC_RETURNTYPE", rt.getName());
            seed.put("WEBLOGIC_COMPLEXJAVATYPE", Boolean.valueOf(isComplex(rt)));
            seed.put("WEBLOGIC_UNIQUECOMPLEXTYPE", Boolean.valueOf(isComplex(rt) && complexTypes.add(rt)));
            seed.put("WEBLOGIC_INTERFACETYPE", "WEBLOGIC_REMOTEINTERFACETYPE");
            Class[] params = m.getParameterTypes();
            seed.put("WEBLOGIC_PARAMCOUNT", Integer.valueOf(params.length));
            origin.setOtdSeedInfo("Method" + n, seed);
            String[] names = parameterNames(analyzer, remote, m);
            for (int p = 1; p <= params.length; p++) {
                OtdNameValueTypeMap param = new OtdNameValueTypeMap();
                param.put("WEBLOGIC_NAME", names[p - 1]);
                param.put("WEBLOGIC_JAVANAME", names[p - 1]);
                param.put("WEBLOGIC_JAVATYPE", params[p - 1].getName());
                param.put("WEBLOGIC_ORDINALPOSITION", Integer.valueOf(p));
                param.put("WEBLOGIC_COMPLEXJAVATYPE", Boolean.valueOf(isComplex(params[p - 1])));
                param.put("WEBLOGIC_UNIQUECOMPLEXTYPE", Boolean.valueOf(isComplex(params[p - 1]) && complexTypes.add(params[p - 1])));
                origin.setOtdSeedInfo("Method" + n + "Param" + p, param);
            }
        }

        OtdGrove grove = new OtdGrove(packageName, wrapperName);
        grove.addTree(new OtdTree(remote.getSimpleName(), wrapperName));
        return new OtdMetaContainer(specs.getOtdName(), grove, origin);
    }

    /**
     * Saves the OTD in the project under its name's last segment.
     */
    public static EjbObjectTypeDefinitionImpl save(OtdMetaContainer otd, Project project) throws Exception {
        String name = otd.getOtdName().substring(otd.getOtdName().lastIndexOf('/') + 1);
        EjbObjectTypeDefinitionImpl element = new EjbObjectTypeDefinitionImpl(name);
        element.setParentProject(project);
        element.setModuleName("Ejb");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(otd);
        out.close();
        element.setOtdMetaContainer(Base64.getEncoder().encodeToString(bytes.toByteArray()));
        project.addProjectElement(element);
        return element;
    }

    private static boolean isComplex(Class type) {
        return !type.isPrimitive() && !type.isArray() && !type.getName().startsWith("java.");
    }

    /**
     * The parameter names from the EJB's class files, or param1, param2 ... when they hold none.
     */
    private static String[] parameterNames(AnalyzeClass analyzer, Class owner, Method m) {
        Class[] types = m.getParameterTypes();
        String[] argTypes = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            argTypes[i] = types[i].getName();
        }
        try {
            String[] names = analyzer == null ? null
                    : analyzer.getParameterNames(owner.getName(), m.getName(), argTypes);
            if (names != null && names.length == types.length) {
                return names;
            }
        } catch (Exception e) {
            // no names recorded in the class files
        }
        String[] names = new String[types.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = "param" + (i + 1);
        }
        return names;
    }

    private static String signature(Method m) {
        StringBuffer s = new StringBuffer(m.getName()).append('(');
        Class[] types = m.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            s.append(types[i].getName()).append(',');
        }
        return s.append(')').toString();
    }

    private static String declaration(Method m) {
        StringBuffer s = new StringBuffer("\t\tpublic ").append(m.getReturnType().getCanonicalName())
                .append(' ').append(m.getName()).append('(');
        Class[] types = m.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            s.append(i > 0 ? ", " : "").append(types[i].getCanonicalName()).append(" param").append(i + 1);
        }
        s.append(')');
        Class[] exceptions = m.getExceptionTypes();
        for (int i = 0; i < exceptions.length; i++) {
            s.append(i == 0 ? " throws " : ", ").append(exceptions[i].getCanonicalName());
        }
        return s.append(" {\n").toString();
    }

    private static String call(Method m, String target) {
        StringBuffer s = new StringBuffer(target).append('.').append(m.getName()).append('(');
        for (int i = 0; i < m.getParameterTypes().length; i++) {
            s.append(i > 0 ? ", " : "").append("param").append(i + 1);
        }
        return s.append(')').toString();
    }

    private static String homeMethod(Method m, Class remote) {
        Class rt = m.getReturnType();
        StringBuffer s = new StringBuffer("\t\t/*\n\t\t * Called on the Home Interface\n\t\t */\n").append(declaration(m));
        s.append("\t\t\tif (homeInterface != null) {\n");
        if (rt == void.class) {
            s.append("\t\t\t\t").append(call(m, "homeInterface")).append(";\n\t\t\t}\n");
        } else {
            if (rt == remote) {
                s.append("\t\t\t\tremoteInterface = ").append(call(m, "homeInterface")).append(";\n");
                s.append("\t\t\t\treturn remoteInterface;\n");
            } else {
                s.append("\t\t\t\treturn ").append(call(m, "homeInterface")).append(";\n");
            }
            String none = !rt.isPrimitive() ? "null" : rt == boolean.class ? "false" : "(" + rt.getName() + ") 0";
            s.append("\t\t\t} else {\n\t\t\t\treturn ").append(none).append(";\n\t\t\t}\n");
        }
        return s.append("\t\t}\n\n").toString();
    }

    private static String remoteMethod(Method m) {
        StringBuffer s = new StringBuffer("\t\t/*\n\t\t * Called on the Remote Interface\n\t\t */\n").append(declaration(m));
        s.append("\t\t\t").append(m.getReturnType() == void.class ? "" : "return ")
                .append(call(m, "remoteInterface")).append(";\n");
        return s.append("\t\t}\n\n").toString();
    }
}
