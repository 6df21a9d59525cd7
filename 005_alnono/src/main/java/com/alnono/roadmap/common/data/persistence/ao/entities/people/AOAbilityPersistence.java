/*
 * Maps ability entities onto stored rows and adds three things: a direct SQL path that sets one
 * ability value, a plan filter that reaches the plan through the ability's person, and a foreign
 * key resolver whose table depends on the target type. During transform the person link is loaded
 * through the injected person persistence, so that persistence must be able to load the referenced
 * person id.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.AbilitySQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbilityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The AO wrapper for abilities.
 */
@Component
public class AOAbilityPersistence extends AOEntityPersistence<IAbility, AOAbility> implements
		PortfolioAbilityPersistence {

	private final AbilitySQL abilitySQL;
	private final PortfolioPersonPersistence personPersistence;

	@Autowired
	public AOAbilityPersistence(ActiveObjectsUtilities utils, PortfolioPersonPersistence personPersistence) {
		super(utils, IAbility.class, AOAbility.class);
		// AbilitySQL is built from the same utilities handed to the base class, so setAbility
		// works on the same store as the rest of this wrapper.
		this.abilitySQL = new AbilitySQL(utils);
		this.personPersistence = personPersistence;
	}

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return PortfolioAbilityPersistence.class;
	}

	/**
	 * Target id and type are copied only when set, so a source with a null target keeps the target
	 * already on the row. The person is replaced on every call and becomes null when the source
	 * has none; the loaded person must be an AOPerson or the cast fails.
	 */
	@Override
	protected void transform(IAbility source, AOAbility target) throws Exception {
		TransformerUtils.transformVersionable(source, target);
		target.setAOPerson(source.getPerson() != null ? (AOPerson) personPersistence.get(source.getPerson().getId()) : null);
		if (source.getTargetId() != null) {
			target.setTargetId(source.getTargetId());
		}
		if (source.getTargetType() != null) {
			target.setTargetType(source.getTargetType());
		}
		target.setAbilityValue(source.getAbilityValue());
	}

	@Override
	public void setAbility(String personId, String targetType, String targetId, Double value) throws SQLException {
		abilitySQL.setAbility(personId, targetType, targetId, value);
	}

	/**
	 * Abilities reach a plan only through their person, so the query joins persons and keeps the
	 * rows whose person's aoplan equals planId.
	 */
	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
		generator.withTable(AOAbility.class, "t")
		// join with persons to filter by plan ids
				.withTable(AOPerson.class, "h1").select().raw("t.*").from("t").leftJoin().table("h1").on().col("t", "aoPerson").eq()
				.colId("h1").where().col("h1", "aoplan").eq().numeric(planId);

		if (inOrder) {
			generator.orderBy().colId("t");
		}
	}

	/**
	 * Only getTargetId gets the type-dependent resolver; every other method name falls back to the
	 * base resolver.
	 */
	@Override
	public IKeyResolver getForeignKeyResolver(String method) {
		if ("getTargetId".equals(method)) {
			return new AbilityTargetForeignKeyResolver();
		}

		return super.getForeignKeyResolver(method);
	}

	/**
	 * Picks the referenced table from the dependency name: 'skill' gives AOSkill, 'stage' gives
	 * AOStage, and any other name throws. It never supplies a key prefix.
	 */
	private class AbilityTargetForeignKeyResolver implements IKeyResolver {

		@Override
		public Class<?> resolve(String dependency) {
			if ("skill".equals(dependency)) {
				return AOSkill.class;
			} else if ("stage".equals(dependency)) {
				return AOStage.class;
			}

			throw new RuntimeException("Cannot create foreign key resolver for ability target type '" + dependency + "'.");
		}

		@Override
		public String getPrefix(String dependency) {
			return null;
		}

	}
}
