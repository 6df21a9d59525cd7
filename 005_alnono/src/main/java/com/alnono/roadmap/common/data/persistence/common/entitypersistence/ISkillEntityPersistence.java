/*
 * Extends the generic ISkill persistence with a bulk delete of the abilities tied to one skill id
 * and a custom list query.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.skills.ISkill;

import java.sql.SQLException;
import java.util.List;

public interface ISkillEntityPersistence extends IEntityPersistence<ISkill>
{
    void deleteAllSkillAbilities ( String skillId ) throws SQLException;

    List<ISkill> listCustom ( String id ) throws SQLException;
}
