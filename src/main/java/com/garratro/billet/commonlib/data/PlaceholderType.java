/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.garratro.billet.commonlib.data;

public final class PlaceholderType {

}
