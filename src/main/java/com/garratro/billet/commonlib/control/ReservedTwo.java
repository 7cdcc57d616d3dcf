/*
 * Empty final class; it has no fields or methods and no subclasses.
 */
package com.garratro.billet.commonlib.control;

public final class ReservedTwo
{
}
