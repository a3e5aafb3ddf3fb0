package com.ralnoro.themecontent.model;

import com.ralnoro.themecontent.WIPThemeContentRep;

import org.springframework.stereotype.Component;

@Component
public class WIPModelToRepFactory {

    /**
     * Copies only id, creator, modifier and both timestamps; every other entity field stays at its
     * default, so path is never set here.
     */
    public WIPThemeContentEntity toModel(WIPThemeContentRep rep) {
        WIPThemeContentEntity model = new WIPThemeContentEntity();
        // The rep id becomes the entity's theme id; save looks rows up by it and the path, which is not set here.
        model.setThemeId(rep.getId());
        model.setCreatedBy(rep.getCreatedBy());
        model.setCreationTimeStamp(rep.getCreationTimeStamp());
        model.setModifiedBy(rep.getModifiedBy());
        model.setModifiedTimeStamp(rep.getModifiedTimeStamp());
        return model;
    }

    /**
     * Inverse of toModel over the same five fields; fields outside that set are not carried to the
     * rep.
     */
    public WIPThemeContentRep toRep(WIPThemeContentEntity model) {
        WIPThemeContentRep rep = new WIPThemeContentRep();
        rep.setId(model.getThemeId());
        rep.setCreatedBy(model.getCreatedBy());
        rep.setCreationTimeStamp(model.getCreationTimeStamp());
        rep.setModifiedBy(model.getModifiedBy());
        rep.setModifiedTimeStamp(model.getModifiedTimeStamp());

        return rep;
    }
}
