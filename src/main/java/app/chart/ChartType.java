/*
 * Enumerates two chart kinds, PIE and COLUMN, as bare constants without fields or methods.
 */
package app.chart;

public enum ChartType {

    PIE,
    COLUMN

}
