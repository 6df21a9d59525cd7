package com.alnono.roadmap.common.data.entities.configuration;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;

/**
 * A word of the user interface replaced by the administrator's own wording.
 */
public interface ICustomWording extends IIdentifiable {

    String getWordKey();

    void setWordKey(String wordKey);

    String getWordValue();

    void setWordValue(String wordValue);
}
