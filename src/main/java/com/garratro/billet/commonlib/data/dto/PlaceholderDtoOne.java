/*
 * Declares an empty final class with no fields, methods or declared constructor.
 */
package com.garratro.billet.commonlib.data.dto;

public final class PlaceholderDtoOne {}
