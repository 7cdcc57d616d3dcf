/*
 * Stores a news record with every field as a raw string; isValid returns true only when status is
 * exactly "1", so null or any other value is invalid.
 */
package com.garratro.billet.commonlib.data.dto;

import androidx.annotation.Keep;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Keep
@Entity
public class NewsItemRaw {
	@Id
	public long id;
	public String status;
	public String title;
	public String description;
	public String publishDate;
	public String startDate;
	public String endDate;

	// Empty constructor required for ObjectBox
	public NewsItemRaw() {
	}

	public boolean isValid() {
		return "1".equals(status);
	}

}
