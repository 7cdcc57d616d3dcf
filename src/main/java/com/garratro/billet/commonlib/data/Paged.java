/*
 * A generic page of results. Paging counters and flags are nullable wrappers, and content starts
 * as an empty list so it can be iterated without a null check.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Paged<T> {
    public Integer totalElements;
    public Integer totalPages;
    public Integer size;
    public Integer numberOfElements;
    public Boolean first;
    public Boolean last;
    public Boolean empty;
    public List<T> content = new ArrayList<>();
}
