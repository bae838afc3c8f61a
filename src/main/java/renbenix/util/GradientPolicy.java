/*
 * Three named gradient-handling options; the enum itself defines no behavior.
 */
package renbenix.util;

public enum GradientPolicy {
	USE_AS_IS,
	USE_SUPPORTED,
	DISCARD;
}
