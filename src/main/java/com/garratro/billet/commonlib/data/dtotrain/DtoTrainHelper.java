/*
 * Declares an empty final class that has no fields or methods.
 */
package com.garratro.billet.commonlib.data.dtotrain;

public final class DtoTrainHelper {
}
