package com.alnono.roadmap.common.data.persistence.ao.entities.configuration;

import com.alnono.roadmap.common.data.entities.configuration.ICustomWording;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;

import net.java.ao.Implementation;
import net.java.ao.schema.StringLength;

/**
 * One custom word: the key of a wording and the text that replaces it.
 */
@Implementation(AOCustomWordingImpl.class)
public interface AOCustomWording extends AOIdentifiable, ICustomWording {

    @Override
    String getWordKey();

    @Override
    void setWordKey(String wordKey);

    @Override
    @StringLength(StringLength.UNLIMITED)
    String getWordValue();

    @Override
    void setWordValue(String wordValue);
}
