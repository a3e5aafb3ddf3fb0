package com.ralnoro.themecontent.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Lob;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.io.Serializable;
import java.util.Date;

/**
 * One content item of a theme, one row per zip entry; theme id and path together are the key, so
 * several themes may hold an item at the same path.
 */
@Entity
@IdClass(WIPThemeContentEntity.Key.class)
public class WIPThemeContentEntity {

	/** The key of a content item: its path within its theme. */
	public record Key(String path, String themeId) implements Serializable {
	}

	@Id
	@Column(length = WIPModelConstants.TEXT_LONG_LENGTH)
	private String path;

	@Id
	@Column(length = WIPModelConstants.NAME_LONG_LENGTH)
	private String themeId;

	/**
	 * The raw bytes of one zip entry, one per row.
	 */
	@Lob
	private byte[] content;

	@Column(length = WIPModelConstants.NAME_MEDIUM_LENGTH)
	private String createdBy;

	/**
	 * Not updatable, so an update never rewrites the creation time, even if the setter changed it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(updatable = false)
	private Date creationTimeStamp;

	@Column(length = WIPModelConstants.NAME_MEDIUM_LENGTH)
	private String modifiedBy;

	@Temporal(TemporalType.TIMESTAMP)
	private Date modifiedTimeStamp;

	/**
	 * Every write sets the modified time, which the CSS ETag is made from; the first one also the
	 * creation time.
	 */
	@PrePersist
	@PreUpdate
	void touch() {
		modifiedTimeStamp = new Date();
		// Only the first persist fills this, so both times start equal. For example, a persist at
		// 10:00 sets both to 10:00, and an update at 10:05 moves only the modified time.
		if (creationTimeStamp == null) {
			creationTimeStamp = modifiedTimeStamp;
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreationTimeStamp() {
		return creationTimeStamp;
	}

	public void setCreationTimeStamp(Date creationTimeStamp) {
		this.creationTimeStamp = creationTimeStamp;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Date getModifiedTimeStamp() {
		return modifiedTimeStamp;
	}

	public void setModifiedTimeStamp(Date modifiedTimeStamp) {
		this.modifiedTimeStamp = modifiedTimeStamp;
	}
}
