/*
 * Stand-in for the WebLogic application server's client runtime (not served by any registry):
 * only what the sample's generated client stub BeanManagedAccountEJB_40tqm6_HomeImpl_910_WLStub
 * (030) compiles against. Nothing in the sample deployment runs that stub.
 */
package weblogic.ejb;

/** Settings of a dynamic query, handed to the home's executeQuery. */
public interface WLQueryProperties {
}
