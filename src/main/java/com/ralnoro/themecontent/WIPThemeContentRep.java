/*
 * Plain data holder for a theme proxy as sent in JSON: the theme id, who created and last changed
 * it and when, and the paths of its content items. The controller tests read id, both timestamps
 * and contentItemUris from the responses built from it.
 */
package com.ralnoro.themecontent;

import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The theme proxy: who published a theme and when, and the paths of its content items.
 */
public class WIPThemeContentRep {

    private String id;
    private String createdBy;
    private Date creationTimeStamp;
    private String modifiedBy;
    private Date modifiedTimeStamp;

    // Left out of the JSON when the caller excludes it
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<String> contentItemUris;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * A null list is left out of the JSON, while an empty list is still sent as []; the list is
     * stored and returned as given, not copied.
     */
    public List<String> getContentItemUris() {
        return contentItemUris;
    }

    public void setContentItemUris(List<String> contentItemUris) {
        this.contentItemUris = contentItemUris;
    }
}
