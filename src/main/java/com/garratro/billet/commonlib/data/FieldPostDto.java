package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The user's fields (v2/user/fields), read and written as one list.
 */
@Keep
public class FieldPostDto {
    public List<FieldDto> fields;

    public static FieldPostDto create(List<FieldDto> fields) {
        FieldPostDto dto = new FieldPostDto();
        dto.fields = fields;
        return dto;
    }
}
