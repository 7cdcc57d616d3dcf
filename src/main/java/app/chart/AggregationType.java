/*
 * Enumerates two aggregation modes, COUNT and SUM, as bare constants without fields or methods.
 */
package app.chart;

public enum AggregationType {


    COUNT, SUM;

}
