/*
 * Declares an empty final class with no members or behavior.
 */
package com.garratro.billet.commonlib.data.dto;

public final class DtoMarker {
}
