/*
 * Interface combining ReflectedCallable and ReflectedProperty without adding members.
 */
package unnamed

interface FcmSettings : ReflectedCallable, ReflectedProperty
