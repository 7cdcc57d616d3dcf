/*
 * Empty final class with no fields or methods; it cannot be subclassed.
 */
package com.garratro.billet.commonlib.control;

public final class ReservedFour
{
}
