/*
 * An empty final class that declares no members or constants.
 */
package com.garratro.billet.commonlib.dsk;

public final class DskConstants {
}
