/*
 * Open class extending SentinelBase without adding members, so it can be subclassed.
 */
package unnamed

open class Sentinel : SentinelBase()
