/*
 * Turns the seeds of an OTD's origin into an EJBObjectModelImpl. transform sets the model's names,
 * then reads method seeds Method1, Method2 and so on until one is missing, and hands each one to
 * method. method fills a MethodDescriptor, builds a TypeDescriptor for a complex return type and
 * builds one ParameterDescriptor per counted parameter. fields builds the field types of any
 * complex owner and recurses into nested fields. fill, text, number and flag read seed values
 * through value, so a missing entry becomes null or the caller's default, and every descriptor
 * gets the model as its parent.
 */
package com.cyvonor.weblogic.builder.model;

import com.cyvonor.otd.forest.OtdGrove;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdNameValueType;
import com.cyvonor.otd.forest.OtdNameValueTypeMap;
import com.cyvonor.otd.forest.OtdOrigin;
import com.cyvonor.weblogic.builder.EjbOtdBuilderConstants;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Builds the method model of an EJB OTD from the seeds of its origin:
 * <ul>
 * <li>"ObjectInfo": WEBLOGIC_REMOTEINTFFULLCLASSNAME, WEBLOGIC_LOCALREMOTEINTFFULLCLASSNAME;</li>
 * <li>"Method{n}" (n = 1, 2 ... up to the first missing seed): WEBLOGIC_NAME, _JAVANAME,
 * _JAVATYPE, _PARAMCOUNT, _HASRETURN, _RETURNTYPE, _COMPLEXJAVATYPE, _UNIQUECOMPLEXTYPE,
 * _FIELDSCOUNT (fields of a complex return type), _INTERFACETYPE, _HASDEFAULTCONSTRUCTOR;</li>
 * <li>"Method{n}Param{m}" (m = 1 .. PARAMCOUNT): _NAME, _JAVANAME, _JAVATYPE, _ORDINALPOSITION,
 * _COMPLEXJAVATYPE, _UNIQUECOMPLEXTYPE, _FIELDSCOUNT;</li>
 * <li>the fields of a complex type: the owner's seed id followed by "Field{k}" (k = 1 ..
 * FIELDSCOUNT), with the parameter attributes and _ISPUBLICFIELD, nested the same way.</li>
 * </ul>
 * Counts, flags and positions may be stored as numbers and booleans or as their text.
 */
public class EJBObjectModelFactory implements EjbOtdBuilderConstants {
	/**
	 * Appended to an owner's seed id: for owner "Method1", field 2 is "Method1Field2" and its
	 * nested field 1 is "Method1Field2Field1".
	 */
	public static final String OTDSEED_FIELDID_SUFFIX = "Field{0}";

	/**
	 * Fails when the OTD has no origin; a missing grove or first tree only leaves the namespace or
	 * Java name null.
	 */
	public static EJBObjectModelImpl transform(OtdMetaContainer otd) throws Exception {
		OtdOrigin origin = otd.getOtdOrigin();
		if (origin == null) {
			throw new Exception("EJBObjectModelFactory: the OTD " + otd.getOtdName() + " has no origin");
		}
		EJBObjectModelImpl model = new EJBObjectModelImpl(otd.getOtdName());
		OtdGrove grove = otd.getOtdGrove();
		if (grove != null) {
			model.setNamespace(grove.getPackageName());
			if (grove.getFirstTree() != null) {
				model.setJavaName(grove.getFirstTree().getJavaName());
			}
		}
		OtdNameValueTypeMap info = origin.getOtdSeedInfo(SEED_OBJECTINFO);
		if (info != null) {
			model.setRemoteInterfaceName(text(info, EJB_REMOTEINTFFULLCLASSNAME));
			model.setLocalInterfaceName(text(info, EJB_LOCALREMOTEINTFFULLCLASSNAME));
		}

		for (int n = 1;; n++) {
			// n is passed as a String because MessageFormat formats a number argument with locale
			// grouping, which would give ids such as "Method1,000" from the thousandth method on.
			String methodId = MessageFormat.format(MethodDescriptor.OTDSEED_METHODID_PATTERN, String.valueOf(n));
			OtdNameValueTypeMap seed = origin.getOtdSeedInfo(methodId);
			// A gap ends the list: with seeds Method1, Method2 and Method4, only two methods are
			// read.
			if (seed == null) {
				break;
			}
			model.addObject(method(origin, model, methodId, seed, n));
		}
		return model;
	}

	private static MethodDescriptor method(OtdOrigin origin, EJBObjectModelImpl model, String methodId,
			OtdNameValueTypeMap seed, int n) throws Exception {
		MethodDescriptor method = new MethodDescriptor();
		fill(method, seed, model);
		method.setReturnType(text(seed, EJB_RETURNTYPE));
		method.setHasReturn(flag(seed, EJB_HASRETURN, false));
		// Reads back the complex-type flag that fill just stored, so this line must come after
		// fill.
		method.setHasComplexReturnType(method.getComplexJavaType());
		method.setInterfaceType(text(seed, EJB_INTERFACETYPE));
		method.setHasDefaultConstructor(flag(seed, EJB_HASDEFAULTCONSTRUCTOR, true));
		int fields = number(seed, EJB_FIELDSCOUNT, 0);
		method.setNumOfReturnTypeFields(fields);
		if (method.getHasComplexReturnType()) {
			TypeDescriptor returnType = new TypeDescriptor();
			// The return type text serves as name, Java name and Java type, and its fields are
			// read under the method's own id, for example "Method1Field1".
			returnType.setName(method.getReturnType());
			returnType.setJavaName(method.getReturnType());
			returnType.setJavaType(method.getReturnType());
			returnType.setComplexJavaType(true);
			returnType.setUniqueComplexType(method.getUniqueComplexType());
			returnType.setNumOfFields(fields);
			returnType.setParent(model);
			returnType.setTypeList(fields(origin, model, methodId, fields));
			method.setTypeDescriptor(returnType);
		}

		// A missing or zero count gives no parameters. Unlike methods, every parameter seed within
		// the count must exist or the build fails.
		int count = number(seed, EJB_PARAMCOUNT, 0);
		ArrayList params = new ArrayList();
		for (int m = 1; m <= count; m++) {
			String paramId = MessageFormat.format(MethodDescriptor.OTDSEED_METHODPARAMID_PATTERN, String.valueOf(n), String.valueOf(m));
			OtdNameValueTypeMap paramSeed = origin.getOtdSeedInfo(paramId);
			if (paramSeed == null) {
				throw new Exception("EJBObjectModelFactory: missing OTD seed " + paramId);
			}
			ParameterDescriptor param = new ParameterDescriptor();
			fill(param, paramSeed, model);
			// Without a stored position, the parameter's index m, counting from 1, is used.
			param.setOrdinalPosition(number(paramSeed, EJB_ORDINALPOSITION, m));
			param.setTypeList(fields(origin, model, paramId, number(paramSeed, EJB_FIELDSCOUNT, 0)));
			params.add(param);
		}
		method.setParameters(params);
		method.setNumParameters(params.size());
		return method;
	}

	/**
	 * The field types of a complex type whose seed id is ownerId.
	 */
	private static ArrayList fields(OtdOrigin origin, EJBObjectModelImpl model, String ownerId, int count) throws Exception {
		ArrayList types = new ArrayList();
		// A count of zero or less returns an empty list, and the recursion stops at fields whose
		// own count is zero or absent.
		for (int k = 1; k <= count; k++) {
			String fieldId = ownerId + MessageFormat.format(OTDSEED_FIELDID_SUFFIX, String.valueOf(k));
			OtdNameValueTypeMap seed = origin.getOtdSeedInfo(fieldId);
			if (seed == null) {
				throw new Exception("EJBObjectModelFactory: missing OTD seed " + fieldId);
			}
			TypeDescriptor type = new TypeDescriptor();
			fill(type, seed, model);
			type.setOrdinalPosition(number(seed, EJB_ORDINALPOSITION, k));
			type.setIsPublic(flag(seed, EJB_ISPUBLICFIELD, false));
			int nested = number(seed, EJB_FIELDSCOUNT, 0);
			type.setNumOfFields(nested);
			type.setTypeList(fields(origin, model, fieldId, nested));
			types.add(type);
		}
		return types;
	}

	private static void fill(EJBObjectImpl object, OtdNameValueTypeMap seed, EJBObjectModelImpl model) {
		object.setName(text(seed, EJB_NAME));
		object.setJavaName(text(seed, EJB_JAVANAME));
		object.setJavaType(text(seed, EJB_JAVATYPE));
		object.setComplexJavaType(flag(seed, EJB_COMPLEXJAVATYPE, false));
		object.setUniqueComplexType(flag(seed, EJB_UNIQUECOMPLEXTYPE, false));
		object.setParent(model);
	}

	private static Object value(OtdNameValueTypeMap seed, String name) {
		OtdNameValueType entry = seed.get(name);
		return entry == null ? null : entry.getValue();
	}

	private static String text(OtdNameValueTypeMap seed, String name) {
		Object value = value(seed, name);
		return value == null ? null : value.toString();
	}

	private static int number(OtdNameValueTypeMap seed, String name, int dflt) {
		Object value = value(seed, name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// Text is trimmed and parsed, so " 3" gives 3, while text that is not an integer throws
		// NumberFormatException out of transform.
		return value == null ? dflt : Integer.parseInt(value.toString().trim());
	}

	private static boolean flag(OtdNameValueTypeMap seed, String name, boolean dflt) {
		Object value = value(seed, name);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		// Text counts as true only when it equals "true" ignoring case, so " TRUE " gives true and
		// "yes" gives false; only a missing entry uses the default.
		return value == null ? dflt : Boolean.valueOf(value.toString().trim()).booleanValue();
	}
}
