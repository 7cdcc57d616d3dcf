/*
 * Declares a final class with no fields or methods.
 */
package com.garratro.billet.commonlib.data.dtotrain;

public final class TrainDtoHelper {
}
