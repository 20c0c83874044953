/*
 * Declares an empty final class with no fields or methods to call.
 */
package app.metrics;

public final class MetricsUtilsT {

}
