/*
 * Adds to the skill persistence a listing of a stage's skills and a bulk delete of the abilities
 * tied to one skill.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.skills.ISkill;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the skills of plans.
 */
public interface PortfolioSkillPersistence extends ISkillEntityPersistence {

    List<ISkill> listCustom(String stageId) throws SQLException;

    void deleteAllSkillAbilities(String id) throws SQLException;
}
